package com.hp.ifc.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A page of a property sheet.
 */
public interface IAppPropertyPage {

	/**
	 * A page that names the controls whose changes make the sheet dirty. The
	 * sheet tracks all the controls of the other pages.
	 */
	interface ITrackable {
		Control[] getTrackableControls();
	}

	/**
	 * Creates the controls of the page.
	 * 
	 * @param parent
	 *            the content area of the page
	 */
	void createPage(Composite parent);

	/**
	 * Fills the controls with the current settings.
	 */
	void init();

	/**
	 * Stores the settings of the controls.
	 * 
	 * @return whether the settings were applied
	 */
	boolean apply();

	/**
	 * @return the title of the page
	 */
	String getText();
}
