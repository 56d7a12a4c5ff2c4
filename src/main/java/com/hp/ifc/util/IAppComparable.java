package com.hp.ifc.util;

/**
 * An object with a natural order, as sorted by AppArrays.sort.
 */
public interface IAppComparable
{
	/**
	 * Returns a negative number, zero or a positive number as this object is
	 * less than, equal to or greater than the given one.
	 */
	int compareTo(Object obj);
}
