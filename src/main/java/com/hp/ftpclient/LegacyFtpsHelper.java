/*
 * Reports TLS as unsupported and does nothing else, so the client falls back to a plain
 * connection.
 */
package com.hp.ftpclient;

import javax.net.SocketFactory;
import javax.net.ssl.SSLException;

public class LegacyFtpsHelper implements FtpsHelper {

    public void initialize() {
    }

    public boolean isSupported() {
        return false;
    }

    public void initSocketFactory(SocketFactory socketfactory) throws SSLException {
    }

}
