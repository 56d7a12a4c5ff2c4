/*
 * Checks whether a long is one of the two sort orders: ascending (0) or descending (1).
 */
package com.hp.ifc.rep.ext.extr;

/**
 * Sort orders.
 */
public final class AppSortOrderEnum
{
	private static final long ASCENDING = 0L;
	private static final long DESCENDING = 1L;

	private AppSortOrderEnum()
	{
	}

	public static boolean valid(long sortOrder)
	{
		return sortOrder == ASCENDING || sortOrder == DESCENDING;
	}
}
