package com.ixdaria.obs;

import com.ixdaria.afc.util.FileUtil;

/**
 * The entries a backup set that backs up the system state holds besides the selected files: the
 * folder SystemState (at any level) and what lies in it. A restore of such a set always lists
 * them.
 */
public class SpecialFileHelper
{
	public static final String SYSTEM_STATE = "SystemState";

	public static boolean isSpecialFolder(String path)
	{
		return path != null && path.length() > 0 && SYSTEM_STATE.equals(FileUtil.getName(path));
	}

	public static boolean isSpecialFile(String path)
	{
		for (String parent = FileUtil.getParent(path); parent != null; parent = FileUtil.getParent(parent))
		{
			if (isSpecialFolder(parent))
			{
				return true;
			}
		}
		return false;
	}
}
