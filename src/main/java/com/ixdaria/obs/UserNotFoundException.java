package com.ixdaria.obs;

/**
 * No backup user has the login name asked for.
 */
public class UserNotFoundException extends RuntimeException
{
	public UserNotFoundException(String message)
	{
		super(message);
	}
}
