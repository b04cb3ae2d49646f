package com.ixdaria.obs;

/**
 * A configuration file that cannot be read as the server expects.
 */
public class ConfigException extends Exception
{
	public ConfigException(String message)
	{
		super(message);
	}
}
