package com.ixdaria.obs;

/**
 * A policy group name in use by another policy group of the same owner.
 */
public class DuplicatePolicyGroupException extends PolicyConflictException
{
	public DuplicatePolicyGroupException(String user, String userGroup, String policyGroup)
	{
		super("[Error] Policy group name {2} is already in use", user, userGroup, policyGroup);
	}
}
