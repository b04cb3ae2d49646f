package com.ixdaria.obs;

import org.w3c.dom.Element;

/**
 * A custom schedule of a backup set, kept as <CustomSchedule ID Name BackupType Date Hour Minute
 * Duration/>.
 */
public class CustomSchedule extends Schedule
{
	CustomSchedule(Element element)
	{
		super(element);
	}

	/** the time */
	public ScheduleTime getTime()
	{
		return time();
	}

	/** Date */
	public String getDate()
	{
		return get("Date");
	}

	/** Sets the ID. */
	public void setId(String id)
	{
		set("ID", id);
	}
}
