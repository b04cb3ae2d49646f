package com.ixdaria.ani;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Debug output helpers.
 */
public class Debug
{
	/** The prefix of a debug line: the time and the thread. */
	public static String getLinePrefix()
	{
		return "[" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + "][" + Thread.currentThread().getName() + "]";
	}
}
