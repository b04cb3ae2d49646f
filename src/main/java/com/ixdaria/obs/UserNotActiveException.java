package com.ixdaria.obs;

/**
 * The account is not active: its status is none of ENABLE, SUSPENDED, LOCKED, BLOCKED.
 */
public class UserNotActiveException extends AccessDeniedException
{
	public UserNotActiveException(String message)
	{
		super(message);
	}
}
