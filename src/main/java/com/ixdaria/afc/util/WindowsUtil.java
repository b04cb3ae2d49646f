package com.ixdaria.afc.util;

import com.ixdaria.ani.p;

public class WindowsUtil
{
	private static boolean bLoaded = false;

	/**
	 * Throws when the check fails, so FileUtil's catch leaves its Windows helper null.
	 */
	public WindowsUtil()
	{
		if (!p.N)
		{
			throw new UnsatisfiedLinkError("[WindowsUtil] Not Windows");
		}
		else
		{
			loadLibrary();
		}
	}

	/**
	 * Synchronized and guarded by bLoaded so the library loads only once, even with concurrent
	 * constructors.
	 */
	private synchronized static void loadLibrary()
	{
		if (!bLoaded)
		{
			if (p.s)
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
