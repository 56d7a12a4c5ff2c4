package com.hp.ifc.ui;

/**
 * Thrown when a property is set to a value that its enumeration does not
 * hold.
 */
public class InvalidEnumException extends IllegalArgumentException {
	private static final long serialVersionUID = 1L;

	/**
	 * @param property
	 *            the name of the property
	 * @param value
	 *            the invalid value
	 * @param enumClass
	 *            the class holding the valid values
	 */
	public InvalidEnumException(String property, int value, Class<?> enumClass) {
		super("Invalid " + property + " " + value + " (" //$NON-NLS-1$ //$NON-NLS-2$
				+ enumClass.getName() + ")"); //$NON-NLS-1$
	}
}
