package com.ixdaria.obs;

import org.w3c.dom.Element;

/**
 * A daily schedule of a backup set, kept as <DailySchedule ID Name Hour Minute Duration BackupType
 * DestNo ExecuteIfDestUnavailable/>.
 */
public class ca extends Schedule
{
	ca(Element element)
	{
		super(element);
	}

	/** the time */
	public wa no()
	{
		return time();
	}

	/** Sets the ID. */
	public void ao(String id)
	{
		set("ID", id);
	}

	/** DestNo, the destination's number */
	public int hk()
	{
		return getInt("DestNo");
	}

	/** ExecuteIfDestUnavailable */
	public boolean or()
	{
		return is("ExecuteIfDestUnavailable");
	}
}
