package com.hp.ifc.ui;

/**
 * Modes of a multi-mode data field.
 */
public final class AppMultiModeEnum {
	/** The field edits a value. */
	public static final int NORMAL = 0;

	/** The field enters a search value. */
	public static final int SEARCH = 1;

	private AppMultiModeEnum() {
	}

	/**
	 * Checks a mode value.
	 * 
	 * @param mode
	 *            the value
	 * @return whether it is NORMAL or SEARCH
	 */
	public static boolean valid(int mode) {
		return mode == NORMAL || mode == SEARCH;
	}
}
