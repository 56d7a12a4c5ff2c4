/*
 * Stand-in for the event of the hexapixel GanttChart widget, which is not served from any
 * reachable registry: one bar of the chart. Only the members this source calls.
 */
package com.hexapixel.widgets.ganttchart;

import java.util.Calendar;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A named span from a start to an end day, with the caller's data.
 */
public class GanttEvent
{
	private final Object data;
	final String name;
	private final Calendar startDate;
	final Calendar endDate;
	final int percentComplete;
	Color statusColor;
	Color gradientStatusColor;
	Rectangle bounds = new Rectangle(0, 0, 0, 0);

	/**
	 * @param percentComplete how much of the span is done, 0 to 100
	 */
	public GanttEvent(Object data, String name, Calendar startDate, Calendar endDate, int percentComplete)
	{
		this.data = data;
		this.name = name;
		this.startDate = startDate;
		this.endDate = endDate;
		this.percentComplete = percentComplete;
	}

	public Object getData()
	{
		return data;
	}

	public Calendar getStartDate()
	{
		return startDate;
	}

	/**
	 * @return the bar's bounds in the chart's canvas, as last laid out
	 */
	public Rectangle getBounds()
	{
		return new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	/**
	 * @param color the colour at the top of the bar
	 */
	public void setStatusColor(Color color)
	{
		statusColor = color;
	}

	/**
	 * @param color the colour the bar shades to at its bottom
	 */
	public void setGradientStatusColor(Color color)
	{
		gradientStatusColor = color;
	}
}
