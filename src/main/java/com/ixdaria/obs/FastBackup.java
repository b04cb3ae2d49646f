package com.ixdaria.obs;

import org.w3c.dom.Element;

/**
 * The fast backup setting of a backup set, kept as <FastBackup Enabled Type/>.
 */
public class FastBackup extends ProfileElement
{
	FastBackup()
	{
	}

	FastBackup(Element element)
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
}
