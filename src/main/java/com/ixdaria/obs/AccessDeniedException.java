package com.ixdaria.obs;

/**
 * A backup user the server refuses to serve, by the status of the account or a failed logon.
 */
public class AccessDeniedException extends RuntimeException
{
	public AccessDeniedException(String message)
	{
		super(message);
	}
}
