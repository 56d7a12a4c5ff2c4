/*
 * Stand-in for the settings of the hexapixel CalendarCombo widget, which is not served from
 * any reachable registry. Only the members this source calls or overrides.
 */
package com.hexapixel.widgets.calendarcombo;

/**
 * Date format, button texts and the measures of the drop-down calendar;
 * subclasses override what they need.
 */
public abstract class AbstractSettings
{
	public AbstractSettings()
	{
	}

	/**
	 * @return the SimpleDateFormat pattern of the date text
	 */
	public String getDateFormat()
	{
		return "MM/dd/yyyy"; //$NON-NLS-1$
	}

	public String getTodayText()
	{
		return "Today"; //$NON-NLS-1$
	}

	public String getNoneText()
	{
		return "None"; //$NON-NLS-1$
	}

	/**
	 * @return the space above the month header, in pixels
	 */
	public int getHeaderTopMargin()
	{
		return 2;
	}

	/**
	 * @return the space between two date boxes, in pixels
	 */
	public int getBoxSpacer()
	{
		return 1;
	}

	public int getDatesLeftMargin()
	{
		return 5;
	}

	public int getDatesRightMargin()
	{
		return 5;
	}
}
