package com.ixdaria.obs;

import org.w3c.dom.Element;

/**
 * The in-file delta type of each month and the day it applies, kept as <DeltaMonthlySchedule Date
 * Occurrence Criteria JAN FEB ... DEC/>; an empty type means none that month.
 */
public class DeltaMonthlySchedule extends ProfileElement
{
	private static final String[] MONTHS = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};

	DeltaMonthlySchedule()
	{
		defaults("Date=0 Occurrence= Criteria= JAN= FEB= MAR= APR= MAY= JUN= JUL= AUG= SEP= OCT= NOV= DEC=");
	}

	DeltaMonthlySchedule(Element element)
	{
		this();
		read(element);
	}

	/** the types, January first */
	public String[] getTypes()
	{
		String[] types = new String[MONTHS.length];
		for (int i = 0; i < types.length; i++)
		{
			types[i] = getType(i);
		}
		return types;
	}

	/** the type of the month, 0 = January */
	public String getType(int month)
	{
		return get(MONTHS[month]);
	}

	/** the day of the month it applies */
	public MonthOption getMonthOption()
	{
		return new MonthOption(get("Date"), get("Occurrence"), get("Criteria"));
	}
}
