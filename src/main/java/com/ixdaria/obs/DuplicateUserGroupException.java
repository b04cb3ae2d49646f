package com.ixdaria.obs;

/**
 * A user group name in use by another user group of the same owner.
 */
public class DuplicateUserGroupException extends PolicyConflictException
{
	public DuplicateUserGroupException(String user, String userGroup, String owner)
	{
		super("[Error] User group name {1} is already in use", user, userGroup, owner);
	}
}
