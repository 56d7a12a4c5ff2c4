package com.hp.ifc.util;

/**
 * An order on objects, as used by AppArrays.sort.
 */
public interface IAppComparator
{
	/**
	 * Returns a negative number, zero or a positive number as obj1 is less
	 * than, equal to or greater than obj2.
	 */
	int compare(Object obj1, Object obj2);
}
