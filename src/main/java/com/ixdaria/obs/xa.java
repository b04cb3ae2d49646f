package com.ixdaria.obs;

import org.w3c.dom.Element;

/**
 * A custom schedule of a backup set, kept as <CustomSchedule ID Name BackupType Date Hour Minute
 * Duration/>.
 */
public class xa extends Schedule
{
	xa(Element element)
	{
		super(element);
	}

	/** the time */
	public wa er()
	{
		return time();
	}

	/** Date */
	public String gr()
	{
		return get("Date");
	}

	/** Sets the ID. */
	public void fr(String id)
	{
		set("ID", id);
	}
}
