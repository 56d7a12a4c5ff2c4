package com.hp.ifc.sys;

import com.hp.ifc.bus.ps.IAppSrvDispatch;
import com.hp.ifc.util.AppLog;

/**
 * Compares the clock of a client with the clock of its server once the
 * client is connected: the difference becomes the clock drift of
 * AppTimeZone, so that the times the client takes are those of the server,
 * and a difference of more than a minute is logged. It runs in the
 * background and only on 3-tier clients (a 2-tier client is its own
 * server).
 */
public class AppSystemTimeChecker implements Runnable
{
	/** The difference that is logged, in milliseconds. */
	private static final long LOGGED_DRIFT = 60000L;

	public AppSystemTimeChecker()
	{
		if (AppSystem.is3TierClient())
		{
			Thread thread = new Thread(this, "AppSystemTimeChecker"); //$NON-NLS-1$
			thread.setDaemon(true);
			thread.start();
		}
	}

	public void run()
	{
		try
		{
			long before = System.currentTimeMillis();
			long server = ((Long) ((IAppSrvDispatch) AppORB.proxyOf(IAppSrvDispatch.class)).invokeStatic("java.lang.System", "currentTimeMillis", new Object[0])).longValue(); //$NON-NLS-1$ //$NON-NLS-2$
			long drift = (before + System.currentTimeMillis()) / 2 - server;
			AppTimeZone.setSystemClockDrift(drift);
			if (Math.abs(drift) > LOGGED_DRIFT)
				AppLog.log("System", "The clock of this client differs from the clock of the server by " + (drift / 1000L) + " seconds"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		catch (RuntimeException e)
		{
			AppLog.log("System", e); //$NON-NLS-1$
		}
	}
}
