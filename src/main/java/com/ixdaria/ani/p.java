package com.ixdaria.ani;

/**
 * Operating system and architecture flags, read once from os.name, os.arch and the JVM's data
 * model.
 */
public class p
{
	private static final String OS = System.getProperty("os.name", "").toLowerCase();
	private static final String ARCH = System.getProperty("os.arch", "").toLowerCase();

	/** 64-bit JVM */
	public static final boolean s = "64".equals(System.getProperty("sun.arch.data.model")) || ARCH.indexOf("64") != -1;
	/** Linux */
	public static final boolean W = OS.startsWith("linux");
	/** Windows */
	public static final boolean y = OS.startsWith("windows");
	/** BSD */
	public static final boolean U = OS.indexOf("bsd") != -1;
	/** Mac OS X */
	public static final boolean K = OS.startsWith("mac");
	/** ARM */
	public static final boolean r = ARCH.startsWith("arm") || ARCH.startsWith("aarch");
	/** PowerPC */
	public static final boolean m = ARCH.startsWith("ppc") || ARCH.startsWith("power");
	/** 64-bit PowerPC */
	public static final boolean o = m && s;
	/** x86, 32-bit */
	public static final boolean j = ARCH.equals("x86") || ARCH.equals("i386") || ARCH.equals("i486") || ARCH.equals("i586") || ARCH.equals("i686");
	/** x86, 64-bit */
	public static final boolean k = ARCH.equals("amd64") || ARCH.equals("x86_64");
	/** Intel */
	public static final boolean f = j || k;
	/** Solaris on SPARC */
	public static final boolean Y = (OS.startsWith("sunos") || OS.startsWith("solaris")) && ARCH.startsWith("sparc");
	/** Solaris on x86 */
	public static final boolean X = (OS.startsWith("sunos") || OS.startsWith("solaris")) && f;
	/** Unix other than Mac OS X */
	public static final boolean fd = !y && !K;
	/** Windows with the helper library */
	public static final boolean N = y;
	/** the platform as text */
	public static final String e = System.getProperty("os.name") + " " + System.getProperty("os.arch");
}
