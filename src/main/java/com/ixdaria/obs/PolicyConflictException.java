package com.ixdaria.obs;

import java.text.MessageFormat;

/**
 * A change to user groups or policy groups that the group policy rules refuse; the message says
 * why.
 */
public class PolicyConflictException extends Exception
{
	/** for the conflicts that no rule raises yet */
	protected PolicyConflictException()
	{
	}

	public PolicyConflictException(String pattern, Object... arguments)
	{
		super(MessageFormat.format(pattern, arguments));
	}
}
