/*
 * Stand-in for the listener of the hexapixel CalendarCombo widget, which is not served from
 * any reachable registry. Only the members this source implements.
 */
package com.hexapixel.widgets.calendarcombo;

import java.util.Calendar;

/**
 * Told when a date is picked in the drop-down calendar and when it closes.
 */
public interface ICalendarListener
{
	/**
	 * @param calendar the picked date, null when the date was cleared
	 */
	void dateChanged(Calendar calendar);

	void popupClosed();
}
