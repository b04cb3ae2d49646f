package com.ixdaria.obs;

/**
 * A request that cannot be served; its message is what the caller is told.
 */
public class RequestException extends RuntimeException
{
	public RequestException(String message)
	{
		super(message);
	}
}
