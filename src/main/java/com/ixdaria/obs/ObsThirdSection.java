package com.ixdaria.obs;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The third section of obs.xml: the defaults for new users.
 */
public class ObsThirdSection
{
	private Element element;

	public void load(Node node) throws ConfigException
	{
		if (!(node instanceof Element))
		{
			throw new ConfigException("obs.xml has no user defaults section");
		}
		element = (Element) node;
	}

	/** the default quota of a new user, in bytes */
	public long getQuota()
	{
		return Long.parseLong(element.getAttribute("quota"));
	}
}
