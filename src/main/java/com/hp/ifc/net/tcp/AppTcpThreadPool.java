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
    private static final Vector started = new Vector();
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
        started.addElement(thread);
        return thread;
    }

    /**
     * Starts sending the request metrics of the threads started so far to the
     * monitors (util.AppServerMetrics) that ask for them on the metrics port.
     *
     * @return the timer; it reports every minute, and at once when its thread is interrupted
     */
    public static synchronized Thread startResponseTimer(int metricsPort)
    {
        AppTcpThread[] threads = new AppTcpThread[started.size()];
        started.copyInto(threads);
        Thread timer = new Thread(new AppResponseTimer(threads, metricsPort), "Response timer"); //$NON-NLS-1$
        timer.setDaemon(true);
        timer.start();
        return timer;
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
