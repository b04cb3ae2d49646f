package com.ixdaria.obs;

/**
 * A user group sharing backup users whose members have different owners.
 */
public class GroupMemberConflictException extends PolicyConflictException
{
	public GroupMemberConflictException(String userGroup)
	{
		super("[Error] The members of user group {0} do not have the same owner", userGroup);
	}
}
