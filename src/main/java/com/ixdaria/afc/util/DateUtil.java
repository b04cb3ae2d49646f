package com.ixdaria.afc.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import lombok.SneakyThrows;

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

	/** The zone of a label as getTimeZoneLabel writes it, or of a zone id; an unknown one is GMT. */
	public static TimeZone getTimeZoneFromLabel(String label)
	{
		int open = label.lastIndexOf('(');
		int close = label.lastIndexOf(')');
		return TimeZone.getTimeZone(open >= 0 && close > open ? label.substring(open + 1, close) : label.trim());
	}

	/** Whether the year, month (1 to 12) and day make a date of the calendar. */
	public static boolean isValidDate(int year, int month, int day)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setLenient(false);
		calendar.clear();
		calendar.set(year, month - 1, day);
		try
		{
			calendar.getTime();
			return true;
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
	}

	/** The date the text gives in the SimpleDateFormat pattern; a ParseException is thrown undeclared. */
	@SneakyThrows
	public static Date parse(String text, String pattern)
	{
		return new SimpleDateFormat(pattern).parse(text);
	}

	/** The date in the pattern, the locale's names and the zone; "" for none (a running job's end). */
	public static String format(Date date, String pattern, Locale locale, TimeZone timeZone)
	{
		if (date == null)
		{
			return "";
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
		format.setTimeZone(timeZone);
		return format.format(date);
	}
}
