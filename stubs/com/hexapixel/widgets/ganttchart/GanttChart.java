/*
 * Stand-in for the hexapixel GanttChart widget, which is not served from any reachable
 * registry: a chart of events as bars over the days, with connections between them.
 * Only the members this source calls.
 */
package com.hexapixel.widgets.ganttchart;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Holds the GanttComposite that draws the events.
 */
public class GanttChart extends Composite
{
	private final GanttComposite ganttComposite;

	public GanttChart(Composite parent, int style, AbstractSettings settings)
	{
		super(parent, style);
		setLayout(new FillLayout());
		ganttComposite = new GanttComposite(this, settings);
	}

	public GanttComposite getGanttComposite()
	{
		checkWidget();
		return ganttComposite;
	}

	public void addEvent(GanttEvent event)
	{
		checkWidget();
		ganttComposite.events.add(event);
		ganttComposite.redraw();
	}

	/**
	 * Draws an arrow from the end of one event to the start of the other.
	 */
	public void addConnection(GanttEvent from, GanttEvent to)
	{
		checkWidget();
		ganttComposite.connections.add(new GanttEvent[] {from, to});
		ganttComposite.redraw();
	}

	public void addGanttEventListener(GanttEventListenerAdapter listener)
	{
		checkWidget();
		ganttComposite.listeners.add(listener);
	}

	public void redraw()
	{
		super.redraw();
		ganttComposite.redraw();
	}
}
