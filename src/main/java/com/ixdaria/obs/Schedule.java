package com.ixdaria.obs;

import org.w3c.dom.Element;

/**
 * A schedule of a backup set (DailySchedule, WeeklySchedule, MonthlySchedule, CustomSchedule): ID, Name, BackupType and its time, the attributes
 * Hour, Minute and Duration.
 */
abstract class Schedule extends ProfileElement
{
	Schedule(Element element)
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

	/** BackupType */
	public String getBackupType()
	{
		return get("BackupType");
	}

	ScheduleTime time()
	{
		return new ScheduleTime(getInt("Hour"), getInt("Minute"), getInt("Duration"));
	}
}
