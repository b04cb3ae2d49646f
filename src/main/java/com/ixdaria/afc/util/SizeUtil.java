package com.ixdaria.afc.util;

public class SizeUtil
{
	/** A size in bytes as people read it, in B, kB, MB or GB: 1572864 gives 1.5MB. */
	public static String format(long size)
	{
		return NumberUtil.toCompStyle(size, 2) + "B";
	}
}
