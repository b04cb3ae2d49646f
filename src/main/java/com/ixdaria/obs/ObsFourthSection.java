package com.ixdaria.obs;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The fourth section of obs.xml: the other server settings.
 */
public class ObsFourthSection
{
	private Element element;

	public void load(Node node) throws ConfigException
	{
		if (!(node instanceof Element))
		{
			throw new ConfigException("obs.xml has no settings section");
		}
		element = (Element) node;
	}
}
