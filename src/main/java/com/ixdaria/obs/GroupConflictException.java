package com.ixdaria.obs;

/**
 * A user group that would get two different policies of one kind.
 */
public class GroupConflictException extends PolicyConflictException
{
	public GroupConflictException(String userGroup, String policyGroup, String kind)
	{
		super("[Error] User group {0} already has another {2} through policy group {1}", userGroup, policyGroup, kind);
	}
}
