package com.ixdaria.ani;

/**
 * Operating system and architecture flags, read once from os.name, os.arch and the JVM's data
 * model.
 */
public class Platform
{
	private static final String OS = System.getProperty("os.name", "").toLowerCase();
	private static final String ARCH = System.getProperty("os.arch", "").toLowerCase();

	/** 64-bit JVM */
	public static final boolean IS_64_BIT = "64".equals(System.getProperty("sun.arch.data.model")) || ARCH.indexOf("64") != -1;
	/** Linux */
	public static final boolean IS_LINUX = OS.startsWith("linux");
	/** Windows */
	public static final boolean IS_WINDOWS = OS.startsWith("windows");
	/** BSD */
	public static final boolean IS_BSD = OS.indexOf("bsd") != -1;
	/** Mac OS X */
	public static final boolean IS_MAC = OS.startsWith("mac");
	/** ARM */
	public static final boolean IS_ARM = ARCH.startsWith("arm") || ARCH.startsWith("aarch");
	/** PowerPC */
	public static final boolean IS_PPC = ARCH.startsWith("ppc") || ARCH.startsWith("power");
	/** 64-bit PowerPC */
	public static final boolean IS_PPC64 = IS_PPC && IS_64_BIT;
	/** x86, 32-bit */
	public static final boolean IS_X86 = ARCH.equals("x86") || ARCH.equals("i386") || ARCH.equals("i486") || ARCH.equals("i586") || ARCH.equals("i686");
	/** x86, 64-bit */
	public static final boolean IS_X86_64 = ARCH.equals("amd64") || ARCH.equals("x86_64");
	/** Intel */
	public static final boolean IS_INTEL = IS_X86 || IS_X86_64;
	/** Solaris on SPARC */
	public static final boolean IS_SOLARIS_SPARC = (OS.startsWith("sunos") || OS.startsWith("solaris")) && ARCH.startsWith("sparc");
	/** Solaris on x86 */
	public static final boolean IS_SOLARIS_X86 = (OS.startsWith("sunos") || OS.startsWith("solaris")) && IS_INTEL;
	/** Unix other than Mac OS X */
	public static final boolean IS_NON_MAC_UNIX = !IS_WINDOWS && !IS_MAC;
	/** Windows with the helper library */
	public static final boolean HAS_WINDOWS_HELPER = IS_WINDOWS;
	/** the platform as text */
	public static final String NAME = System.getProperty("os.name") + " " + System.getProperty("os.arch");
}
