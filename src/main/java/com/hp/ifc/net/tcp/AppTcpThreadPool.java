package com.hp.ifc.net.tcp;

import java.util.Vector;

/**
 * The worker threads that serve the connections accepted by the end points
 * of this process. The threads are shared by all end points: a new pool
 * starts its threads and adds them to the waiting ones. When a connection
 * comes in and no thread waits, one more thread is started, so that a long
 * lived connection never holds up another one.
 */
public class AppTcpThreadPool
{
	private static final Vector waiting = new Vector();
	private static int count = 0;

	/**
	 * Starts the given number of waiting threads.
	 */
	public AppTcpThreadPool(int threads)
	{
		for (int i = 0; i < threads; i++)
			release(newThread());
	}

	private static synchronized AppTcpThread newThread()
	{
		AppTcpThread thread = new AppTcpThread("TCP worker " + (++count)); //$NON-NLS-1$
		thread.start();
		return thread;
	}

	/**
	 * Serves the connection on a waiting thread, or on a new one.
	 */
	static void execute(AppRequestHandler handler, AppTcpConnection connection)
	{
		AppTcpThread thread = null;
		synchronized (waiting)
		{
			if (waiting.size() > 0)
			{
				thread = (AppTcpThread) waiting.lastElement();
				waiting.removeElementAt(waiting.size() - 1);
			}
		}
		if (thread == null)
			thread = newThread();
		thread.serve(handler, connection);
	}

	/**
	 * A thread is done with its connection.
	 */
	static void release(AppTcpThread thread)
	{
		waiting.addElement(thread);
	}
}
