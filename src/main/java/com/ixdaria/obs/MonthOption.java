package com.ixdaria.obs;

/**
 * The day of a month something applies: the day of month (Date, "0" for none), or the Occurrence
 * (e.g. First) of the Criteria (e.g. a weekday).
 */
public class MonthOption
{
	private final String date;
	private final String occurrence;
	private final String criteria;

	MonthOption(String date, String occurrence, String criteria)
	{
		this.date = date;
		this.occurrence = occurrence;
		this.criteria = criteria;
	}

	/** Date */
	public String getDate()
	{
		return date;
	}

	/** Occurrence */
	public String getOccurrence()
	{
		return occurrence;
	}

	/** Criteria */
	public String getCriteria()
	{
		return criteria;
	}
}
