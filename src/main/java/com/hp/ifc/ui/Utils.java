package com.hp.ifc.ui;

/**
 * Small helpers of the console.
 */
public final class Utils
{
	private Utils()
	{
	}

	/**
	 * Compares two objects that may be null.
	 *
	 * @return true if both are null or a equals b
	 */
	public static boolean equals(Object a, Object b)
	{
		return a == null ? b == null : a.equals(b);
	}
}
