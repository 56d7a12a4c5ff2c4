package com.hp.ifc.ui;

import org.eclipse.swt.widgets.Listener;

/**
 * A console window (dialog or data form).
 */
public interface IAppWindow
{
	/**
	 * Opens the window.
	 *
	 * @return the return code of the window
	 */
	public int show();

	/**
	 * Closes the window.
	 *
	 * @return true if the window was closed
	 */
	public boolean close();

	/**
	 * @return true if the window is open and visible
	 */
	public boolean getVisible();

	/**
	 * @return false while the window refuses to close
	 */
	public boolean getAllowClosing();

	/**
	 * Adds a listener called when the window closes.
	 */
	public void addOnClosing(Listener listener);

	public void removeOnClosing(Listener listener);
}
