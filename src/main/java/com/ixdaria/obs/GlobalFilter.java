package com.ixdaria.obs;

import org.w3c.dom.Element;

/**
 * A global filter: a filter that the global filter policy gives users, kept in a backup set of a
 * default settings user as <GlobalFilter ...> (<CdpGlobalFilter ...> for CDP) with a Filter's
 * attributes and patterns, and Owner, the system user it belongs to. Its id starts with its
 * platform: windows-, mac-, linux- or netware-.
 */
public class GlobalFilter extends BackupSetFilter
{
	GlobalFilter(Element element)
	{
		super(element);
	}

	/** Owner */
	public String getOwner()
	{
		return get("Owner");
	}
}
