package com.ixdaria.obs;

/**
 * The Unix file helper, one per JVM.
 */
public class UnixUtil
{
	private static UnixUtil instance;

	private UnixUtil()
	{
	}

	public static synchronized UnixUtil getInstance()
	{
		if (instance == null)
		{
			instance = new UnixUtil();
		}
		return instance;
	}
}
