package com.hp.ifc.net.tcp;

import com.hp.ifc.net.AppURL;
import com.hp.ifc.wf.AppSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * A TCP connection, opened by a client or accepted by an AppEndPoint. On
 * the server side it also carries the session of the requests it serves.
 */
public class AppTcpConnection
{
    private final Socket socket;
    private AppSession session;
    private AppURL localURL;
    private AppURL remoteURL;

    /**
     * Connects to a server.
     */
    public AppTcpConnection(InetAddress address, int port) throws IOException
    {
        this(new Socket(address, port));
    }

    AppTcpConnection(Socket socket) throws SocketException
    {
        this.socket = socket;
        // requests and replies are small and flushed whole: do not delay them
        socket.setTcpNoDelay(true);
    }

    public InputStream getInputStream() throws IOException
    {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException
    {
        return socket.getOutputStream();
    }

    /**
     * Sets how long a read waits (milliseconds, 0 for ever).
     */
    public void setSoTimeout(int timeout) throws SocketException
    {
        socket.setSoTimeout(timeout);
    }

    public void close()
    {
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
        }
    }

    /**
     * Returns false once this side closed the connection.
     */
    public boolean isOpen()
    {
        return !socket.isClosed();
    }

    /**
     * Returns the address and port of this side.
     */
    public synchronized AppURL getLocalURL()
    {
        if (localURL == null)
            localURL = toURL(socket.getLocalAddress(), socket.getLocalPort());
        return localURL;
    }

    /**
     * Returns the address and port of the other side.
     */
    public synchronized AppURL getRemoteURL()
    {
        if (remoteURL == null)
            remoteURL = toURL(socket.getInetAddress(), socket.getPort());
        return remoteURL;
    }

    private static AppURL toURL(InetAddress address, int port)
    {
        try
        {
            return new AppURL(address.getHostAddress(), port);
        }
        catch (UnknownHostException e)
        {
            // a literal address is not looked up
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * Returns the session bound to the connection by AppWorkflowManager.getSession.
     */
    public AppSession getSession()
    {
        return session;
    }

    public void setSession(AppSession session)
    {
        this.session = session;
    }
}
