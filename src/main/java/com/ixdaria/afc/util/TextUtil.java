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

	/** The text without the trailing repeats of the suffix: rTrim("/a//", "/") gives "/a". */
	public static String rTrim(String text, String suffix)
	{
		while (suffix.length() > 0 && text.endsWith(suffix))
		{
			text = text.substring(0, text.length() - suffix.length());
		}
		return text;
	}
}
