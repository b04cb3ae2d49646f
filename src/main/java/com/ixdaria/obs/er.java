package com.ixdaria.obs;

/**
 * Platform flags read from os.name and the JVM's data model.
 */
public class er
{
	private static final String OS = System.getProperty("os.name", "").toLowerCase();

	/** Windows */
	public static final boolean M = OS.startsWith("windows");
	/** Windows with the helper library */
	public static final boolean N = M;
	/** Mac OS X */
	public static final boolean T = OS.startsWith("mac");
	/** Unix other than Mac OS X */
	public static final boolean fd = !M && !T;
	/** 64-bit JVM */
	public static final boolean y = "64".equals(System.getProperty("sun.arch.data.model"));
}
