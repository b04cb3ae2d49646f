package com.ixdaria.obs;

/**
 * A user group that would share two different quotas.
 */
public class GroupQuotaConflictException extends PolicyConflictException
{
	public GroupQuotaConflictException(String userGroup, String policyGroup)
	{
		super("[Error] User group {0} already shares another quota through policy group {1}", userGroup, policyGroup);
	}
}
