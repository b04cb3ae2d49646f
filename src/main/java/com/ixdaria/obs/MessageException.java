/*
 * Checked exception with a message, defaulting to the shared error message.
 */
package com.ixdaria.obs;

public class MessageException extends Exception
{
	public MessageException()
	{
		this(Constants.DEFAULT_ERROR_MESSAGE);
	}
	
	public MessageException(String message)
	{
		super(message);
	}
}
