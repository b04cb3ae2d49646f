package com.ixdaria.ani;

/**
 * Tests of an operating system's name as a backup client sends it (Java's os.name, e.g. "Windows
 * XP", "Mac OS X", "Linux", "SunOS", "NetWare 6.5", or the short names windows, mac, linux,
 * netware), case ignored.
 */
public class SystemInfo
{
	private static String name(String os)
	{
		return os == null ? "" : os.toLowerCase();
	}

	public static boolean isWindows(String os)
	{
		return name(os).startsWith("windows");
	}

	public static boolean isMac(String os)
	{
		return name(os).startsWith("mac");
	}

	public static boolean isNetware(String os)
	{
		return name(os).startsWith("netware");
	}

	/** Linux and the other Unix systems */
	public static boolean isLinuxRelated(String os)
	{
		String name = name(os);
		return name.contains("linux") || name.contains("unix") || name.contains("sunos") || name.contains("solaris")
				|| name.contains("bsd") || name.contains("aix") || name.contains("hp-ux");
	}
}
