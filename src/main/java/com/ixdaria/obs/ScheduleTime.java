package com.ixdaria.obs;

/**
 * The time of a schedule: hour, minute and duration.
 */
public class ScheduleTime
{
	private final int hour;
	private final int minute;
	private final int duration;

	ScheduleTime(int hour, int minute, int duration)
	{
		this.hour = hour;
		this.minute = minute;
		this.duration = duration;
	}

	/** Hour */
	public int getHour()
	{
		return hour;
	}

	/** Minute */
	public int getMinute()
	{
		return minute;
	}

	/** Duration */
	public int getDuration()
	{
		return duration;
	}
}
