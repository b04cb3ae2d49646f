package com.ixdaria.obs;

/**
 * A user group that would get two different shared backup user policies.
 */
public class GroupPolicyConflictException extends PolicyConflictException
{
	public GroupPolicyConflictException(String userGroup, String policyGroup)
	{
		super("[Error] User group {0} already shares backup users through policy group {1}", userGroup, policyGroup);
	}
}
