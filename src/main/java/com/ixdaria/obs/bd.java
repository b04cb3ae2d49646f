package com.ixdaria.obs;

import org.w3c.dom.Element;

/**
 * The extra local copy of a backup set, kept as <ExtraLocalBackup ENABLED Zip BackupTo
 * SkipOffsiteBackup SetLocalCopyPermission PermissionUser PermissionGroup PermissionMode/>.
 */
public class bd extends ProfileElement
{
	bd()
	{
		defaults("ENABLED=N Zip=N BackupTo= SkipOffsiteBackup=N SetLocalCopyPermission=N");
	}

	bd(Element element)
	{
		this();
		read(element);
	}

	/** ENABLED */
	public boolean uc()
	{
		return is("ENABLED");
	}

	/** Zip */
	public boolean xc()
	{
		return is("Zip");
	}

	/** BackupTo, the local folder */
	public String zc()
	{
		return get("BackupTo");
	}

	/** SkipOffsiteBackup */
	public boolean Dc()
	{
		return is("SkipOffsiteBackup");
	}

	/** SetLocalCopyPermission */
	public boolean Nc()
	{
		return is("SetLocalCopyPermission");
	}

	/** PermissionUser */
	public String Ic()
	{
		return get("PermissionUser");
	}

	/** PermissionGroup */
	public String Bc()
	{
		return get("PermissionGroup");
	}

	/** PermissionMode */
	public String Ec()
	{
		return get("PermissionMode");
	}
}
