package com.ixdaria.obs;

import org.w3c.dom.Element;

/**
 * A time of a retention setting, kept as <Setting ID Name Type NumOfCopiesToKeep DateType Sun Mon
 * Tue Wed Thu Fri Sat Day Week Month Year/> (days Y/N).
 */
public class RetentionTime extends ProfileElement
{
	RetentionTime(Element element)
	{
		super(element);
	}

	/** ID */
	public String getId()
	{
		return get("ID");
	}

	/** Name */
	public String getName()
	{
		return get("Name");
	}

	/** Type */
	public String getType()
	{
		return get("Type");
	}

	/** NumOfCopiesToKeep */
	public int getNumOfCopiesToKeep()
	{
		return getInt("NumOfCopiesToKeep");
	}

	/** DateType */
	public String getDateType()
	{
		return get("DateType");
	}

	/** Sun */
	public boolean isSun()
	{
		return is("Sun");
	}

	/** Mon */
	public boolean isMon()
	{
		return is("Mon");
	}

	/** Tue */
	public boolean isTue()
	{
		return is("Tue");
	}

	/** Wed */
	public boolean isWed()
	{
		return is("Wed");
	}

	/** Thu */
	public boolean isThu()
	{
		return is("Thu");
	}

	/** Fri */
	public boolean isFri()
	{
		return is("Fri");
	}

	/** Sat */
	public boolean isSat()
	{
		return is("Sat");
	}

	/** Day */
	public int getDay()
	{
		return getInt("Day");
	}

	/** Week */
	public int getWeek()
	{
		return getInt("Week");
	}

	/** Month */
	public int getMonth()
	{
		return getInt("Month");
	}

	/** Year */
	public int getYear()
	{
		return getInt("Year");
	}
}
