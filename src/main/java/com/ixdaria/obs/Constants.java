/*
 * Holds one shared constant, the default text for an error message.
 */
package com.ixdaria.obs;

public class Constants
{
	public static final String DEFAULT_ERROR_MESSAGE = "Unexpected error";
}
