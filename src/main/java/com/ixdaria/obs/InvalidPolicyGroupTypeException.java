package com.ixdaria.obs;

/**
 * A policy group list entry of neither the backup-user nor the system-user kind.
 */
public class InvalidPolicyGroupTypeException extends Exception
{
	public InvalidPolicyGroupTypeException(String message)
	{
		super(message);
	}
}
