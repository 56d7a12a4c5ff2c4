package com.hp.ifc.util;

import java.util.LinkedList;

/**
 * First-in first-out queue shared between threads.
 */
public class AppQueue
{
	private final LinkedList items = new LinkedList();

	public synchronized void put(Object item)
	{
		items.addLast(item);
		notifyAll();
	}

	/**
	 * Takes the oldest object, or returns null when the queue is empty.
	 */
	public synchronized Object get()
	{
		return items.isEmpty() ? null : items.removeFirst();
	}

	/**
	 * Takes the oldest object, waiting until there is one.
	 */
	public synchronized Object waitObject() throws InterruptedException
	{
		while (items.isEmpty())
			wait();
		return items.removeFirst();
	}

	public synchronized boolean isEmpty()
	{
		return items.isEmpty();
	}

	public synchronized int getSize()
	{
		return items.size();
	}
}
