package com.ixdaria.afc.cpf;

import org.w3c.dom.Element;

/**
 * The global filter policy: the filter each product, backup set type, platform and mode
 * (normal, cdp) is given. Each slot is an entry <SlotName id="filter id" name="filter name"/>.
 * A global filter's id starts with its platform: windows-, mac-, linux- or netware-.
 */
public class GlobalFilterPolicy extends Policy
{
	public GlobalFilterPolicy(Element pElement)
	{
		super(pElement);
	}

	public GlobalFilterPolicy(GlobalFilterPolicy pPolicy)
	{
		super(pPolicy);
	}

	public static boolean isWindowsFilter(String pFilterId)
	{
		return pFilterId.startsWith("windows-");
	}

	public static boolean isMacFilter(String pFilterId)
	{
		return pFilterId.startsWith("mac-");
	}

	public static boolean isLinuxFilter(String pFilterId)
	{
		return pFilterId.startsWith("linux-");
	}

	public static boolean isNetwareFilter(String pFilterId)
	{
		return pFilterId.startsWith("netware-");
	}

	public String getObmFileWindowsNormalFilter()
	{
		return getEntry("ObmFileWindowsNormalFilter");
	}

	public String getObmFileMacNormalFilter()
	{
		return getEntry("ObmFileMacNormalFilter");
	}

	public String getObmFileLinuxNormalFilter()
	{
		return getEntry("ObmFileLinuxNormalFilter");
	}

	public String getObmDominoWindowsNormalFilter()
	{
		return getEntry("ObmDominoWindowsNormalFilter");
	}

	public String getObmDominoLinuxNormalFilter()
	{
		return getEntry("ObmDominoLinuxNormalFilter");
	}

	public String getObmNotesWindowsNormalFilter()
	{
		return getEntry("ObmNotesWindowsNormalFilter");
	}

	public String getObmFileWindowsCdpFilter()
	{
		return getEntry("ObmFileWindowsCdpFilter");
	}

	public String getObmFileMacCdpFilter()
	{
		return getEntry("ObmFileMacCdpFilter");
	}

	public String getObmFileLinuxCdpFilter()
	{
		return getEntry("ObmFileLinuxCdpFilter");
	}

	public String getAcbFileWindowsNormalFilter()
	{
		return getEntry("AcbFileWindowsNormalFilter");
	}

	public String getAcbFileMacNormalFilter()
	{
		return getEntry("AcbFileMacNormalFilter");
	}
}
