/*
 * Stand-in for the event listener adapter of the hexapixel GanttChart widget, which is not
 * served from any reachable registry. Only the members this source overrides.
 */
package com.hexapixel.widgets.ganttchart;

import java.util.List;

import org.eclipse.swt.events.MouseEvent;

/**
 * Told of clicks on the event bars; does nothing until overridden.
 */
public class GanttEventListenerAdapter
{
	public GanttEventListenerAdapter()
	{
	}

	/**
	 * @param event the event clicked
	 * @param selectedEvents all events now selected
	 */
	public void eventSelected(GanttEvent event, List<GanttEvent> selectedEvents, MouseEvent e)
	{
	}

	public void eventDoubleClicked(GanttEvent event, MouseEvent e)
	{
	}
}
