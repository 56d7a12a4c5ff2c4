/*
 * Stand-in for the colour manager of the hexapixel CalendarCombo widget, which is not served
 * from any reachable registry. Only the members this source calls.
 */
package com.hexapixel.widgets.calendarcombo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * The colour theme of the drop-down calendar: theme 1 frames it in the
 * selection colour, the others in the widget shadow colour.
 */
public abstract class AbstractColorManager
{
	private final int theme;

	public AbstractColorManager(int theme)
	{
		this.theme = theme;
	}

	Color getBorderColor(Display display)
	{
		return display.getSystemColor(theme == 1 ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_WIDGET_NORMAL_SHADOW);
	}
}
