package com.hp.ifc.ui;

/**
 * Orientation of the label of a data field relative to the field.
 */
public final class Orientation {
	/** The label is on the left of the field. */
	public static final int HORIZONTAL = 0;

	/** The label is above the field. */
	public static final int VERTICAL = 1;

	private Orientation() {
	}

	/**
	 * Checks an orientation value.
	 * 
	 * @param orientation
	 *            the value
	 * @return whether it is HORIZONTAL or VERTICAL
	 */
	public static boolean valid(int orientation) {
		return orientation == HORIZONTAL || orientation == VERTICAL;
	}
}
