package com.ixdaria.obs;

import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A filter of a backup set, kept as <Filter ID Name Type TopDir Include Only ApplyToDir
 * ApplyToFile><Pattern>...</Pattern>...</Filter> (CdpFilter for CDP).
 */
public class id extends ProfileElement
{
	private final ArrayList patterns = new ArrayList();

	id(Element element)
	{
		super(element);
		NodeList list = element.getElementsByTagName("Pattern");
		for (int i = 0; i < list.getLength(); i++)
		{
			patterns.add(list.item(i).getTextContent());
		}
	}

	Map<String, String> children()
	{
		Map<String, String> xml = super.children();
		put(xml, "Pattern", patterns);
		return xml;
	}

	/** ID */
	public String ac()
	{
		return get("ID");
	}

	/** Name */
	public String vc()
	{
		return get("Name");
	}

	/** Type */
	public String cc()
	{
		return get("Type");
	}

	/** TopDir */
	public String lc()
	{
		return get("TopDir");
	}

	/** Include: the patterns include, else exclude */
	public boolean fc()
	{
		return is("Include");
	}

	/** Only */
	public boolean hc()
	{
		return is("Only");
	}

	/** ApplyToDir */
	public boolean kc()
	{
		return is("ApplyToDir");
	}

	/** ApplyToFile */
	public boolean oc()
	{
		return is("ApplyToFile");
	}

	/** the patterns (String) */
	public ArrayList rc()
	{
		return patterns;
	}
}
