package com.ixdaria.obs;

import org.w3c.dom.Element;

/**
 * A weekly schedule of a backup set, kept as <WeeklySchedule ID Name Sun Mon Tue Wed Thu Fri Sat
 * Hour Minute Duration BackupType DestNo ExecuteIfDestUnavailable/> (days Y/N).
 */
public class WeeklySchedule extends Schedule
{
	private static final String[] DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

	WeeklySchedule(Element element)
	{
		super(element);
	}

	/** the time */
	public ScheduleTime getTime()
	{
		return time();
	}

	/** the days it runs, Sunday first */
	public boolean[] getDays()
	{
		boolean[] days = new boolean[DAYS.length];
		for (int i = 0; i < days.length; i++)
		{
			days[i] = is(DAYS[i]);
		}
		return days;
	}

	/** whether it runs on the day, 0 = Sunday */
	public boolean runsOn(int day)
	{
		return is(DAYS[day]);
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
