package com.ixdaria.obs;

import org.w3c.dom.Element;

/**
 * A monthly schedule of a backup set, kept as <MonthSchedule ID Name Occurrence Criteria Date Hour
 * Minute Duration BackupType/>: on the day of month Date, or on the Occurrence (e.g. First) of the
 * Criteria (e.g. a weekday).
 */
public class MonthlySchedule extends Schedule
{
	MonthlySchedule(Element element)
	{
		super(element);
	}

	/** the time */
	public ScheduleTime getTime()
	{
		return time();
	}

	/** Occurrence */
	public String getOccurrence()
	{
		return get("Occurrence");
	}

	/** Criteria */
	public String getCriteria()
	{
		return get("Criteria");
	}

	/** Date, the day of month */
	public int getDate()
	{
		return getInt("Date");
	}

	/** Sets the ID. */
	public void setId(String id)
	{
		set("ID", id);
	}
}
