/*
 * Loads the 32- or 64-bit native helper at most once per JVM behind a synchronized static flag,
 * then passes existence, directory and delete checks on paths to native code.
 */
package com.ixdaria.afc.util;

import com.ixdaria.ani.Platform;

public class WindowsUtil
{
	private static boolean bLoaded = false;

	public WindowsUtil()
	{
		if (!Platform.HAS_WINDOWS_HELPER)
		{
			throw new UnsatisfiedLinkError("[WindowsUtil] Not Windows");
		}
		else
		{
			loadLibrary();
		}
	}

	private synchronized static void loadLibrary()
	{
		if (!bLoaded)
		{
			if (Platform.IS_64_BIT)
			{
				System.loadLibrary("WinUtil64");
			}
			else
			{
				System.loadLibrary("WinUtil32");
			}
			bLoaded = true;
		}
	}

	public native boolean exists(String sFile);
	public native boolean isDir(String sFile);
	public native boolean delete(String sFile);
}
