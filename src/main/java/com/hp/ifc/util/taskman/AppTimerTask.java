package com.hp.ifc.util.taskman;

import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppThreadPool;

import java.util.TimerTask;

/**
 * A Runnable scheduled by an AppTimer. When due it runs in the thread pool,
 * or else in a thread of its own in the given thread group.
 */
public class AppTimerTask extends TimerTask
{
	private final Runnable runnable;
	private final AppThreadPool threadPool;
	private final ThreadGroup threadGroup;
	private final boolean daemon;
	private int id;

	// set by AppTimer: the manager to unregister from when done, and whether it repeats
	AppTaskManager manager;
	boolean repeating;

	public AppTimerTask(AppThreadPool threadPool, Runnable runnable)
	{
		this.threadPool = threadPool;
		this.threadGroup = null;
		this.daemon = true;
		this.runnable = runnable;
	}

	public AppTimerTask(ThreadGroup threadGroup, Runnable runnable, boolean daemon)
	{
		this.threadPool = null;
		this.threadGroup = threadGroup;
		this.daemon = daemon;
		this.runnable = runnable;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void run()
	{
		if (!repeating && manager != null)
			manager.remove(id);
		Runnable work = new Runnable()
		{
			public void run()
			{
				try
				{
					runnable.run();
				}
				catch (Throwable t)
				{
					AppLog.log("Task manager", t);
				}
			}
		};
		if (threadPool != null)
			threadPool.execute(work);
		else
		{
			Thread thread = new Thread(threadGroup, work, "Task " + id);
			thread.setDaemon(daemon);
			thread.start();
		}
	}

	/**
	 * Cancels the task: it will not run again.
	 */
	public boolean cancel()
	{
		if (manager != null)
			manager.remove(id);
		return super.cancel();
	}
}
