package com.ixdaria.obs;

import org.w3c.dom.Element;

/**
 * A daily schedule of a backup set, kept as <DailySchedule ID Name Hour Minute Duration BackupType
 * DestNo ExecuteIfDestUnavailable/>.
 */
public class DailySchedule extends Schedule
{
	DailySchedule(Element element)
	{
		super(element);
	}

	/** the time */
	public ScheduleTime getTime()
	{
		return time();
	}

	/** Sets the ID. */
	public void setId(String id)
	{
		set("ID", id);
	}

	/** DestNo, the destination's number */
	public int getDestNo()
	{
		return getInt("DestNo");
	}

	/** ExecuteIfDestUnavailable */
	public boolean isExecuteIfDestUnavailable()
	{
		return is("ExecuteIfDestUnavailable");
	}
}
