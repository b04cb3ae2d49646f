package com.ixdaria.obs;

/**
 * The time of a schedule: hour, minute and duration.
 */
public class wa
{
	private final int hour;
	private final int minute;
	private final int duration;

	wa(int hour, int minute, int duration)
	{
		this.hour = hour;
		this.minute = minute;
		this.duration = duration;
	}

	/** Hour */
	public int nr()
	{
		return hour;
	}

	/** Minute */
	public int ir()
	{
		return minute;
	}

	/** Duration */
	public int br()
	{
		return duration;
	}
}
