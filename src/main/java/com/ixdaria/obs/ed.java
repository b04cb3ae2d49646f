package com.ixdaria.obs;

import org.w3c.dom.Element;

/**
 * A command run before or after a backup, kept as <PreBackupCommand ID Name Path WorkingDir/> or
 * <PostBackupCommand .../>.
 */
public class ed extends ProfileElement
{
	ed(Element element)
	{
		super(element);
	}

	/** ID */
	public String Mc()
	{
		return get("ID");
	}

	/** Name */
	public String Qc()
	{
		return get("Name");
	}

	/** Path, the command */
	public String Rc()
	{
		return get("Path");
	}

	/** WorkingDir */
	public String Tc()
	{
		return get("WorkingDir");
	}
}
