package com.ixdaria.afc.util;

public class TextUtil
{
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
