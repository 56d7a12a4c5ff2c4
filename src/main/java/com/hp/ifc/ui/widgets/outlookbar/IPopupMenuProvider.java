package com.hp.ifc.ui.widgets.outlookbar;

import org.eclipse.swt.widgets.Menu;

/**
 * Gives the context menus of an {@link OutlookBar}.
 */
public interface IPopupMenuProvider {

	/**
	 * @return the menu of the bar's background
	 */
	Menu getMenu();

	/**
	 * @return the menu of a group, or null
	 */
	Menu getMenu(OutlookBarGroup group);

	/**
	 * @return the menu of an item, or null
	 */
	Menu getMenu(OutlookBarItem item);
}
