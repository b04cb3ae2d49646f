package com.ixdaria.obs;

import org.w3c.dom.Element;

/**
 * A command run before or after a backup, kept as <PreBackupCommand ID Name Path WorkingDir/> or
 * <PostBackupCommand .../>.
 */
public class BackupCommand extends ProfileElement
{
	BackupCommand(Element element)
	{
		super(element);
	}

	/** ID */
	public String getId()
	{
		return get("ID");
	}

	/** Name */
	public String getName()
	{
		return get("Name");
	}

	/** Path, the command */
	public String getPath()
	{
		return get("Path");
	}

	/** WorkingDir */
	public String getWorkingDir()
	{
		return get("WorkingDir");
	}
}
