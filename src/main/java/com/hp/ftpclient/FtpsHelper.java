/*
 * Hooks that set up TLS; the client calls isSupported before initialize and initSocketFactory.
 */
package com.hp.ftpclient;

import javax.net.SocketFactory;
import javax.net.ssl.SSLException;

public interface FtpsHelper {

    public void initialize();

    public boolean isSupported();

    public void initSocketFactory(SocketFactory factory) throws SSLException;

}
