package com.ixdaria.obs;

import org.w3c.dom.Element;

/**
 * The archive setting of a backup set, kept as <Archive Enabled Type Day Time/>.
 */
public class ta extends ProfileElement
{
	ta()
	{
	}

	ta(Element element)
	{
		super(element);
	}

	/** Enabled */
	public boolean Zq()
	{
		return is("Enabled");
	}

	/** Type */
	public String Xq()
	{
		return get("Type");
	}

	/** Day */
	public String Uq()
	{
		return get("Day");
	}

	/** Time */
	public String Sq()
	{
		return get("Time");
	}
}
