package com.ixdaria.obs;

/**
 * An Active Directory group that users may belong to, as listed in obs.xml.
 */
public class ActiveDirectoryGroup
{
	private long id;

	public ActiveDirectoryGroup(long id)
	{
		this.id = id;
	}

	/** the group id */
	public long getId()
	{
		return id;
	}
}
