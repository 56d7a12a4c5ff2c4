package com.hp.ifc.net.itp;

import com.hp.ifc.net.AppConnectException;
import com.hp.ifc.net.AppRemoteException;
import com.hp.ifc.net.AppURL;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * Base class of the client proxies of the remote interfaces. A proxy
 * implements one interface; each method sends its arguments with
 * AppItpClient.remoteInvoke to the server at url, under its own number.
 * The methods of an interface are numbered from 0 in the order of their
 * names; AppItpRequestHandler finds them on the server the same way.
 */
public abstract class AppItpProxy {
    AppURL url;
    boolean oneway = false;

    void __setURL(AppURL url) {
        this.url = url;
    }

    /**
     * A one-way proxy does not wait for the server to run its calls.
     */
    void __setOneway(boolean oneway) {
        this.oneway = oneway;
    }

    /**
     * The proxy is not used any more: it forgets its server.
     */
    void __release() {
        url = null;
    }

    /**
     * Returns what the server method threw, as an unchecked exception.
     */
    static RuntimeException failed(InvocationTargetException e) {
        Throwable t = e.getTargetException();
        if (t instanceof Error)
            throw (Error) t;
        if (t instanceof RuntimeException)
            return (RuntimeException) t;
        return new AppRemoteException(t);
    }

    /**
     * Returns the failure of the connection to the server.
     */
    static RuntimeException failed(IOException e) {
        AppConnectException x = new AppConnectException(e.getMessage());
        x.initCause(e);
        return x;
    }
}
