package com.ixdaria.obs;

import org.w3c.dom.Element;

/**
 * The integrity check of a backup set, kept as <IntegrityCheck Enabled StartTime LastDay TimeGap/>.
 */
public class vd extends ProfileElement
{
	vd()
	{
	}

	vd(Element element)
	{
		super(element);
	}

	/** Enabled */
	public boolean Ub()
	{
		return is("Enabled");
	}

	/** StartTime */
	public String Xb()
	{
		return get("StartTime");
	}

	/** LastDay */
	public int Zb()
	{
		return getInt("LastDay");
	}

	/** TimeGap */
	public int dc()
	{
		return getInt("TimeGap");
	}
}
