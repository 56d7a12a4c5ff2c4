package com.hp.ifc.util.taskman;

/**
 * A task that knows when it has to run.
 */
public interface IAppScheduledTask extends Runnable
{
	/**
	 * Returns the time to run at, in milliseconds since 1 January 1970.
	 */
	long getWhen();
}
