/*
 * Stand-in for the settings of the hexapixel GanttChart widget, which is not served from
 * any reachable registry. Only the members this source calls or overrides.
 */
package com.hexapixel.widgets.ganttchart;

import com.hexapixel.widgets.generic.ColorCache;

import org.eclipse.swt.graphics.Color;

/**
 * Colours and texts of the chart; subclasses override what they need.
 */
public abstract class AbstractSettings
{
	public AbstractSettings()
	{
	}

	/**
	 * @return the colour at the top of an event bar
	 */
	public Color getDefaultEventColor()
	{
		return ColorCache.getInstance().getColor(181, 202, 237);
	}

	/**
	 * @return the colour the event bar shades to at its bottom
	 */
	public Color getDefaultGradientEventColor()
	{
		return ColorCache.getInstance().getColor(235, 241, 250);
	}

	/**
	 * @return the days shown before a date the chart is set to
	 */
	public int getCalendarStartupDateOffset()
	{
		return -2;
	}

	/**
	 * @return the text beside a bar, where #n# stands for the event name
	 */
	public String getTextDisplayFormat()
	{
		return "#n#"; //$NON-NLS-1$
	}

	/**
	 * @return whether a bar shows its number of days
	 */
	public boolean showNumberOfDaysOnBars()
	{
		return false;
	}
}
