package com.ixdaria.obs;

/**
 * A failed logon: wrong login name or password, or the account is locked after failed logons.
 */
public class UserLockedException extends AccessDeniedException
{
	public UserLockedException(String message)
	{
		super(message);
	}
}
