package com.ixdaria.afc.cpf;

import org.w3c.dom.Element;

/**
 * The shared quota policy: the members of the user groups holding it share sharedSize bytes
 * (attribute sharedSize); one member may take up to maxPercentage per cent of it.
 */
public class SharedQuotaPolicy extends Policy
{
	public SharedQuotaPolicy(Element pElement)
	{
		super(pElement);
	}

	public SharedQuotaPolicy(SharedQuotaPolicy pPolicy)
	{
		super(pPolicy);
	}

	public long getSharedSize()
	{
		return getNumber("sharedSize");
	}

	public long getMaxPercentage()
	{
		return getNumber("maxPercentage");
	}
}
