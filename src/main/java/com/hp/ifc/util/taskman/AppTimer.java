package com.hp.ifc.util.taskman;

import java.util.Date;
import java.util.Timer;

/**
 * The timer of an AppTaskManager: schedules its tasks like java.util.Timer
 * and unregisters one-off tasks from the manager once they ran.
 */
public class AppTimer
{
	private final AppTaskManager manager;
	private final Timer timer = new Timer("Task manager timer", true);

	public AppTimer(AppTaskManager manager)
	{
		this.manager = manager;
	}

	private AppTimerTask bind(AppTimerTask task, boolean repeating)
	{
		task.manager = manager;
		task.repeating = repeating;
		return task;
	}

	public void schedule(AppTimerTask task, Date time)
	{
		timer.schedule(bind(task, false), time);
	}

	public void schedule(AppTimerTask task, long delay)
	{
		timer.schedule(bind(task, false), delay);
	}

	public void schedule(AppTimerTask task, Date firstTime, long period)
	{
		timer.schedule(bind(task, true), firstTime, period);
	}

	public void schedule(AppTimerTask task, long delay, long period)
	{
		timer.schedule(bind(task, true), delay, period);
	}

	public void scheduleAtFixedRate(AppTimerTask task, Date firstTime, long period)
	{
		timer.scheduleAtFixedRate(bind(task, true), firstTime, period);
	}

	public void scheduleAtFixedRate(AppTimerTask task, long delay, long period)
	{
		timer.scheduleAtFixedRate(bind(task, true), delay, period);
	}

	/**
	 * Stops the timer; scheduled tasks will not run any more.
	 */
	public void cancel()
	{
		timer.cancel();
	}
}
