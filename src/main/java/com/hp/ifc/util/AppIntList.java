package com.hp.ifc.util;

/**
 * Growable list of ints.
 */
public class AppIntList
{
	private int[] items;
	private int size;
	private int increment;

	/**
	 * @param capacity the initial capacity
	 * @param increment the number of places added when the list is full
	 */
	public AppIntList(int capacity, int increment)
	{
		items = new int[Math.max(capacity, 1)];
		this.increment = Math.max(increment, 1);
	}

	public AppIntList(int[] values)
	{
		this(values.length, 1);
		System.arraycopy(values, 0, items, 0, values.length);
		size = values.length;
	}

	public void add(int value)
	{
		if (size == items.length)
		{
			int[] larger = new int[size + increment];
			System.arraycopy(items, 0, larger, 0, size);
			items = larger;
		}
		items[size++] = value;
	}

	public boolean contains(int value)
	{
		for (int i = 0; i < size; i++)
			if (items[i] == value)
				return true;
		return false;
	}

	public int[] toIntArray()
	{
		int[] result = new int[size];
		System.arraycopy(items, 0, result, 0, size);
		return result;
	}
}
