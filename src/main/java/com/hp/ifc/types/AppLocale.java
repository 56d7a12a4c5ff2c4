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
	 * The locale of a language of the repository.
	 * @param lcid the Windows locale id of the language, e.g. 1033 (English, United States)
	 */
	public AppLocale(int lcid)
	{
		this(toJavaLocale(lcid));
	}

	private static Locale toJavaLocale(int lcid)
	{
		switch (lcid)
		{
			case 1028: return Locale.TAIWAN;
			case 1031: return Locale.GERMANY;
			case 1033: return Locale.US;
			case 1036: return Locale.FRANCE;
			case 1040: return Locale.ITALY;
			case 1041: return Locale.JAPAN;
			case 1042: return Locale.KOREA;
			case 1043: return new Locale("nl", "NL"); //$NON-NLS-1$ //$NON-NLS-2$
			case 1046: return new Locale("pt", "BR"); //$NON-NLS-1$ //$NON-NLS-2$
			case 2052: return Locale.CHINA;
			case 2057: return Locale.UK;
			case 3082: return new Locale("es", "ES"); //$NON-NLS-1$ //$NON-NLS-2$
			default: return Locale.getDefault();
		}
	}

	/**
	 * @return the Java locale
	 */
	public Locale getJavaLocale()
	{
		return locale;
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
