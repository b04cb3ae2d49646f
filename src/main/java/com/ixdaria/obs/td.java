package com.ixdaria.obs;

import org.w3c.dom.Element;

/**
 * An address range a backup set may be backed up from, kept as <AllowedIP ID StartIP EndIP/>.
 */
public class td extends ProfileElement
{
	td(Element element)
	{
		super(element);
	}

	/** ID */
	public String ok()
	{
		return get("ID");
	}

	/** StartIP */
	public String rk()
	{
		return get("StartIP");
	}

	/** EndIP */
	public String tk()
	{
		return get("EndIP");
	}
}
