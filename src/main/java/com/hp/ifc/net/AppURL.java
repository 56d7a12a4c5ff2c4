package com.hp.ifc.net;

import com.hp.ifc.io.AppStreamException;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.io.IAppPersistable;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Address of a server: host and port. Two URLs of the same address and port
 * are equal (connection pools are kept per URL).
 */
public final class AppURL implements IAppPersistable
{
	private InetAddress address;
	private int port;

	private AppURL()
	{
	}

	/**
	 * @throws UnknownHostException if the host name cannot be resolved.
	 */
	public AppURL(String host, int port) throws UnknownHostException
	{
		this.address = InetAddress.getByName(host);
		this.port = port;
	}

	public InetAddress getAddress()
	{
		return address;
	}

	public int getPort()
	{
		return port;
	}

	public boolean equals(Object obj)
	{
		return (obj instanceof AppURL) && ((AppURL) obj).port == port && ((AppURL) obj).address.equals(address);
	}

	public int hashCode()
	{
		return address.hashCode() * 31 + port;
	}

	public String toString()
	{
		return address.getHostName() + ":" + port; //$NON-NLS-1$
	}

	public void load(IAppDataStream s)
	{
		String host = s.readString();
		byte[] bytes = s.readBytes(s.readInt());
		port = s.readInt();
		try
		{
			address = InetAddress.getByAddress(host, bytes);
		}
		catch (UnknownHostException e)
		{
			throw new AppStreamException("Invalid address of " + host, e); //$NON-NLS-1$
		}
	}

	public void save(IAppDataStream s)
	{
		byte[] bytes = address.getAddress();
		s.writeString(address.getHostName());
		s.writeInt(bytes.length);
		s.writeBytes(bytes);
		s.writeInt(port);
	}
}
