package com.hp.ifc.net.tcp;

import com.hp.ifc.util.AppLog;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on a port and hands every connection it accepts, with its
 * request handler, to a thread of the AppTcpThreadPool.
 */
public class AppEndPoint implements Runnable
{
    /** How many ports are tried after a port in use when the port is not fixed. */
    private static final int PORTS_TRIED = 100;

    private final ThreadGroup group;
    private final AppRequestHandler handler;
    private final boolean daemon;
    private final ServerSocket socket;
    private volatile boolean stopped = false;

    /**
     * Opens the port.
     *
     * @param group     the thread group of the listener
     * @param handler   serves the connections
     * @param port      the port
     * @param fixedPort true: only this port; false: the first free port from
     *                  this one up (getPort tells which)
     * @param daemon    true if the listener does not keep the process alive
     * @exception BindException the port (every port tried) is in use
     */
    public AppEndPoint(ThreadGroup group, AppRequestHandler handler, int port, boolean fixedPort, boolean daemon)
        throws IOException
    {
        this.group = group;
        this.handler = handler;
        this.daemon = daemon;
        this.socket = open(port, fixedPort ? 1 : PORTS_TRIED);
    }

    private static ServerSocket open(int port, int tries) throws IOException
    {
        for (int i = 1; ; i++)
        {
            try
            {
                return new ServerSocket(port + i - 1);
            }
            catch (BindException e)
            {
                if (i >= tries)
                    throw e;
            }
        }
    }

    /**
     * Returns the port listened on.
     */
    public int getPort()
    {
        return socket.getLocalPort();
    }

    /**
     * Starts accepting connections.
     */
    public void start()
    {
        Thread listener = new Thread(group, this, handler.getProtocol() + " listener on port " + getPort()); //$NON-NLS-1$
        listener.setDaemon(daemon);
        listener.start();
    }

    /**
     * Stops accepting connections and closes the port. Connections being
     * served go on until they end.
     */
    public void stop()
    {
        stopped = true;
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
        }
    }

    public void run()
    {
        AppLog.log(handler.getProtocol(), "Listening on port " + getPort()); //$NON-NLS-1$
        while (!stopped)
        {
            Socket client;
            try
            {
                client = socket.accept();
            }
            catch (IOException e)
            {
                if (socket.isClosed())
                    break;
                AppLog.log(handler.getProtocol(), "Accepting on port " + getPort() + " failed: " + e); //$NON-NLS-1$ //$NON-NLS-2$
                continue;
            }
            try
            {
                AppTcpThreadPool.execute(handler, new AppTcpConnection(client));
            }
            catch (IOException e)
            {
                AppLog.log(handler.getProtocol(), e);
                try
                {
                    client.close();
                }
                catch (IOException e2)
                {
                }
            }
        }
    }
}
