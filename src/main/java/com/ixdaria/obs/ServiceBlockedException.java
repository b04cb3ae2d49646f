package com.ixdaria.obs;

/**
 * The user's service is blocked.
 */
public class ServiceBlockedException extends AccessDeniedException
{
	public ServiceBlockedException(String message)
	{
		super(message);
	}
}
