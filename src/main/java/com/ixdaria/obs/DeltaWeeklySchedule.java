package com.ixdaria.obs;

import org.w3c.dom.Element;

/**
 * The in-file delta type of each weekday, kept as <DeltaWeeklySchedule Sun Mon Tue Wed Thu Fri
 * Sat/>; an empty type means none that day.
 */
public class DeltaWeeklySchedule extends ProfileElement
{
	private static final String[] DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

	DeltaWeeklySchedule()
	{
		defaults("Sun= Mon= Tue= Wed= Thu= Fri= Sat=");
	}

	DeltaWeeklySchedule(Element element)
	{
		this();
		read(element);
	}

	/** the types, Sunday first */
	public String[] getTypes()
	{
		String[] types = new String[DAYS.length];
		for (int i = 0; i < types.length; i++)
		{
			types[i] = getType(i);
		}
		return types;
	}

	/** the type of the day, 0 = Sunday */
	public String getType(int day)
	{
		return get(DAYS[day]);
	}
}
