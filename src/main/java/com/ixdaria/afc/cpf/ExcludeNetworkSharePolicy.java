package com.ixdaria.afc.cpf;

import org.w3c.dom.Element;

/**
 * The exclude network share policy: while enabled, network shares are left out of backups.
 */
public class ExcludeNetworkSharePolicy extends Policy
{
	public ExcludeNetworkSharePolicy(Element pElement)
	{
		super(pElement);
	}

	public ExcludeNetworkSharePolicy(ExcludeNetworkSharePolicy pPolicy)
	{
		super(pPolicy);
	}
}
