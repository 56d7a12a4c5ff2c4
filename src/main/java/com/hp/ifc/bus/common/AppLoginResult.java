package com.hp.ifc.bus.common;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.io.IAppPersistable;
import com.hp.ifc.wf.AppSession;

import java.util.Hashtable;

/**
 * What the server returns to a client that logged on.
 */
public class AppLoginResult implements IAppPersistable
{
	/** The session the server opened for the client. */
	public AppSession session;
	/** The server versions of the cached repository parts: entity id (AppOID) to Integer. */
	public Hashtable serverVersions;
	/** The seed of the ids the client creates (AppOIDFactory.initialize). */
	public long highForOID;

	public AppLoginResult()
	{
	}

	public void load(IAppDataStream s)
	{
		session = (AppSession) AppStreamer.readValue(s);
		serverVersions = (Hashtable) AppStreamer.readValue(s);
		highForOID = s.readLong();
	}

	public void save(IAppDataStream s)
	{
		AppStreamer.writeValue(s, session);
		AppStreamer.writeValue(s, serverVersions);
		s.writeLong(highForOID);
	}
}
