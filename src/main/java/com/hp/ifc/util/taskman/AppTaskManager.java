package com.hp.ifc.util.taskman;

import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppSDServerStatus;
import com.hp.ifc.util.AppThreadPool;
import com.hp.ifc.util.IAppSDServerStatus;

import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This class is for scheduling tasks in your program.
 *
 * It works much like java.util.Timer. It has a cancel method to cancel
 * every task running in the TaskMan or only one task.
 *
 * @see AppTimer
 * @see AppTimerTask
 * @see java.util.Timer
 * @see java.util.TimerTask
 */
public final class AppTaskManager implements IAppSDServerStatus {
  /**
   * Created lazily by global() and kept for the rest of the run.
   */
  public static AppTaskManager globalManager = null;
  private final AppTimer timer;
  private final boolean deamonTasks;
  private int taskID;
  private final Hashtable tasks;
  /**
   * Guarded by the class lock in getTaskManager; one manager per name, never removed.
   */
  private static Hashtable taskManagers = new Hashtable(); /* string, AppTaskManager */
  private final ThreadGroup threadGroup;
  /**
   * Null when no pool definition was given; tasks then run on their own threads in threadGroup.
   */
  final AppThreadPool threadPool;

  /**
   * Creates an empty task manager.
   */
  public AppTaskManager() {
    this(null);
  }

  /**
   * Creates an empty Task manager in the given ThreadGroup
   */
  public AppTaskManager(ThreadGroup threadGroup) {
    this(threadGroup, false);
  }

  /**
   * Creates an empty Task manager in the given ThreadGroup
   */
  public AppTaskManager(ThreadGroup threadGroup, boolean marked) {
    this(threadGroup, marked, null);
  }

  /**
   * threadGroup may be null. Only a manager with a pool definition registers with the server
   * status.
   */
  public AppTaskManager(ThreadGroup threadGroup, boolean markASDaemon,
      Properties threadPoolDefinition) {
    taskID = 0;
    tasks = new Hashtable();
    timer = new AppTimer(this);
    //deamonTasks controls if java treats our task manager threads as deamon (etc. disposable)
    //threads or not. It doesn't apply to the ThreadPool.
    deamonTasks = markASDaemon;

    this.threadGroup = threadGroup;

    if (threadPoolDefinition != null) {
      AppSDServerStatus.getInstance().registerStatusObject(this);
      threadPool = new AppThreadPool(threadPoolDefinition);
    }
    else {
      threadPool = null;
    }
  }

  /**
   *
   * Every Application has a global task manager offering his services.
   */
  public static AppTaskManager global() {
    // The global manager uses a pool of 5 to 10 threads in the "Task Manager" group.
    if (globalManager == null) {
      Properties willThisBeNeeded = new Properties();
      willThisBeNeeded.put("owner", "Task manager");
      willThisBeNeeded.put("maxThreads", "10");
      willThisBeNeeded.put("minThreads", "5");
      globalManager = new AppTaskManager(new ThreadGroup("Task Manager"), false,
          willThisBeNeeded);
    }
    return globalManager;
  }

  /**
   * name must not be null. A manager is made once per name and the same instance is returned
   * afterwards.
   */
  public static synchronized AppTaskManager getTaskManager(String name) {
    AppTaskManager ret = (AppTaskManager) taskManagers.get(name);
    if (ret != null) {
      return ret;
    }
    else {
      Properties willThisBeNeeded = new Properties();

      willThisBeNeeded.put("owner", name);
      // This manager gets a pool of exactly one thread; all others get 4 to 8 threads.
      if (name.equals("SendEmail Task Manager")) {
        willThisBeNeeded.put("maxThreads", "1");
        willThisBeNeeded.put("minThreads", "1");
      }
      else {
        willThisBeNeeded.put("maxThreads", "8");
        willThisBeNeeded.put("minThreads", "4");
      }
      ret = new AppTaskManager(new ThreadGroup(name), false, willThisBeNeeded);
      taskManagers.put(name, ret);
      return ret;
    }
  }

  /**
   * Cancels all of the tasks of this manager and client can not schedule
   * new tasks anymore.
   */
  public void cancel() {
    // IDs are handed out from 1 up to taskID, so this visits every ID ever issued. IDs no longer
    // registered are skipped by cancel(int). The timer is stopped only after the tasks are
    // cancelled.
    for (int i = 1; i <= taskID; i++) {
      cancel(i);
    }

    timer.cancel();
  }

  /**
   * Canceles the task with the given ID.
   */
  public void cancel(int id) {
    // Unknown or already removed IDs are ignored.
    AppTimerTask task = getTask(id);

    if (task != null) {
      task.cancel();
    }
  }

  /*
   * Unregisters this manager from the server status.
   */
  protected void finalize() {
    // Also runs for managers that were never registered, those without a thread pool.
    AppDebug.println("Unregister AppTaskManager from AppSDServerStatus");
    AppSDServerStatus.getInstance().unregisterStatusObject(this);
  }

  /*
   * Implements IAppSDServerStatus.getSDServerStatusInfo so this manager is
   * included in the server status.
   */
  public String getSDServerStatusInfo() {
    return this.getStats() + "\n" + getThreadPoolStats();
  }

  /*
   * Returns a string containing statistics about this task manager.
   * As for now, the only statistics are about the amount of
   * currently scheduled tasks.
   */
  public String getStats() {
    StringBuffer buf = new StringBuffer();

    if (threadGroup != null) {
      buf.append(threadGroup.getName());
    }
    else {
      buf.append("Task manager");
    }

    buf.append(" statistics:\n");
    // Counts tasks still in the registry, that is those not taken out through remove().
    buf.append("\tAmount of currently scheduled tasks: " + tasks.size() + "\n");

    return buf.toString();
  }

  private AppTimerTask getTask(int timerId) {
    // Tasks are keyed by their ID boxed as an Integer.
    return (AppTimerTask) tasks.get(new Integer(timerId));
  }

  /*
   * Returns a string containing statistics about the task manager's thread pool. If
   * there is no thread pool for this manager, empty string will be returned.
   */
  public String getThreadPoolStats() {
    if (threadPool != null) {
      return threadPool.getStats().toString();
    }
    return "";
  }

  /**
   * Get the size of the taskmanagers thread pool queue,
   * or 0 if this taskmanager has no thread pool.
   *
   * @return int
   */
  public int getThreadPoolQueueSize() {
    return (threadPool != null) ? threadPool.getPendingQueueSize() : 0;
  }

  private AppTimerTask newRegisteredTask(Runnable runnable) {
    AppTimerTask ret = null;

    // With a pool the task runs on pool threads; otherwise it gets its own thread in threadGroup,
    // a daemon one if deamonTasks is set.
    if (threadPool != null) {
      ret = new AppTimerTask(threadPool, runnable);
    }
    else {
      ret = new AppTimerTask(threadGroup, runnable, deamonTasks);
    }

    // Incrementing and registering under the manager lock gives concurrent callers unique IDs,
    // starting at 1 as cancel() expects.
    synchronized (this) {
      ret.setId(++taskID);
      tasks.put(new Integer(ret.getId()), ret);
    }
    return ret;
  }

  /**
   * Remove this task from the registered list
   * @param id removal id of an AppTimertask
   */
  public synchronized AppTimerTask remove(int id) {
    return (AppTimerTask) tasks.remove(new Integer(id));
  }

  /**
   * Schedule an event for the supplied date.
   *
   * @param task
   * @return id identification of this added task
   */
  public int schedule(IAppScheduledTask task) {
    // getWhen() is taken as milliseconds since the epoch.
    return schedule(task, new Date(task.getWhen()));
  }

  /**
   * Schedules an event immediately for the supplied task.
   *
   * @param runnable task that must be run now
   * @return id identification of this added task
   */
  public int schedule(Runnable runnable) {
    // A delay of 0 runs the task as soon as the timer handles it.
    return scheduleDelayed(runnable, 0);
  }

  /**
   * Schedule an event for the supplied date.
   *
   * @param runnable
   * @param date start date
   * @return id identification of this added task
   */
  private int schedule(Runnable runnable, Date date) {
    // The task is registered before it is handed to the timer, so its ID is valid even if it
    // starts at once.
    AppTimerTask task = newRegisteredTask(runnable);

    timer.schedule(task, date);
    return task.getId();
  }

  /**
   * Schedule an event repeated on an short interval but the first must
   * be scheduled on the date.
   *
   * @param runnable
   * @param date start date
   * @param delay repeation
   * @return id identification of this added task
   */
  private int schedule(Runnable runnable, Date date, long delay) {
    AppTimerTask task = newRegisteredTask(runnable);

    timer.schedule(task, date, delay);
    return task.getId();
  }

  /**
   * Schedule an event after the passed delay (every period)
   * @param runnable
   * @param delay in msec
   * @param period repeation
   * @return id identification of this added task
   */
  private int schedule(Runnable runnable, long delay, long period) {
    AppTimerTask task = newRegisteredTask(runnable);

    timer.schedule(task, delay, period);
    return task.getId();
  }

  /**
   * Schedule an event repeated on a fixed rate basis, first date indicates
   * the scheduling of the first task
   * @param runnable
   * @param date start date
   * @param period repeation
   * @return id identification of this added task
   */
  private int scheduleAtFixedRate(Runnable runnable, Date date, long period) {
    AppTimerTask task = newRegisteredTask(runnable);

    timer.scheduleAtFixedRate(task, date, period);
    return task.getId();
  }

  /**
   * Schedule an event after the delay, which is scheduled every period
   * @param runnable
   * @param delay delay after first execution
   * @param period howmuch is added to the previous delay to know when the previous schedule is expired
   * @return id identification of this added task
   */
  private int scheduleAtFixedRate(Runnable runnable, long delay, long period) {
    AppTimerTask task = newRegisteredTask(runnable);

    timer.scheduleAtFixedRate(task, delay, period);
    return task.getId();
  }

  /**
   * Schedule an runnable now, but delayed for a fixed amount of time
   * @param runnable
   * @param delay delay after first execution
   * @return id identification of this added task
   */
  private int scheduleDelayed(Runnable runnable, long delay) {
    AppTimerTask task = newRegisteredTask(runnable);

    timer.schedule(task, delay);
    return task.getId();
  }
}
