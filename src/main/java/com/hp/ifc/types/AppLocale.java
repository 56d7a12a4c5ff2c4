package com.hp.ifc.types;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Locale settings used for parsing and formatting dates.
 */
public class AppLocale
{
	private final Locale locale;

	private AppLocale(Locale locale)
	{
		this.locale = locale;
	}

	/**
	 * Returns the locale of this program (the Java default locale).
	 */
	public static AppLocale getDefault()
	{
		return new AppLocale(Locale.getDefault());
	}

	/**
	 * Returns the name of a week day; day is Calendar.SUNDAY to Calendar.SATURDAY.
	 */
	public String getWeekDay(int day)
	{
		return DateFormatSymbols.getInstance(locale).getWeekdays()[day];
	}

	/**
	 * Returns the short name of a week day; day is Calendar.SUNDAY to Calendar.SATURDAY.
	 */
	public String getShortWeekDay(int day)
	{
		return DateFormatSymbols.getInstance(locale).getShortWeekdays()[day];
	}

	/**
	 * Returns the separator of the locale's short date format, e.g. "/" or ".".
	 */
	public String getDateSeparator()
	{
		DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, locale);
		if (format instanceof SimpleDateFormat)
		{
			String pattern = ((SimpleDateFormat) format).toPattern();
			for (int i = 0; i < pattern.length(); i++)
			{
				char c = pattern.charAt(i);
				if (!Character.isLetter(c) && c != '\'' && !Character.isWhitespace(c))
					return String.valueOf(c);
			}
		}
		return "/";
	}
}
