package com.ixdaria.obs;

import org.w3c.dom.Element;

/**
 * The extra local copy of a backup set, kept as <ExtraLocalBackup ENABLED Zip BackupTo
 * SkipOffsiteBackup SetLocalCopyPermission PermissionUser PermissionGroup PermissionMode/>.
 */
public class ExtraLocalBackup extends ProfileElement
{
	ExtraLocalBackup()
	{
		defaults("ENABLED=N Zip=N BackupTo= SkipOffsiteBackup=N SetLocalCopyPermission=N");
	}

	ExtraLocalBackup(Element element)
	{
		this();
		read(element);
	}

	/** ENABLED */
	public boolean isEnabled()
	{
		return is("ENABLED");
	}

	/** Zip */
	public boolean isZip()
	{
		return is("Zip");
	}

	/** BackupTo, the local folder */
	public String getBackupTo()
	{
		return get("BackupTo");
	}

	/** SkipOffsiteBackup */
	public boolean isSkipOffsiteBackup()
	{
		return is("SkipOffsiteBackup");
	}

	/** SetLocalCopyPermission */
	public boolean isSetLocalCopyPermission()
	{
		return is("SetLocalCopyPermission");
	}

	/** PermissionUser */
	public String getPermissionUser()
	{
		return get("PermissionUser");
	}

	/** PermissionGroup */
	public String getPermissionGroup()
	{
		return get("PermissionGroup");
	}

	/** PermissionMode */
	public String getPermissionMode()
	{
		return get("PermissionMode");
	}
}
