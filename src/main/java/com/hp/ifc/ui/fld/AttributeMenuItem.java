package com.hp.ifc.ui.fld;

import com.hp.ifc.types.AppOID;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A menu item standing for an attribute: the item carries the id of the
 * attribute as its data.
 */
public class AttributeMenuItem {

	private final MenuItem menuItem;

	/**
	 * An item without attribute or text (the "no attribute" entry).
	 */
	public AttributeMenuItem(Menu parent, int style) {
		menuItem = new MenuItem(parent, style);
	}

	public AttributeMenuItem(Menu parent, int style, AppOID attribute) {
		this(parent, style);
		setAttribute(attribute);
	}

	public AttributeMenuItem(Menu parent, int style, String text) {
		this(parent, style);
		setText(text);
	}

	/**
	 * @return the menu item
	 */
	public MenuItem getMenuItem() {
		return menuItem;
	}

	public void setAttribute(AppOID attribute) {
		menuItem.setData(attribute);
	}

	public void setText(String text) {
		menuItem.setText(text);
	}

	public void setMenu(Menu menu) {
		menuItem.setMenu(menu);
	}

	public void addSelectionListener(SelectionListener listener) {
		menuItem.addSelectionListener(listener);
	}
}
