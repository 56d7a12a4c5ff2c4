package com.hp.ifc.util;

import com.hp.ifc.bus.ps.IAppServerSession;
import com.hp.ifc.sys.AppORB;
import com.hp.ifc.ui.AppUIManager;

/**
 * Measures how fast the parts the console depends on answer: the database
 * (counting the accounts), the server and network (a round trip to the
 * server) and the client (a fixed piece of work on this computer).
 */
public class AppBenchmark
{
	private static final int ROUNDS = 10;

	private static final long ACCOUNT = 201L;

	/**
	 * @return the average times of the database, the server and the client, one line each
	 */
	public static String getBenchmarkResults()
	{
		StringBuffer result = new StringBuffer();

		long start = System.nanoTime();
		for (int i = 0; i < ROUNDS; i++)
			AppUIManager.getEntityHome(ACCOUNT).count(null, false);
		result.append("Database: ").append(average(start)).append(" ms\n"); //$NON-NLS-1$ //$NON-NLS-2$

		IAppServerSession server = (IAppServerSession) AppORB.proxyOf(IAppServerSession.class,
				AppUIManager.getSession().getServerURL());
		start = System.nanoTime();
		for (int i = 0; i < ROUNDS; i++)
			server.ping();
		result.append("Server and network: ").append(average(start)).append(" ms\n"); //$NON-NLS-1$ //$NON-NLS-2$

		start = System.nanoTime();
		StringBuffer work = new StringBuffer();
		for (int i = 0; i < ROUNDS * 10000; i++)
			work.append(Integer.toString(i, 36));
		result.append("Client: ").append(average(start)).append(" ms"); //$NON-NLS-1$ //$NON-NLS-2$
		return result.toString();
	}

	private static String average(long start)
	{
		return String.valueOf((System.nanoTime() - start) / ROUNDS / 1000 / 1000.0);
	}
}
