package com.ixdaria.obs;

/**
 * The Unix file helper, one per JVM.
 */
public class mn
{
	private static mn instance;

	private mn()
	{
	}

	public static synchronized mn It()
	{
		if (instance == null)
		{
			instance = new mn();
		}
		return instance;
	}
}
