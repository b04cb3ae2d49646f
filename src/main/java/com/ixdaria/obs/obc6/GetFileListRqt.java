package com.ixdaria.obs.obc6;

import javax.servlet.http.HttpServletRequest;

/**
 * The file list for the clients of /obm6: files, folders, hidden entries and links.
 */
public class GetFileListRqt extends com.ixdaria.obs.obc.GetFileListRqt
{
	public boolean includeFiles(HttpServletRequest request)
	{
		return true;
	}

	public boolean includeFolders(HttpServletRequest request)
	{
		return true;
	}

	public boolean includeHidden(HttpServletRequest request)
	{
		return true;
	}

	public boolean includeLinks(HttpServletRequest request)
	{
		return true;
	}
}
