package com.ixdaria.obs;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The server section of obs.xml: the system administrator, mail, LDAP, replication, date and time
 * formats and log keeping.
 */
public class ObsFirstSection
{
	private Element element;

	public void load(Node node) throws ConfigException
	{
		if (!(node instanceof Element))
		{
			throw new ConfigException("obs.xml has no server section");
		}
		element = (Element) node;
	}
}
