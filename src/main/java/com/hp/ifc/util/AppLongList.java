/*
 * Growable list of longs: the array starts at eight places and doubles when full, and every method
 * locks the list.
 */
package com.hp.ifc.util;

/**
 * Growable list of longs.
 */
public class AppLongList
{
	private long[] items = new long[8];
	private int size;

	public synchronized void addItem(long item)
	{
		if (size == items.length)
		{
			long[] larger = new long[size * 2];
			System.arraycopy(items, 0, larger, 0, size);
			items = larger;
		}
		items[size++] = item;
	}

	public synchronized long getItem(int index)
	{
		// Rejects indexes past size that the spare capacity would otherwise accept.
		if (index >= size)
			throw new ArrayIndexOutOfBoundsException(index);
		return items[index];
	}

	public synchronized int getSize()
	{
		return size;
	}
}
