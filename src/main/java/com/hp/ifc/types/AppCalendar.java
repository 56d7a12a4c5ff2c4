package com.hp.ifc.types;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A date and time of day as wall-clock fields, the way the product stores
 * dates: as a double counting days since 30 December 1899, the fraction
 * being the time of day. Field arithmetic (add*) works on the wall clock and
 * is not affected by daylight saving. The time zone of a calendar is only
 * used to convert it from and to an instant (getTime, setTime).
 */
public class AppCalendar implements Cloneable
{
	public static final TimeZone TZ_UTC = TimeZone.getTimeZone("UTC");

	private static final LocalDateTime BASE = LocalDateTime.of(1899, 12, 30, 0, 0);
	private static final long MILLIS_PER_DAY = 86400000L;
	private static final long MILLIS_TO_1970 = 25569L * MILLIS_PER_DAY;

	// wall-clock milliseconds since BASE
	private long millis;
	private TimeZone zone;

	/**
	 * The current time in the default time zone.
	 */
	public AppCalendar()
	{
		this(TimeZone.getDefault());
	}

	/**
	 * The current time in the given time zone.
	 */
	public AppCalendar(TimeZone zone)
	{
		this.zone = zone;
		setTime(new Date());
	}

	/**
	 * The given instant in the default time zone.
	 */
	public AppCalendar(Date date)
	{
		this.zone = TimeZone.getDefault();
		setTime(date);
	}

	/**
	 * A date value: days since 30 December 1899 plus the fraction of the day.
	 */
	public AppCalendar(double value)
	{
		this.zone = TimeZone.getDefault();
		this.millis = Math.round(value * MILLIS_PER_DAY);
	}

	/**
	 * The given date and time; month 1 is January.
	 */
	public AppCalendar(int year, int month, int day, int hour, int minute, int second)
	{
		this.zone = TimeZone.getDefault();
		setFields(LocalDateTime.of(year, month, day, hour, minute, second));
	}

	/**
	 * Parses a date, or date and time, written in one of the default
	 * locale's formats (or as yyyy-MM-dd[ HH:mm[:ss]]).
	 * @throws IllegalArgumentException if the text is no date
	 */
	public AppCalendar(String text)
	{
		this.zone = TimeZone.getDefault();
		String value = text.trim();
		int[] styles = {DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, DateFormat.FULL};
		for (int d = 0; d < styles.length; d++)
		{
			for (int t = 0; t < styles.length; t++)
				if (parse(value, DateFormat.getDateTimeInstance(styles[d], styles[t])))
					return;
			if (parse(value, DateFormat.getDateInstance(styles[d])))
				return;
		}
		if (parse(value, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
			|| parse(value, new SimpleDateFormat("yyyy-MM-dd HH:mm"))
			|| parse(value, new SimpleDateFormat("yyyy-MM-dd")))
			return;
		throw new IllegalArgumentException("Not a date: " + text);
	}

	/**
	 * Parses the text with the given format, in the format's time zone.
	 * @throws IllegalArgumentException if the text does not match
	 */
	public AppCalendar(String text, SimpleDateFormat format)
	{
		this.zone = format.getTimeZone();
		try
		{
			setTime(format.parse(text));
		}
		catch (ParseException e)
		{
			throw new IllegalArgumentException("Not a date in format " + format.toPattern() + ": " + text);
		}
	}

	private boolean parse(String text, DateFormat format)
	{
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(text, position);
		if (date == null || position.getIndex() != text.length())
			return false;
		setTime(date);
		return true;
	}

	private LocalDateTime getFields()
	{
		return BASE.plus(millis, ChronoUnit.MILLIS);
	}

	private void setFields(LocalDateTime fields)
	{
		millis = ChronoUnit.MILLIS.between(BASE, fields);
	}

	private GregorianCalendar newCalendar()
	{
		GregorianCalendar calendar = new GregorianCalendar(zone);
		calendar.setGregorianChange(new Date(Long.MIN_VALUE));
		return calendar;
	}

	/**
	 * Returns the date value: days since 30 December 1899 plus the fraction of the day.
	 */
	public double toDouble()
	{
		return (double) millis / MILLIS_PER_DAY;
	}

	/**
	 * Returns the wall-clock time since 1 January 1970 in milliseconds, or in
	 * units of 100 nanoseconds (8.64E11 a day) when ticks is true.
	 */
	public long toLong(boolean ticks)
	{
		long since1970 = millis - MILLIS_TO_1970;
		return ticks ? since1970 * 10000L : since1970;
	}

	public int getYear()
	{
		return getFields().getYear();
	}

	/**
	 * Returns the month, 1 for January.
	 */
	public int getMonth()
	{
		return getFields().getMonthValue();
	}

	public int getDay()
	{
		return getFields().getDayOfMonth();
	}

	public int getHour()
	{
		return getFields().getHour();
	}

	public int getMinute()
	{
		return getFields().getMinute();
	}

	public int getSecond()
	{
		return getFields().getSecond();
	}

	/**
	 * Returns the milliseconds within the second.
	 */
	public int getMillis()
	{
		return getFields().getNano() / 1000000;
	}

	/**
	 * Returns the day of the week, 1 for Monday to 7 for Sunday.
	 */
	public int getDayOfWeek()
	{
		return getFields().getDayOfWeek().getValue();
	}

	/**
	 * Returns the instant these fields denote in the calendar's time zone.
	 */
	public Date getTime()
	{
		LocalDateTime fields = getFields();
		GregorianCalendar calendar = newCalendar();
		calendar.clear();
		calendar.set(fields.getYear(), fields.getMonthValue() - 1, fields.getDayOfMonth(),
			fields.getHour(), fields.getMinute(), fields.getSecond());
		calendar.set(Calendar.MILLISECOND, fields.getNano() / 1000000);
		return calendar.getTime();
	}

	/**
	 * Sets the fields to the given instant in the calendar's time zone.
	 */
	public void setTime(Date date)
	{
		GregorianCalendar calendar = newCalendar();
		calendar.setTime(date);
		setFields(LocalDateTime.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
			calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
			calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),
			calendar.get(Calendar.MILLISECOND) * 1000000));
	}

	public void addMillis(long count)
	{
		millis += count;
	}

	public void addSeconds(long count)
	{
		millis += count * 1000L;
	}

	public void addMinutes(long count)
	{
		millis += count * 60000L;
	}

	public void addHours(long count)
	{
		millis += count * 3600000L;
	}

	public void addDays(long count)
	{
		millis += count * MILLIS_PER_DAY;
	}

	/**
	 * Adds calendar months; a day past the end of the new month becomes its
	 * last day (31 January plus one month is the end of February).
	 */
	public void addMonths(int count)
	{
		setFields(getFields().plusMonths(count));
	}

	/**
	 * Keeps the date and takes the time of day from the given calendar
	 * (none: midnight).
	 */
	public void setTimeOfDay(AppCalendar time)
	{
		millis = Math.floorDiv(millis, MILLIS_PER_DAY) * MILLIS_PER_DAY
			+ (time == null ? 0 : Math.floorMod(time.millis, MILLIS_PER_DAY));
	}

	/**
	 * Returns a copy holding only the date (midnight).
	 */
	public AppCalendar getDate()
	{
		AppCalendar date = clone();
		date.millis = Math.floorDiv(millis, MILLIS_PER_DAY) * MILLIS_PER_DAY;
		return date;
	}

	/**
	 * Returns a copy holding only the date (midnight of its 24 hours).
	 */
	public AppCalendar get24HDate()
	{
		return getDate();
	}

	/**
	 * Returns a copy moved to the first day of its month, same time of day.
	 */
	public AppCalendar getFirstDayOfThisMonth()
	{
		AppCalendar first = clone();
		first.setFields(getFields().withDayOfMonth(1));
		return first;
	}

	/**
	 * Returns a copy moved to the last day of its month, same time of day.
	 */
	public AppCalendar getLastDayOfThisMonth()
	{
		AppCalendar last = clone();
		LocalDateTime fields = getFields();
		last.setFields(fields.withDayOfMonth(fields.toLocalDate().lengthOfMonth()));
		return last;
	}

	public AppCalendar clone()
	{
		try
		{
			return (AppCalendar) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
	}

	/**
	 * Returns a copy with the same fields whose time zone is UTC.
	 */
	public AppCalendar cloneUTC()
	{
		AppCalendar copy = clone();
		copy.zone = TZ_UTC;
		return copy;
	}
}
