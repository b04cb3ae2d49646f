package com.ixdaria.obs;

/**
 * A backup report that cannot be read.
 */
public class ReportException extends Exception
{
	public ReportException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
