package com.ixdaria.obs;

/**
 * A user that would get two different policies of one kind.
 */
public class UserConflictException extends PolicyConflictException
{
	public UserConflictException(String user, String userGroup, String owner, String kind)
	{
		super("[Error] User {0} of {2} already has another {3} through user group {1}", user, userGroup, owner, kind);
	}
}
