/*
 * Stand-in for the drop-down part of the hexapixel CalendarCombo widget, which is not served
 * from any reachable registry: an SWT calendar with Today and None buttons.
 */
package com.hexapixel.widgets.calendarcombo;

import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A click on another day picks it (turning the month or year picks nothing),
 * a double click picks the day shown; Today picks today and None clears the
 * date. The picked date goes to the combo.
 */
class CalendarComposite extends Composite
{
	private final CalendarCombo combo;
	private final DateTime calendar;
	private int year, month, day; // the date shown before the last event

	CalendarComposite(Composite parent, CalendarCombo combo, AbstractSettings settings, Calendar date)
	{
		super(parent, SWT.NONE);
		this.combo = combo;
		setLayout(new GridLayout(2, true));
		calendar = new DateTime(this, SWT.CALENDAR);
		calendar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		calendar.setDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		year = calendar.getYear();
		month = calendar.getMonth();
		day = calendar.getDay();
		Button today = new Button(this, SWT.PUSH);
		today.setText(settings.getTodayText());
		today.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button none = new Button(this, SWT.PUSH);
		none.setText(settings.getNoneText());
		none.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Listener listener = new Listener()
		{
			public void handleEvent(Event e)
			{
				if (e.widget == today)
					pick(Calendar.getInstance());
				else if (e.widget == none)
					pick(null);
				else if (e.type == SWT.DefaultSelection || calendar.getDay() != (calendar.getYear() == year && calendar.getMonth() == month ? day : Math.min(day, getDate().getActualMaximum(Calendar.DAY_OF_MONTH))))
					pick(getDate());
				else
				{
					year = calendar.getYear();
					month = calendar.getMonth();
					day = calendar.getDay();
				}
			}
		};
		calendar.addListener(SWT.Selection, listener);
		calendar.addListener(SWT.DefaultSelection, listener);
		today.addListener(SWT.Selection, listener);
		none.addListener(SWT.Selection, listener);
	}

	private Calendar getDate()
	{
		Calendar date = Calendar.getInstance();
		date.clear();
		date.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
		return date;
	}

	private void pick(Calendar date)
	{
		if (!isDisposed())
			combo.datePicked(date);
	}
}
