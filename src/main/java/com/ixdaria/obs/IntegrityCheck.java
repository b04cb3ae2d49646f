package com.ixdaria.obs;

import org.w3c.dom.Element;

/**
 * The integrity check of a backup set, kept as <IntegrityCheck Enabled StartTime LastDay TimeGap/>.
 */
public class IntegrityCheck extends ProfileElement
{
	IntegrityCheck()
	{
	}

	IntegrityCheck(Element element)
	{
		super(element);
	}

	/** Enabled */
	public boolean isEnabled()
	{
		return is("Enabled");
	}

	/** StartTime */
	public String getStartTime()
	{
		return get("StartTime");
	}

	/** LastDay */
	public int getLastDay()
	{
		return getInt("LastDay");
	}

	/** TimeGap */
	public int getTimeGap()
	{
		return getInt("TimeGap");
	}
}
