package com.ixdaria.obs;

import org.w3c.dom.Element;

/**
 * An address range a backup set may be backed up from, kept as <AllowedIP ID StartIP EndIP/>.
 */
public class AllowedIp extends ProfileElement
{
	AllowedIp(Element element)
	{
		super(element);
	}

	/** ID */
	public String getId()
	{
		return get("ID");
	}

	/** StartIP */
	public String getStartIp()
	{
		return get("StartIP");
	}

	/** EndIP */
	public String getEndIp()
	{
		return get("EndIP");
	}
}
