/*
 * Adapts the application's own comparison interfaces to java.util.Comparator so that Arrays.sort
 * can order the arrays; for object arrays that sort is stable, so equal elements keep their order.
 */
package com.hp.ifc.util;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Stable sorting of object arrays.
 */
public final class AppArrays
{
	private AppArrays()
	{
	}

	/**
	 * Sorts the array by the elements' compareTo.
	 */
	public static void sort(IAppComparable[] array)
	{
		Arrays.sort(array, new Comparator()
		{
			public int compare(Object obj1, Object obj2)
			{
				// Each element must be a non-null IAppComparable.
				return ((IAppComparable) obj1).compareTo(obj2);
			}
		});
	}

	public static void sort(Object[] array, final IAppComparator comparator)
	{
		Arrays.sort(array, new Comparator()
		{
			public int compare(Object obj1, Object obj2)
			{
				return comparator.compare(obj1, obj2);
			}
		});
	}
}
