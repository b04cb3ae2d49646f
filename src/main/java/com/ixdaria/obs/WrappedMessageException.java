/*
 * Checked exception with a message and optional cause, defaulting to the shared error message.
 */
package com.ixdaria.obs;

public class WrappedMessageException extends Exception
{
	public WrappedMessageException()
	{
		this(Constants.DEFAULT_ERROR_MESSAGE);
	}

	public WrappedMessageException(String message)
	{
		super(message);
	}

	public WrappedMessageException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
