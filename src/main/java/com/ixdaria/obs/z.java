package com.ixdaria.obs;

import org.w3c.dom.Element;

/**
 * A monthly schedule of a backup set, kept as <MonthSchedule ID Name Occurrence Criteria Date Hour
 * Minute Duration BackupType/>: on the day of month Date, or on the Occurrence (e.g. First) of the
 * Criteria (e.g. a weekday).
 */
public class z extends Schedule
{
	z(Element element)
	{
		super(element);
	}

	/** the time */
	public wa Va()
	{
		return time();
	}

	/** Occurrence */
	public String La()
	{
		return get("Occurrence");
	}

	/** Criteria */
	public String Ba()
	{
		return get("Criteria");
	}

	/** Date, the day of month */
	public int Ia()
	{
		return getInt("Date");
	}

	/** Sets the ID. */
	public void Ca(String id)
	{
		set("ID", id);
	}
}
