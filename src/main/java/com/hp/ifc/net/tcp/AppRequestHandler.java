package com.hp.ifc.net.tcp;

import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.util.AppUtilities;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * Serves the connections an AppEndPoint accepts for one protocol. Each
 * connection is processed on an AppTcpThread.
 */
public abstract class AppRequestHandler
{
    /**
     * Returns the protocol name; it also names the group of the protocol in
     * the server settings.
     */
    public abstract String getProtocol();

    /**
     * Returns the port the protocol listens on when none is configured.
     */
    public abstract int getDefaultPort();

    /**
     * Serves a connection.
     *
     * @exception IOException I/O error; the connection is closed.
     */
    public abstract void process(AppTcpConnection connection) throws IOException;

    /**
     * Returns true if the connection is closed once process returns, false
     * if process is called again for the next request while the connection
     * is open.
     */
    public boolean closeAfterProcess()
    {
        return true;
    }

    /**
     * Checks the host of a connection. On a server, the group of the protocol
     * in the server settings may list the hosts that are let in (property
     * "allowedHosts", names or addresses separated by commas); without such a
     * list every host is let in.
     */
    public boolean accept(AppTcpConnection connection)
    {
        if (!AppSystem.isServer())
            return true;
        String allowed;
        try
        {
            allowed = AppSettings.getServerSettings().getSubGroup(getProtocol()).getProperty("allowedHosts"); //$NON-NLS-1$
        }
        catch (Throwable t)
        {
            return true;
        }
        if (allowed == null || allowed.trim().length() == 0)
            return true;
        InetAddress peer = connection.getRemoteURL().getAddress();
        String[] hosts = AppUtilities.parseStringList(allowed, ", ", false); //$NON-NLS-1$
        for (int i = 0; i < hosts.length; i++)
        {
            try
            {
                if (Arrays.asList(InetAddress.getAllByName(hosts[i])).contains(peer))
                    return true;
            }
            catch (UnknownHostException e)
            {
            }
        }
        return false;
    }
}
