package com.hp.ifc.ui;

/**
 * Which items of a data view an operation takes (getItems, openItems,
 * removeItems, openMultipleUpdate): 1 the current item, 2 the selected items
 * (the current one without multi select), 3 all items of the view.
 */
public final class AppSelectionStyleEnum {

	private AppSelectionStyleEnum() {
	}

	/**
	 * Checks a selection style value.
	 * 
	 * @param style
	 *            the value
	 * @return whether it is 1, 2 or 3
	 */
	public static boolean valid(int style) {
		return style >= 1 && style <= 3;
	}
}
