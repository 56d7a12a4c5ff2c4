package com.hp.ifc.util.marshal;

/**
 * Aggregate functions applied to the attribute of a criterium or a query
 * column: 1 count, 2 sum, 3 average, 4 minimum, 5 maximum.
 */
public final class AppAggregateFunctionsEnum
{
	private static final String[] NAMES = { null, "COUNT", "SUM", "AVG", "MIN", "MAX" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private AppAggregateFunctionsEnum()
	{
	}

	/**
	 * @return the name of the function, "Unknown" for an unknown function.
	 */
	public static String toString(int function)
	{
		if (function < 1 || function >= NAMES.length)
			return "Unknown"; //$NON-NLS-1$
		return NAMES[function];
	}
}
