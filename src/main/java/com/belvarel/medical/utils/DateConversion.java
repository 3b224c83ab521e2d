/*
 * Static helpers that turn date strings, Calendars and Dates into one another, and compute day and
 * month differences between Calendars. Parsing failures fall back to other outcomes instead of
 * throwing: another format, the current time, or the current date. Several methods change the
 * Calendar they are given instead of copying it.
 */
package com.belvarel.medical.utils;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateConversion {

	///Following Code handles calculation of number of days between two dates
	public static long getDateDifference(Calendar startDate, Calendar endDate)
	{
		// Both calendars passed in are changed in place. The quotient is rounded to the nearest
		// whole day, at 86,400,000 ms per day.
		startDate.set(Calendar.HOUR,0);
		startDate.set(Calendar.MINUTE,0);
		startDate.set(Calendar.SECOND,0);
		// HOUR is the 12-hour field, so with AM_PM 0 as well each calendar lands on midnight at
		// the start of its own day.
		startDate.set(Calendar.AM_PM,0);
		startDate.set(Calendar.MILLISECOND,0);

		endDate.set(Calendar.HOUR,0);
		endDate.set(Calendar.MINUTE,0);
		endDate.set(Calendar.SECOND,0);
		endDate.set(Calendar.AM_PM,0);
		endDate.set(Calendar.MILLISECOND,0);

		long milis1 = startDate.getTimeInMillis();
		long milis2 = endDate.getTimeInMillis();

		long diff = milis2 - milis1;

		// Rounding absorbs daylight-saving shifts: two midnights 47 hours apart give 169,200,000 /
		// 86,400,000 ≈ 1.96, which rounds to 2 days.
		long diffDays = Math.round((double) diff / (24 * 60 * 60 * 1000));

		return diffDays;
	}

	public static long getMonthDifference(Calendar startDate, Calendar endDate)
	{
		long monthsBetween = 0;
		// get months between years
		monthsBetween+=(endDate.get(Calendar.YEAR)-startDate.get(Calendar.YEAR))*12;

		// get months between the start and end months
		monthsBetween += endDate.get(Calendar.MONTH)-startDate.get(Calendar.MONTH);

		// The sign is flipped, so a later endDate gives a negative count: start March 2020 and end
		// January 2021 give 12 + (0 − 2) = 10, returned as −10.
		return -monthsBetween;
	}

	public static String getFormattedDateAsString(String strDate, String parseFormat)
	{
		// strDate must be in yyyy-MM-dd form; parseFormat is used only as the output pattern.
		return convertCalendarToString(convertStringToCalendar(strDate, "yyyy-MM-dd"), parseFormat);
	}

	public static Calendar convertStringToCalendar(String strDate, String parseFormat) {
		DateFormat formatter;
		Date date = null;
		if (parseFormat != null) {
			formatter = new SimpleDateFormat(parseFormat, Locale.getDefault());
			try {
				date = (Date) formatter.parse(strDate);
			} catch (Exception e) {
				//just default to "universal" date/time format
				Log.w(LoggingUtils.tagForClass(DateConversion.class), "convertStringToCalendar failed for format specified, trying again in locale format");
			}
		}
		// Reached when no format was given or the given one failed; the platform's default
		// date-time format is tried next.
		if (date == null) {
			try {
				date = (Date) DateFormat.getDateTimeInstance().parse(strDate);
			} catch (ParseException e) {
				//in this case, its a totally bad date format
				Log.e(LoggingUtils.tagForClass(DateConversion.class), "convertStringToCalendar failed in locale format", e);
			}
		}
		// If both parses fail, the calendar keeps the current time, so a bad string silently
		// becomes "now".
		Calendar cal  = Calendar.getInstance();
		if (date != null) {
			cal.setTime(date);
		}
		return cal;
	}

	public static String convertStringToString(String str, String parse, String format) {
		return convertCalendarToString(convertStringToCalendar(str, parse), format);
	}

	public static String convertCalendarToString(Calendar cal, String format) {
		String conversion;
		if(format == null) {
			conversion = DateFormat.getDateTimeInstance().format(cal.getTime());
		}
		else {
			SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());
			conversion = df.format(cal.getTime());
		}

		return conversion;
	}

	public static String convertCalendarToString(Calendar cal) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		return df.format(cal.getTime());
	}

	public static Date stringToDate(String strDate, String parseFormat){
		// Starts as the current time, which is what comes back when parsing fails.
		Date date = new Date();
		DateFormat formatter;
		formatter = new SimpleDateFormat(parseFormat,Locale.getDefault());
		try {
			date = (Date)formatter.parse(strDate);
		} catch (ParseException e) {
			Log.e(LoggingUtils.tagForClass(DateConversion.class), "stringToDate");
		}
		return date;
	}

	public static String calendarToStringWithSlash(Calendar cal) {
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
		return df.format(cal.getTime());
	}

	public static Calendar getPreviousMonth(Calendar cal) {
		// Changes the passed calendar in place; from January (month 0) this sets month −1, which a
		// lenient calendar resolves to December of the year before.
		cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
		return cal;	
	}

	public static Calendar getNextMonth(Calendar cal) {
		cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
		return cal;	
	}

	//yyyy-MM-dd HH:mm:ss
	public static String convertToDBDate(String date){
		// Parses with the Date(String) constructor's rules and formats in the device's default
		// time zone.
		Date preFormatDate = new Date(date);						//Date format
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  //Dynamic Date Formatter
		return formatter.format(preFormatDate); //Get formatted date
	}
}
