package com.ixdaria.afc.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil
{
	/** The zone as its offset and id, e.g. "GMT+08:00 (Asia/Hong_Kong)". */
	public static String getTimeZoneLabel(TimeZone timeZone)
	{
		int minutes = timeZone.getRawOffset() / 60000;
		return String.format("GMT%s%02d:%02d (%s)", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60, timeZone.getID());
	}

	/** The date in the given SimpleDateFormat pattern. */
	public static String DateToString(Date date, String pattern)
	{
		return new SimpleDateFormat(pattern).format(date);
	}
}
