package com.ixdaria.afc.util;

/**
 * Text helpers.
 */
public class TextUtil
{
	/** The text trimmed, its runs of white space made one space; null gives "". */
	public static String normalize(String text)
	{
		return text == null ? "" : text.trim().replaceAll("\\s+", " ");
	}
}
