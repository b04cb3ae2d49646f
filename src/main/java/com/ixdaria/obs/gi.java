package com.ixdaria.obs;

/**
 * The licence registration of this server: the licence key entered in obs.xml (attribute licenseKey
 * of the server section) that the licence was checked with at start.
 */
public class gi
{
	private final String key;

	gi(String key)
	{
		this.key = key;
	}

	/** the licence key, empty when none is entered */
	public String gA()
	{
		return key;
	}
}
