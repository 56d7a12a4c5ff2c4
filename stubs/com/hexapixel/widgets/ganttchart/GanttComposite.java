/*
 * Stand-in for the drawing canvas of the hexapixel GanttChart widget, which is not served
 * from any reachable registry: one bar per event, arrows for the connections. Only the
 * members this source calls.
 */
package com.hexapixel.widgets.ganttchart;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Days run left to right from the chart's date, one column each, under a
 * header of months and day numbers; the events take one row each, in the order
 * they were added. The scroll bars move through the days and the rows.
 */
public class GanttComposite extends Canvas
{
	private static final int PAD_DAYS = 7; // days scrollable beyond the events
	private final AbstractSettings settings;
	final List<GanttEvent> events = new ArrayList<GanttEvent>();
	final List<GanttEvent[]> connections = new ArrayList<GanttEvent[]>();
	final List<GanttEventListenerAdapter> listeners = new ArrayList<GanttEventListenerAdapter>();
	private long firstDay = LocalDate.now().toEpochDay(); // the leftmost day shown
	private long rangeStart; // the day at scroll position 0
	private int top; // rows scrolled out at the top, in pixels

	GanttComposite(Composite parent, AbstractSettings settings)
	{
		super(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.DOUBLE_BUFFERED);
		this.settings = settings;
		Listener listener = new Listener()
		{
			public void handleEvent(Event e)
			{
				if (e.type == SWT.Paint)
					paint(e.gc);
				else
				{
					if (e.widget == getHorizontalBar())
						firstDay = rangeStart + getHorizontalBar().getSelection();
					else if (e.widget == getVerticalBar())
						top = getVerticalBar().getSelection();
					redraw();
				}
			}
		};
		addListener(SWT.Paint, listener);
		addListener(SWT.Resize, listener);
		getHorizontalBar().addListener(SWT.Selection, listener);
		getVerticalBar().addListener(SWT.Selection, listener);
		addMouseListener(new MouseAdapter()
		{
			public void mouseDown(MouseEvent e)
			{
				GanttEvent event = getEvent(e.x, e.y);
				if (event != null && e.button == 1)
					for (GanttEventListenerAdapter l : listeners.toArray(new GanttEventListenerAdapter[listeners.size()]))
						l.eventSelected(event, Collections.singletonList(event), e);
			}

			public void mouseDoubleClick(MouseEvent e)
			{
				GanttEvent event = getEvent(e.x, e.y);
				if (event != null)
					for (GanttEventListenerAdapter l : listeners.toArray(new GanttEventListenerAdapter[listeners.size()]))
						l.eventDoubleClicked(event, e);
			}
		});
	}

	/**
	 * Removes all events and connections.
	 */
	public void clearEvents()
	{
		checkWidget();
		events.clear();
		connections.clear();
		redraw();
	}

	/**
	 * Scrolls the chart so that it starts at the date.
	 */
	public void setDate(Calendar date)
	{
		checkWidget();
		firstDay = toDay(date);
		redraw();
	}

	private static long toDay(Calendar date)
	{
		return LocalDate.of(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH)).toEpochDay();
	}

	private int getDayWidth(GC gc)
	{
		return gc.textExtent("00").x + 6; //$NON-NLS-1$
	}

	private int getRowHeight(GC gc)
	{
		return gc.getFontMetrics().getHeight() + 8;
	}

	/**
	 * Sets the bars' bounds and the scroll bars to the events, the date and the size.
	 */
	private void layoutEvents(GC gc)
	{
		Rectangle area = getClientArea();
		int dayWidth = getDayWidth(gc);
		int rowHeight = getRowHeight(gc);
		int header = 2 * rowHeight;
		long lastDay = firstDay;
		rangeStart = firstDay;
		for (int i = 0; i < events.size(); i++)
		{
			GanttEvent event = events.get(i);
			long start = toDay(event.getStartDate());
			long end = Math.max(start, toDay(event.endDate));
			rangeStart = Math.min(rangeStart, start - PAD_DAYS);
			lastDay = Math.max(lastDay, end + PAD_DAYS);
			event.bounds = new Rectangle((int) (start - firstDay) * dayWidth, header + (i * rowHeight) + 3 - top, (int) (end - start + 1) * dayWidth, rowHeight - 6);
		}
		int days = Math.max(1, area.width / dayWidth);
		getHorizontalBar().setValues((int) (firstDay - rangeStart), 0, (int) Math.max(lastDay - rangeStart, firstDay - rangeStart + days), days, 1, days);
		int height = Math.max(1, area.height - header);
		getVerticalBar().setValues(top, 0, Math.max(events.size() * rowHeight, height), height, rowHeight, height);
	}

	private GanttEvent getEvent(int x, int y)
	{
		for (GanttEvent event : events)
			if (event.bounds.contains(x, y))
				return event;
		return null;
	}

	private void paint(GC gc)
	{
		layoutEvents(gc);
		Rectangle area = getClientArea();
		int dayWidth = getDayWidth(gc);
		int rowHeight = getRowHeight(gc);
		int header = 2 * rowHeight;
		Color shadow = getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
		Color foreground = getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		gc.fillRectangle(area);

		// the days: weekends shaded, today marked; the header with months and day numbers
		SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy"); //$NON-NLS-1$
		long today = LocalDate.now().toEpochDay();
		for (int x = 0; x < area.width; x += dayWidth)
		{
			LocalDate day = LocalDate.ofEpochDay(firstDay + (x / dayWidth));
			if (day.getDayOfWeek().getValue() >= 6)
			{
				gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
				gc.fillRectangle(x, header, dayWidth, area.height - header);
			}
			gc.setForeground(foreground);
			String number = String.valueOf(day.getDayOfMonth());
			gc.drawText(number, x + ((dayWidth - gc.textExtent(number).x) / 2), rowHeight + 4, true);
			if (x == 0 || day.getDayOfMonth() == 1)
			{
				Calendar month = Calendar.getInstance();
				month.clear();
				month.set(day.getYear(), day.getMonthValue() - 1, 1);
				gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
				gc.drawText(monthFormat.format(month.getTime()), x + 3, 4, false);
				gc.setForeground(shadow);
				gc.drawLine(x, 0, x, header);
			}
			gc.setForeground(shadow);
			gc.drawLine(x, rowHeight, x, header);
			if (firstDay + (x / dayWidth) == today)
			{
				gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
				gc.drawLine(x + (dayWidth / 2), header, x + (dayWidth / 2), area.height);
			}
		}
		gc.setForeground(shadow);
		gc.drawLine(0, rowHeight, area.width, rowHeight);
		gc.drawLine(0, header - 1, area.width, header - 1);
		gc.setClipping(0, header, area.width, area.height - header);

		// the bars, their text and the connections
		for (GanttEvent event : events)
		{
			Rectangle r = event.bounds;
			gc.setForeground(event.statusColor != null ? event.statusColor : settings.getDefaultEventColor());
			gc.setBackground(event.gradientStatusColor != null ? event.gradientStatusColor : settings.getDefaultGradientEventColor());
			gc.fillGradientRectangle(r.x, r.y, r.width, r.height, true);
			gc.setForeground(shadow);
			gc.drawRectangle(r.x, r.y, r.width - 1, r.height - 1);
			gc.setForeground(foreground);
			gc.drawLine(r.x, r.y + r.height - 2, r.x + ((r.width - 1) * Math.max(0, Math.min(100, event.percentComplete)) / 100), r.y + r.height - 2);
			if (settings.showNumberOfDaysOnBars())
			{
				String days = String.valueOf(r.width / dayWidth);
				Point extent = gc.textExtent(days);
				gc.drawText(days, r.x + ((r.width - extent.x) / 2), r.y + ((r.height - extent.y) / 2), true);
			}
			String text = settings.getTextDisplayFormat().replace("#n#", event.name == null ? "" : event.name); //$NON-NLS-1$ //$NON-NLS-2$
			gc.drawText(text, r.x + r.width + 6, r.y + ((r.height - gc.textExtent(text).y) / 2), true);
		}
		gc.setForeground(foreground);
		gc.setBackground(foreground);
		for (GanttEvent[] connection : connections)
			drawConnection(gc, connection[0].bounds, connection[1].bounds);
		gc.setClipping((Rectangle) null);
	}

	/**
	 * Draws an arrow from the end of one bar to the start of the other.
	 */
	private void drawConnection(GC gc, Rectangle from, Rectangle to)
	{
		int x = from.x + from.width;
		int y = from.y + (from.height / 2);
		int toY = to.y + (to.height / 2);
		int[] line;
		if (to.x >= x + 10)
			line = new int[] {x, y, x + 5, y, x + 5, toY, to.x, toY};
		else
		{
			int between = toY > y ? to.y - 2 : to.y + to.height + 2; // the gap beside the target row
			line = new int[] {x, y, x + 5, y, x + 5, between, to.x - 5, between, to.x - 5, toY, to.x, toY};
		}
		gc.drawPolyline(line);
		gc.fillPolygon(new int[] {to.x, toY, to.x - 5, toY - 4, to.x - 5, toY + 4});
	}
}
