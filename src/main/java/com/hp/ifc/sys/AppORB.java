package com.hp.ifc.sys;

import com.hp.ifc.net.AppRemoteException;
import com.hp.ifc.net.AppURL;
import com.hp.ifc.net.itp.AppItpClient;
import com.hp.ifc.net.itp.AppItpProxy;

import java.net.UnknownHostException;
import java.util.Hashtable;

/**
 * Hands out the objects that serve the remote interfaces of
 * com.hp.ifc.bus.ps. With a server URL, it is an ITP proxy that sends the
 * calls to that server: com.hp.ifc.net.itp.AppXxxProxy for IAppXxx.
 * Without one (2-tier, or inside the server) it is the implementation in
 * this process: one instance of com.hp.ifc.bus.AppXxx for IAppXxx, made
 * with its public no-argument constructor.
 */
public final class AppORB
{
	private static AppURL defaultServerURL;
	private static final Hashtable implementations = new Hashtable(); // interface -> implementation

	private AppORB()
	{
	}

	/**
	 * Returns the object that serves the interface on the default server.
	 */
	public static Object proxyOf(Class iface)
	{
		return proxyOf(iface, defaultServerURL);
	}

	/**
	 * Returns the object that serves the interface on the server at url, or
	 * in this process when url is null.
	 */
	public static Object proxyOf(Class iface, AppURL url)
	{
		if (url == null)
			return getImplementation(iface);
		AppItpProxy proxy = (AppItpProxy) newInstance("com.hp.ifc.net.itp." + iface.getSimpleName().substring(1) + "Proxy"); //$NON-NLS-1$ //$NON-NLS-2$
		AppItpClient.setURL(proxy, url);
		return proxy;
	}

	private static Object getImplementation(Class iface)
	{
		synchronized (implementations)
		{
			Object implementation = implementations.get(iface);
			if (implementation == null)
			{
				implementation = newInstance("com.hp.ifc.bus." + iface.getSimpleName().substring(1)); //$NON-NLS-1$
				implementations.put(iface, implementation);
			}
			return implementation;
		}
	}

	private static Object newInstance(String className)
	{
		try
		{
			return Class.forName(className).getConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new AppRemoteException(e);
		}
	}

	/**
	 * Sets the default server.
	 *
	 * @param address "host" or "host:port"; the port defaults to the ITP
	 *                port of the settings
	 * @exception UnknownHostException the host is not known
	 */
	public static void setDefaultServerAddress(String address) throws UnknownHostException
	{
		address = address.trim();
		int colon = address.lastIndexOf(':');
		if (colon < 0)
			defaultServerURL = new AppURL(address, AppSystem.getServerPort());
		else
			defaultServerURL = new AppURL(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1).trim()));
	}

	/**
	 * Returns the default server, null for none.
	 */
	public static AppURL getDefaultServerAddress()
	{
		return defaultServerURL;
	}

	/**
	 * Sets the default server; null: the interfaces are served in this process.
	 */
	public static void setDefaultServerURL(AppURL url)
	{
		defaultServerURL = url;
	}

	/**
	 * Closes the pooled connections to the server of a proxy. Anything
	 * else (an in-process implementation, null) is left alone.
	 */
	public static void disconnect(Object proxy)
	{
		if (proxy instanceof AppItpProxy)
			AppItpClient.disconnect((AppItpProxy) proxy);
	}
}
