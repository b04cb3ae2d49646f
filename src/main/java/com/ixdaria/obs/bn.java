package com.ixdaria.obs;

/**
 * An Active Directory group that users may belong to, as listed in obs.xml.
 */
public class bn
{
	private long id;

	public bn(long id)
	{
		this.id = id;
	}

	/** the group id */
	public long Os()
	{
		return id;
	}
}
