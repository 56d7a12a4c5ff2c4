/*
 * Thread pool whose core and maximum sizes are both maxThreads, so it grows to that count and
 * further tasks wait in an unbounded queue. Idle threads end after sixty seconds, the ones
 * prestarted for minThreads included. Each thread is a daemon named by owner and a counter.
 */
package com.hp.ifc.util;

import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Pool of daemon worker threads, configured by the properties "owner"
 * (thread name), "minThreads" (threads started at once) and "maxThreads".
 * Work beyond maxThreads waits in a queue.
 */
public class AppThreadPool extends ThreadPoolExecutor
{
	private final String owner;
	private final int minThreads;

	public AppThreadPool(Properties definition)
	{
		// Core equals maximum because ThreadPoolExecutor never grows past its core size while an
		// unbounded queue accepts work.
		super(intProperty(definition, "maxThreads", 4), intProperty(definition, "maxThreads", 4),
			60, TimeUnit.SECONDS, new LinkedBlockingQueue(), newThreadFactory(definition.getProperty("owner", "Thread pool")));
		this.owner = definition.getProperty("owner", "Thread pool");
		// Capped at the maximum: minThreads 6 with maxThreads 4 starts 4 threads.
		this.minThreads = Math.min(intProperty(definition, "minThreads", 1), getMaximumPoolSize());
		allowCoreThreadTimeOut(true);
		for (int i = 0; i < minThreads; i++)
			prestartCoreThread();
	}

	private static int intProperty(Properties definition, String name, int defaultValue)
	{
		String value = definition.getProperty(name);
		// Values below one become one; a non-numeric value throws NumberFormatException.
		return (value == null) ? defaultValue : Math.max(1, Integer.parseInt(value.trim()));
	}

	private static ThreadFactory newThreadFactory(final String owner)
	{
		return new ThreadFactory()
		{
			private int count;

			public synchronized Thread newThread(Runnable runnable)
			{
				Thread thread = new Thread(runnable, owner + " " + (++count));
				thread.setDaemon(true);
				return thread;
			}
		};
	}

	/**
	 * Returns the number of tasks waiting for a free thread.
	 */
	public int getPendingQueueSize()
	{
		return getQueue().size();
	}

	public String getStats()
	{
		return owner + " thread pool: " + getPoolSize() + " threads (" + minThreads + " to "
			+ getMaximumPoolSize() + "), " + getActiveCount() + " active, " + getPendingQueueSize()
			+ " waiting, " + getCompletedTaskCount() + " completed";
	}
}
