package com.hp.ifc.net.tcp;

import com.hp.ifc.util.AppLog;

import java.io.IOException;

/**
 * A worker of the AppTcpThreadPool. It serves one connection at a time
 * with the request handler of the end point that accepted it, and then
 * waits in the pool for the next one.
 */
public class AppTcpThread extends Thread
{
    private AppRequestHandler handler;
    private AppTcpConnection connection;
    private AppItpTransaction transaction = new AppItpTransaction();

    AppTcpThread(String name)
    {
        super(name);
        setDaemon(true);
    }

    /**
     * Returns the connection being served, null while the thread waits.
     */
    public synchronized AppTcpConnection getTcpConnection()
    {
        return connection;
    }

    /**
     * Returns what the thread served since the last resetTransaction.
     */
    public synchronized AppItpTransaction getTransaction()
    {
        return transaction;
    }

    /**
     * Starts a new period of what the thread serves.
     */
    public synchronized void resetTransaction()
    {
        transaction = new AppItpTransaction();
    }

    /**
     * Hands a connection to this waiting thread.
     */
    synchronized void serve(AppRequestHandler handler, AppTcpConnection connection)
    {
        this.handler = handler;
        this.connection = connection;
        notify();
    }

    public void run()
    {
        while (true)
        {
            synchronized (this)
            {
                while (connection == null)
                {
                    try
                    {
                        wait();
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                }
            }
            try
            {
                do
                    handler.process(connection);
                while (!handler.closeAfterProcess() && connection.isOpen());
            }
            catch (IOException e)
            {
                AppLog.log(handler.getProtocol(), "Connection with " + connection.getRemoteURL() + " failed: " + e); //$NON-NLS-1$ //$NON-NLS-2$
            }
            catch (Throwable t)
            {
                AppLog.log(handler.getProtocol(), t);
            }
            connection.close();
            synchronized (this)
            {
                connection = null;
                handler = null;
            }
            AppTcpThreadPool.release(this);
        }
    }
}
