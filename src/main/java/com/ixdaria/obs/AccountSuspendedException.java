package com.ixdaria.obs;

/**
 * The account is suspended.
 */
public class AccountSuspendedException extends AccessDeniedException
{
	public AccountSuspendedException(String message)
	{
		super(message);
	}
}
