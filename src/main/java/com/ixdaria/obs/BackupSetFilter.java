package com.ixdaria.obs;

import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A filter of a backup set, kept as <Filter ID Name Type TopDir Include Only ApplyToDir
 * ApplyToFile><Pattern>...</Pattern>...</Filter> (CdpFilter for CDP).
 */
public class BackupSetFilter extends ProfileElement
{
	private final ArrayList patterns = new ArrayList();

	BackupSetFilter(Element element)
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
	public String getId()
	{
		return get("ID");
	}

	/** Name */
	public String getName()
	{
		return get("Name");
	}

	/** Type */
	public String getType()
	{
		return get("Type");
	}

	/** TopDir */
	public String getTopDir()
	{
		return get("TopDir");
	}

	/** Include: the patterns include, else exclude */
	public boolean isInclude()
	{
		return is("Include");
	}

	/** Only */
	public boolean isOnly()
	{
		return is("Only");
	}

	/** ApplyToDir */
	public boolean isApplyToDir()
	{
		return is("ApplyToDir");
	}

	/** ApplyToFile */
	public boolean isApplyToFile()
	{
		return is("ApplyToFile");
	}

	/** the patterns (String) */
	public ArrayList getPatterns()
	{
		return patterns;
	}
}
