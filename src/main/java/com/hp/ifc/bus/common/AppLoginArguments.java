package com.hp.ifc.bus.common;

import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.io.IAppPersistable;

/**
 * What a client sends to log on to the server.
 */
public class AppLoginArguments implements IAppPersistable
{
	public String applAccountName;
	public String applPassword;
	/** An interactive client (with a user). */
	public boolean interactive;
	/** The locale (LCID) of the client. */
	public int lcid;
	/** The clock of the client, an AppCalendar date value. */
	public double clientTime;
	public String versionClient;
	/** Only check the application account, do not log on. */
	public boolean applicationAccountOnly;
	public String licenseKey;
	public String licenseAnnotation;
	/** The port on which the client receives notifications, 0 for none. */
	public int ipPort;
	public String hostName;

	public AppLoginArguments()
	{
	}

	public void load(IAppDataStream s)
	{
		applAccountName = s.readString();
		applPassword = s.readString();
		interactive = s.readBoolean();
		lcid = s.readInt();
		clientTime = s.readDouble();
		versionClient = s.readString();
		applicationAccountOnly = s.readBoolean();
		licenseKey = s.readString();
		licenseAnnotation = s.readString();
		ipPort = s.readInt();
		hostName = s.readString();
	}

	public void save(IAppDataStream s)
	{
		s.writeString(applAccountName);
		s.writeString(applPassword);
		s.writeBoolean(interactive);
		s.writeInt(lcid);
		s.writeDouble(clientTime);
		s.writeString(versionClient);
		s.writeBoolean(applicationAccountOnly);
		s.writeString(licenseKey);
		s.writeString(licenseAnnotation);
		s.writeInt(ipPort);
		s.writeString(hostName);
	}
}
