/*
 * Stand-in for the hexapixel CalendarCombo widget, which is not served from any reachable
 * registry: a combo holding the date text, with a drop-down calendar that sets the date.
 * Only the members this source calls.
 */
package com.hexapixel.widgets.calendarcombo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * The date text is typed in the combo or picked from the calendar, which drops
 * down on a mouse click in the combo or on its arrow, Alt+Down or F4, and closes on a pick,
 * Escape, a click elsewhere or when the combo loses the focus. A pick writes
 * the date in the settings' format and tells the calendar listeners.
 */
public class CalendarCombo extends Composite
{
	private final Combo combo;
	private final AbstractSettings settings;
	private final AbstractColorManager colorManager;
	private final List<ICalendarListener> listeners = new ArrayList<ICalendarListener>();
	private Shell popup;
	private final Listener outside = new Listener()
	{
		public void handleEvent(Event e)
		{
			if (e.widget != combo && !(e.widget instanceof Control && ((Control) e.widget).getShell() == popup))
				closePopup();
		}
	};

	public CalendarCombo(Composite parent, int style, AbstractSettings settings, AbstractColorManager colorManager)
	{
		super(parent, SWT.NONE);
		this.settings = settings;
		this.colorManager = colorManager;
		setLayout(new FillLayout());
		combo = new Combo(this, style);
		combo.add(""); // GTK greys out the arrow of a combo with no items: with one, a click on it comes as a mouse down //$NON-NLS-1$
		Listener listener = new Listener()
		{
			public void handleEvent(Event e)
			{
				switch (e.type)
				{
					case SWT.MouseDown:
						combo.setListVisible(false); // the arrow drops the calendar, not the list
						if (popup == null)
							openPopup();
						else
							closePopup();
						break;
					case SWT.KeyDown:
						if (e.keyCode == SWT.F4 || (e.keyCode == SWT.ARROW_DOWN && (e.stateMask & SWT.ALT) != 0))
							openPopup();
						else if (e.keyCode == SWT.ESC)
							closePopup();
						if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN)
							e.doit = false; // the list's item is no date to step to
						break;
					case SWT.FocusOut:
						getDisplay().asyncExec(new Runnable()
						{
							public void run()
							{
								if (isDisposed())
									return;
								Control focus = getDisplay().getFocusControl();
								if (focus == null || (focus != combo && focus.getShell() != popup))
									closePopup();
							}
						});
						break;
					case SWT.Dispose:
						closePopup();
						break;
				}
			}
		};
		combo.addListener(SWT.MouseDown, listener);
		combo.addListener(SWT.KeyDown, listener);
		combo.addListener(SWT.FocusOut, listener);
		addListener(SWT.Dispose, listener);
	}

	/**
	 * @return the combo holding the date text
	 */
	public Combo getCombo()
	{
		checkWidget();
		return combo;
	}

	public void setText(String text)
	{
		checkWidget();
		combo.setText(text);
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		combo.setEnabled(enabled);
		if (!enabled)
			closePopup();
	}

	public void addCalendarListener(ICalendarListener listener)
	{
		checkWidget();
		listeners.add(listener);
	}

	private void openPopup()
	{
		if (popup != null || !isEnabled())
			return;
		Calendar date = Calendar.getInstance();
		try
		{
			date.setTime(new SimpleDateFormat(settings.getDateFormat()).parse(combo.getText()));
		}
		catch (ParseException e)
		{
			// an empty or unreadable text opens on today
		}
		popup = new Shell(getShell(), SWT.ON_TOP | SWT.NO_TRIM);
		GridLayout layout = new GridLayout();
		layout.marginWidth = layout.marginHeight = 1;
		popup.setLayout(layout);
		popup.setBackground(colorManager.getBorderColor(getDisplay()));
		new CalendarComposite(popup, this, settings, date);
		popup.pack();
		popup.setLocation(combo.toDisplay(0, combo.getSize().y));
		popup.setVisible(true);
		getDisplay().addFilter(SWT.MouseDown, outside);
	}

	private void closePopup()
	{
		if (popup == null)
			return;
		getDisplay().removeFilter(SWT.MouseDown, outside);
		popup.dispose();
		popup = null;
		for (ICalendarListener listener : listeners.toArray(new ICalendarListener[listeners.size()]))
			listener.popupClosed();
	}

	/**
	 * Writes the picked date (null: none) in the combo, closes the calendar and tells the listeners.
	 */
	void datePicked(Calendar date)
	{
		combo.setText(date == null ? "" : new SimpleDateFormat(settings.getDateFormat()).format(date.getTime())); //$NON-NLS-1$
		closePopup();
		for (ICalendarListener listener : listeners.toArray(new ICalendarListener[listeners.size()]))
			listener.dateChanged(date);
	}
}
