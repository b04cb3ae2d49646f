package com.ixdaria.ani;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Debug output helpers.
 */
public class d
{
	/** The prefix of a debug line: the time and the thread. */
	public static String p()
	{
		return "[" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + "][" + Thread.currentThread().getName() + "]";
	}
}
