package com.ixdaria.obs;

import java.util.Base64;

/**
 * Carries values such as login names in URLs and form fields: URL-safe Base64.
 */
public class Codec
{
	public static String encode(byte[] data)
	{
		return Base64.getUrlEncoder().encodeToString(data);
	}

	/** The bytes; a value that is not Base64 throws IllegalArgumentException. */
	public static byte[] decode(String value)
	{
		return Base64.getUrlDecoder().decode(value);
	}
}
