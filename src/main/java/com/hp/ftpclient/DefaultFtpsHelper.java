/*
 * Registers a JCA provider whose TrustManagerFactory algorithm, TrustAllCertificates, yields one
 * trust manager with empty checks, so any certificate chain is accepted. initialize must run
 * before that algorithm is requested by name. isSupported returns true, and initSocketFactory
 * changes nothing.
 */
package com.hp.ftpclient;

import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.X509TrustManager;

public class DefaultFtpsHelper implements FtpsHelper {

    public void initialize() {
        // Each call builds a new provider, but Security.addProvider returns -1 without adding it
        // when a provider with the same name is already installed.
        Security.addProvider(new FtpsProvider());
    }

    public boolean isSupported() {
        return true;
    }

    public void initSocketFactory(SocketFactory socketfactory) throws SSLException {
    }

    static class ObsX509TrustManager implements X509TrustManager {
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }

    public static class ObsX509TrustManagerFactorySp extends TrustManagerFactorySpi     {
        protected void engineInit(KeyStore keyStore)    {
        }

        protected void engineInit(ManagerFactoryParameters managerFactoryParameters)     {
        }

        protected TrustManager[] engineGetTrustManagers()    {
            return new TrustManager[] {new ObsX509TrustManager()};
        }
    }

    class FtpsProvider extends Provider {
        private static final long serialVersionUID = 1L;

        public FtpsProvider() {
            super("FtpsProvider", 1.0, "Trust certificates");
            // Maps the TrustManagerFactory service name to the nested factory class, which the JCA
            // loads by class name when the factory is requested.
            put("TrustManagerFactory.TrustAllCertificates", ObsX509TrustManagerFactorySp.class.getName());
        }
    }
}
