/*
 * Reads the roots under which users' homes are kept from an obs.xml section, as the path attribute
 * of each home element in document order. A node that is not an element throws ConfigException and
 * leaves the earlier roots in place.
 */
package com.ixdaria.obs;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The user-home section of obs.xml: the roots under which the users' homes are kept.
 */
public class ObsUserHomeSection
{
	private Collection<String> userHomes = new ArrayList<String>();

	public void load(Node node) throws ConfigException
	{
		if (!(node instanceof Element))
		{
			throw new ConfigException("obs.xml has no user home section");
		}
		Collection<String> homes = new ArrayList<String>();
		NodeList list = ((Element) node).getElementsByTagName("home");
		for (int i = 0; i < list.getLength(); i++)
		{
			// A home element without a path attribute adds an empty string, as DOM getAttribute
			// gives.
			homes.add(((Element) list.item(i)).getAttribute("path"));
		}
		userHomes = homes;
	}

	public Collection<String> getUserHomes()
	{
		return userHomes;
	}
}
