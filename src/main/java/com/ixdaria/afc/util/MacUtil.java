package com.ixdaria.afc.util;

import com.ixdaria.ani.Platform;

public class MacUtil
{
	public static final String OsVersion = System.getProperty("os.version");

	private static boolean bDllLoaded = false;

	/**
	 * A failed library load throws from this initializer. FileUtil catches it and leaves its Mac
	 * helper null.
	 */
	static
	{
		if( Platform.IS_MAC )
		{
			String sDll;
			// versions after 10.4 load the Intel library (by number: 10.10 is after 10.4, 10.4.11 is not)
			if( !OsVersion.matches("(\\d|10\\.[0-4])(\\..*)?") )
				sDll = "MacUtil_INTEL";
			else // 10.4 and earlier load the PowerPC library
				sDll = "MacUtil_PPC";

			System.loadLibrary( sDll );
		}
	}

	public static native boolean delete(String sPath);
}
