/*
 * Checked exception whose no-argument form uses the shared default error message, optionally
 * chaining a cause.
 */
package com.ixdaria.obs;

public class ChainedMessageException extends Exception
{
	public ChainedMessageException()
	{
		this(Constants.DEFAULT_ERROR_MESSAGE);
	}

	public ChainedMessageException(String message)
	{
		super(message);
	}

	public ChainedMessageException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
