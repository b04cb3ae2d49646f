package com.ixdaria.obs;

import org.w3c.dom.Element;

/**
 * The archive setting of a backup set, kept as <Archive Enabled Type Day Time/>.
 */
public class Archive extends ProfileElement
{
	Archive()
	{
	}

	Archive(Element element)
	{
		super(element);
	}

	/** Enabled */
	public boolean isEnabled()
	{
		return is("Enabled");
	}

	/** Type */
	public String getType()
	{
		return get("Type");
	}

	/** Day */
	public String getDay()
	{
		return get("Day");
	}

	/** Time */
	public String getTime()
	{
		return get("Time");
	}
}
