/*
 * Converts between a Double count of days and "days hh:mm:ss" text: format rounds the value to
 * whole seconds and splits it into sign, days and time of day, and toObject reads that text back.
 * validate runs toObject and drops the result, so text that cannot be read fails with the same
 * AppException.
 */
package com.hp.ifc.types;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.wf.AppSession;

import java.util.StringTokenizer;

/**
 * Durations (Double values in days, as the differences of OLE dates);
 * shown and entered as "days hh:mm:ss" (the days left out when there are
 * none); a plain number is taken as days.
 */
public class AppDuration extends AppAbstractDataType
{
	private static final int SECONDS_PER_DAY = 86400;

	protected AppDuration()
	{
	}

	public int getMaxLength()
	{
		return 0;
	}

	public int getPrimitiveType()
	{
		return 0;
	}

	public int getSystemType()
	{
		return 372965384;
	}

	public Class getJavaType()
	{
		return Double.class;
	}

	public String format(AppSession session, Object value, int displayFormat)
	{
		if (!(value instanceof Number))
			return toString(value);
		// Rounding to whole seconds drops fractions under half a second; 1.5 days gives 129600
		// seconds, shown "1 12:00:00".
		long seconds = Math.round(((Number) value).doubleValue() * SECONDS_PER_DAY);
		StringBuffer text = new StringBuffer();
		// The sign is written once, so the division and remainders below work on a non-negative
		// count; -0.25 gives "-06:00:00".
		if (seconds < 0)
		{
			text.append('-');
			seconds = -seconds;
		}
		long days = seconds / SECONDS_PER_DAY;
		if (days > 0)
			text.append(days).append(' ');
		seconds %= SECONDS_PER_DAY;
		text.append(twoDigits(seconds / 3600)).append(':').append(twoDigits(seconds / 60 % 60)).append(':').append(twoDigits(seconds % 60));
		return text.toString();
	}

	private static String twoDigits(long value)
	{
		return (value < 10 ? "0" : "") + value; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the value as a Double of days; empty text is null
	 */
	public Object toObject(AppSession session, AppAttributeInfo attribute, Object value)
	{
		// A Double is not converted here; it fails the String test below and is returned as it
		// came.
		if (value instanceof Number && !(value instanceof Double))
			return Double.valueOf(((Number) value).doubleValue());
		if (!(value instanceof String))
			return value;
		String text = ((String) value).trim();
		if (text.length() == 0)
			return null;
		try
		{
			boolean negative = text.startsWith("-"); //$NON-NLS-1$
			if (negative)
				text = text.substring(1).trim();
			// Text without a colon is a plain number of days, so "2.5" gives 2.5.
			if (text.indexOf(':') < 0)
				return Double.valueOf(negative ? -Double.parseDouble(text) : Double.parseDouble(text));
			long days = 0;
			int space = text.indexOf(' ');
			if (space > 0)
			{
				days = Long.parseLong(text.substring(0, space));
				text = text.substring(space + 1).trim();
			}
			StringTokenizer parts = new StringTokenizer(text, ":"); //$NON-NLS-1$
			if (parts.countTokens() > 3)
				throw new NumberFormatException(text);
			// Hours and minutes must both be present; "5:" has one token, so the second nextToken
			// throws. As a trace, "1 02:30" gives 1 + 9000/86400, about 1.104.
			long seconds = Long.parseLong(parts.nextToken().trim()) * 3600 + Long.parseLong(parts.nextToken().trim()) * 60;
			if (parts.hasMoreTokens())
				seconds += Long.parseLong(parts.nextToken().trim());
			double result = days + (double) seconds / SECONDS_PER_DAY;
			return Double.valueOf(negative ? -result : result);
		}
		catch (RuntimeException e)
		{
			// Every RuntimeException from reading the text ends here, including a missing token
			// and a bad number.
			throw new AppException("Not a duration (days hh:mm:ss): " + value); //$NON-NLS-1$
		}
	}

	public void validate(AppSession session, AppAttributeInfo attribute, Object value)
	{
		toObject(session, attribute, value);
	}
}
