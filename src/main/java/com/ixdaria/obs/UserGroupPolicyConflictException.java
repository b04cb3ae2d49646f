package com.ixdaria.obs;

/**
 * Members of user groups sharing backup users whose current policies differ.
 */
public class UserGroupPolicyConflictException extends PolicyConflictException
{
	public UserGroupPolicyConflictException(String user, String userGroup, String otherUser, String otherUserGroup)
	{
		super("[Error] {0} of user group {1} and {2} of user group {3} have different policies", user, userGroup, otherUser, otherUserGroup);
	}
}
