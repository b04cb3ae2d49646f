package com.ixdaria.obs;

import org.w3c.dom.Element;

/**
 * The fast backup setting of a backup set, kept as <FastBackup Enabled Type/>.
 */
public class pa extends ProfileElement
{
	pa()
	{
	}

	pa(Element element)
	{
		super(element);
	}

	/** Enabled */
	public boolean gm()
	{
		return is("Enabled");
	}

	/** Type */
	public String jm()
	{
		return get("Type");
	}
}
