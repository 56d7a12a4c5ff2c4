package com.hp.ifc.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Shows the wait cursor on a control (a shell, a view, a field) while a long
 * operation runs. Calls nest: the control gets its own cursor back with the
 * last closeWaitCursor.
 */
public final class AppCursor
{
	private static final String WAIT_COUNT = "AppCursor.waitCount"; //$NON-NLS-1$

	private AppCursor()
	{
	}

	/**
	 * Shows the wait cursor on the control.
	 */
	public static void openWaitCursor(Control control)
	{
		if (control == null || control.isDisposed())
			return;
		Integer count = (Integer) control.getData(WAIT_COUNT);
		if (count == null)
			control.setCursor(control.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
		control.setData(WAIT_COUNT, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
	}

	/**
	 * Ends one openWaitCursor on the control.
	 */
	public static void closeWaitCursor(Control control)
	{
		if (control == null || control.isDisposed())
			return;
		Integer count = (Integer) control.getData(WAIT_COUNT);
		if (count == null || count.intValue() <= 1)
		{
			control.setData(WAIT_COUNT, null);
			control.setCursor(null);
		}
		else
			control.setData(WAIT_COUNT, Integer.valueOf(count.intValue() - 1));
	}

	/**
	 * @param type an SWT cursor constant (SWT.CURSOR_...)
	 * @return the system cursor of the type
	 */
	public static org.eclipse.swt.graphics.Cursor getCursor(int type)
	{
		return Display.getCurrent().getSystemCursor(type);
	}
}
