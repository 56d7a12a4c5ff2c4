package com.hp.ifc.util;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Growable, synchronized list of objects.
 */
public class AppList implements Serializable, Cloneable
{
	static final long serialVersionUID = 3307224553313563653L;

	private Vector items;

	public AppList()
	{
		items = new Vector();
	}

	public AppList(int initialCapacity)
	{
		items = new Vector(initialCapacity);
	}

	public AppList(Object[] initialItems)
	{
		// A null array throws NullPointerException.
		this(initialItems.length);
		addItems(initialItems);
	}

	public void addItem(Object item)
	{
		items.addElement(item);
	}

	public void addItems(Object[] newItems)
	{
		for (int i = 0; i < newItems.length; i++)
			items.addElement(newItems[i]);
	}

	public void addItems(AppList list)
	{
		items.addAll(list.items);
	}

	public Object getItem(int index)
	{
		return items.elementAt(index);
	}

	public int getSize()
	{
		return items.size();
	}

	public boolean isEmpty()
	{
		return items.isEmpty();
	}

	public boolean containsItem(Object item)
	{
		return items.contains(item);
	}

	/**
	 * Returns the index of the first equal item, or -1.
	 */
	public int findIndex(Object item)
	{
		return items.indexOf(item);
	}

	public void removeItem(Object item)
	{
		items.removeElement(item);
	}

	/**
	 * Returns the items in an array of the given component type.
	 */
	public void removeAllItems()
	{
		items.removeAllElements();
	}

	/**
	 * Adds the item at the end of the list, used as a queue.
	 */
	public void enqueueItem(Object item)
	{
		items.addElement(item);
	}

	/**
	 * Removes the first item of the list, used as a queue.
	 * @return the item, or null if the list is empty
	 */
	public Object dequeueItem()
	{
		// The check and the removal hold the Vector's lock together, so two concurrent dequeues
		// cannot take the same item or find the list emptied in between.
		synchronized (items)
		{
			if (items.isEmpty())
				return null;
			Object item = items.firstElement();
			items.removeElementAt(0);
			return item;
		}
	}

	public Object[] getAllItems(Class type)
	{
		synchronized (items)
		{
			// The size and the copy are taken under one lock so the array length matches. type
			// must be a reference type, or the cast to Object[] fails.
			Object[] result = (Object[]) Array.newInstance(type, items.size());
			items.copyInto(result);
			return result;
		}
	}

	/**
	 * Enumerates a snapshot of the items, so the list may change meanwhile.
	 */
	public Enumeration getItemEnumerator()
	{
		// Enumerating a copy means later adds and removes do not disturb the enumeration.
		return ((Vector) items.clone()).elements();
	}

	public Object clone()
	{
		try
		{
			AppList copy = (AppList) super.clone();
			// The copy gets its own Vector, so adding or removing does not affect this list; the
			// items themselves are shared.
			copy.items = (Vector) items.clone();
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
	}
}
