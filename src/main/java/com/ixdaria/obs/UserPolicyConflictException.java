package com.ixdaria.obs;

/**
 * A system user that would get two different shared backup user policies.
 */
public class UserPolicyConflictException extends PolicyConflictException
{
	public UserPolicyConflictException(String user, String userGroup, String owner)
	{
		super("[Error] User {0} of {2} already shares backup users through user group {1}", user, userGroup, owner);
	}
}
