package com.ixdaria.obs;

/**
 * The owner of a system-user group put in its own group.
 */
public class SelfRemovalException extends PolicyConflictException
{
	public SelfRemovalException(String user, String userGroup, String owner)
	{
		super("[Error] {0} owns user group {1} and cannot be its member", user, userGroup, owner);
	}
}
