package com.ixdaria.obs;

/**
 * A user that would share two different quotas.
 */
public class UserQuotaConflictException extends PolicyConflictException
{
	public UserQuotaConflictException(String user, String userGroup, String owner)
	{
		super("[Error] User {0} of {2} already shares another quota through user group {1}", user, userGroup, owner);
	}
}
