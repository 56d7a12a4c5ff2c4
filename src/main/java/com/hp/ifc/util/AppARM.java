package com.hp.ifc.util;

/**
 * Response time measurement of a named transaction. Each start/stop pair
 * adds the elapsed time to AppTimeStats under the transaction name.
 */
public final class AppARM
{
	private final String name;
	private long startTime = -1;

	public AppARM(String name)
	{
		this.name = name;
	}

	/**
	 * Prepares the measurement; no transaction is running afterwards.
	 */
	public void initTransaction()
	{
		startTime = -1;
	}

	public void startTransaction()
	{
		startTime = System.currentTimeMillis();
	}

	/**
	 * Ends the running transaction and records its time.
	 */
	public void stopTransaction()
	{
		if (startTime >= 0)
		{
			AppTimeStats.addTime(name, startTime, System.currentTimeMillis());
			startTime = -1;
		}
	}
}
