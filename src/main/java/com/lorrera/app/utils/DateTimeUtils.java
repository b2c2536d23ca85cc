/*
 * Converts between ISO-8601 strings, Date, joda DateTime and epoch millis, and formats them as
 * patterned, relative or time-of-day text. Parsing goes through parseIsoDate, which substitutes
 * the current time on failure, so formatDate and toUtcMillis never get a null date.
 */
package com.lorrera.app.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.PatternSyntaxException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class DateTimeUtils
{
	public static final String DATE_PATTERN_SHORT = "MMMM dd";
	public static final String DATE_PATTERN_LONG = "MMMM dd, yyyy";
	public static final DateTimeFormatter TIME_FORMATTER = DateTimeFormat.forPattern("h:mm aa");
	public static final DateTimeFormatter DATE_FORMATTER = DateTimeFormat.forPattern("MMM d");

	/**
	 * Returns midnight of the same day in the default time zone.
	 */
	public static Date startOfDay(Date date) throws ParseException
	{
		final Calendar c = new GregorianCalendar();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * True only when the current time lies strictly between midnight of the date's day and
	 * midnight seven days later. For a date at 15:00 on some day, that window runs from 00:00 that
	 * day to 00:00 a week on. Any exception gives false.
	 */
	public static boolean isThisWeek(final Date date)
	{
		try
		{
			final Date start = startOfDay(date);
			// one week in milliseconds
			final Date end = new Date(start.getTime() + 604800000L);
			return System.currentTimeMillis() < startOfDay(end).getTime() &&
					System.currentTimeMillis() > start.getTime();
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	/**
	 * True when the date falls on today's month and day in another year, so today's own date gives
	 * false.
	 */
	public static boolean isSameDayOtherYear(final Date date)
	{
		try
		{
			final Calendar c1 = new GregorianCalendar();
			c1.setTime(date);

			final Calendar today = new GregorianCalendar();
			today.setTime(startOfDay(new Date()));

			return c1.get(Calendar.YEAR) != today.get(Calendar.YEAR) &&
					c1.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
					c1.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH);
		}
		catch (ParseException ignored)
		{
			return false;
		}
	}

	/**
	 * A failed parse gives the current time rather than an exception. The output uses the
	 * application locale and the given zone, or the device zone when timeZone is null.
	 */
	public static String formatDate(String dateStr, String outputPattern,
			@Nullable TimeZone timeZone)
	{
		SimpleDateFormat outputFormat;
		String formattedDate;
		try
		{
			final Date date = parseIsoDate(dateStr);
			outputFormat = new SimpleDateFormat(outputPattern, HelpfulApplication.getLocale());
			outputFormat.setTimeZone(timeZone == null ? TimeZone.getDefault() : timeZone);
			formattedDate = outputFormat.format(date);
		}
		catch (NullPointerException ex)
		{
			Logger.warn("Failed to parse date: {}", dateStr, ex);
			formattedDate = "";
		}
		return formattedDate;
	}

	/**
	 * shiftToZone subtracts the zone's offset at that instant; for UTC that offset is zero, so
	 * this returns the parsed epoch millis unchanged.
	 */
	public static long toUtcMillis(@NonNull String isoDate){
		return shiftToZone(parseIsoDate(isoDate).getTime(), "UTC").getTime();
	}

	public static DateTime toDefaultZone(@NonNull DateTime dateTime)
	{
		return dateTime.withZone(DateTime.now().getZone());
	}

	/**
	 * Times under a minute old, or in the future, read as just now. Others from the same day and
	 * year show as lower-case time of day, and older ones as month and day.
	 */
	public static String formatRelativeDate(@NonNull DateTime dateTime){
		final DateTime now = DateTime.now();
		dateTime = toDefaultZone(dateTime);

		if (dateTime.plusMinutes(1).isAfter(now)){
			return "Just now";
		}
		if (dateTime.getDayOfYear() == now.getDayOfYear() && dateTime.getYear() == now.getYear())
			return TIME_FORMATTER.print(dateTime).toLowerCase();

		return StringUtils.capitalize(DATE_FORMATTER.print(dateTime).toLowerCase());
	}

	/**
	 * Under a minute gives "just now". Otherwise the platform's abbreviated span is shortened by
	 * replacing " min." with "m", " hr." with "h" and " days" with "d", so "5 min. ago" becomes
	 * "5m ago".
	 */
	public static String formatRelativeTime(long unixTime){
		if (System.currentTimeMillis() - unixTime < DateUtils.MINUTE_IN_MILLIS){
			return "just now";
		}
		return String.valueOf(DateUtils.getRelativeTimeSpanString(unixTime,
				System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
				DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE))
				.replaceAll(" min\\.", "m")
				.replaceAll(" hr\\.", "h")
				.replaceAll(" days", "d");
	}

	private static Date shiftToZone(long epochMillis, String zoneId)
	{
		long parsedInUtc = epochMillis;
		TimeZone inputTimeZone = TimeZone.getTimeZone(zoneId);

		long offset = inputTimeZone.getOffset(epochMillis);

		long actualMillis = parsedInUtc - offset;

		return new Date(actualMillis);
	}

	/**
	 * Null or unparseable input is logged and replaced by the current time, so the result is never
	 * null.
	 */
	public static Date parseIsoDate(@Nullable String isoDate)
	{
		java.util.Date utilDate = null;
		try
		{
			if (isoDate != null)
			{
				utilDate = ISODateTimeFormat.dateTimeParser().
						parseDateTime(isoDate).toDate();
			}
		}
		catch (NullPointerException | IllegalArgumentException e)
		{
			Logger.warn("Failed to parse date: {}", isoDate, e);
		}
		if (utilDate == null)
		{
			Logger.trace("Returning current date because failed to parse `{}` as date",
					isoDate);
			utilDate = new Date();
		}
		return utilDate;
	}

	/**
	 * Reads only the yyyy-MM-dd part before any T and builds local midnight of that day, ignoring
	 * the time and zone. An input like yyyy-MM-ddT22:00:00Z gives 00:00 of that day locally; the
	 * month is shifted to Calendar's zero-based form.
	 */
	public static Date parseDateOnly(String date)
	{
		Date expiry;
		try
		{
			String year = date.split("T")[0];
			String[] parts = year.split("-");
			int _year = Integer.parseInt(parts[0]);
			int month = Integer.parseInt(parts[1]) - 1;
			int day = Integer.parseInt(parts[2]);

			expiry = new GregorianCalendar(_year, month, day, 0, 0, 0).getTime();
		}
		catch (NullPointerException | PatternSyntaxException e)
		{
			e.printStackTrace();
			expiry = new Date(); //Default to today (if we can't parse this its likely null). This will avoid crashing.
		}
		return expiry;
	}

	/**
	 * Takes a zero-based month, as Calendar uses, and zero-pads day and month, so month 2 and day
	 * 5 give "-03-05T00:00:00Z" after the year, which is midnight UTC.
	 */
	public static String formatIsoDate(int year, int monthOfYear, int dayOfMonth)
	{
		// month is zero-based
		monthOfYear = monthOfYear + 1;
		String day =
				(dayOfMonth < 10 ? "0" : "") + Integer.toString(dayOfMonth);
		String month =
				(monthOfYear < 10 ? "0" : "") + Integer.toString(monthOfYear);
		return String.format("%s-%s-%sT00:00:00Z", year, month, day);
	}

	public static String formatDateLocalized(Date date, String pattern)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
		return sdf.format(date);
	}

}
