package com.ixdaria.obs;

import org.w3c.dom.Element;

/**
 * A time of a retention setting, kept as <Setting ID Name Type NumOfCopiesToKeep DateType Sun Mon
 * Tue Wed Thu Fri Sat Day Week Month Year/> (days Y/N).
 */
public class qa extends ProfileElement
{
	qa(Element element)
	{
		super(element);
	}

	/** ID */
	public String Gq()
	{
		return get("ID");
	}

	/** Name */
	public String Eq()
	{
		return get("Name");
	}

	/** Type */
	public String Bq()
	{
		return get("Type");
	}

	/** NumOfCopiesToKeep */
	public int Iq()
	{
		return getInt("NumOfCopiesToKeep");
	}

	/** DateType */
	public String Nq()
	{
		return get("DateType");
	}

	/** Sun */
	public boolean mq()
	{
		return is("Sun");
	}

	/** Mon */
	public boolean Dq()
	{
		return is("Mon");
	}

	/** Tue */
	public boolean zq()
	{
		return is("Tue");
	}

	/** Wed */
	public boolean xq()
	{
		return is("Wed");
	}

	/** Thu */
	public boolean uq()
	{
		return is("Thu");
	}

	/** Fri */
	public boolean sq()
	{
		return is("Fri");
	}

	/** Sat */
	public boolean qq()
	{
		return is("Sat");
	}

	/** Day */
	public int jq()
	{
		return getInt("Day");
	}

	/** Week */
	public int gq()
	{
		return getInt("Week");
	}

	/** Month */
	public int eq()
	{
		return getInt("Month");
	}

	/** Year */
	public int bq()
	{
		return getInt("Year");
	}
}
