package com.ixdaria.obs;

import org.w3c.dom.Element;

/**
 * A schedule of a backup set (ca, rd, z, xa): ID, Name, BackupType and its time, the attributes
 * Hour, Minute and Duration.
 */
abstract class Schedule extends ProfileElement
{
	Schedule(Element element)
	{
		super(element);
	}

	/** ID */
	public String Ea()
	{
		return get("ID");
	}

	/** Name */
	public String Fa()
	{
		return get("Name");
	}

	/** BackupType */
	public String jr()
	{
		return get("BackupType");
	}

	wa time()
	{
		return new wa(getInt("Hour"), getInt("Minute"), getInt("Duration"));
	}
}
