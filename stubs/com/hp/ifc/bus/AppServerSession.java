/*
 * Stands in for the session service of the Service Desk application server, which is not part
 * of this source: it logs accounts on with their password and opens their server sessions.
 * Its main method runs the stand-in server as a process of its own (3-tier).
 */
package com.hp.ifc.bus;

import com.hp.ifc.bus.common.AppLoginArguments;
import com.hp.ifc.bus.common.AppLoginResult;
import com.hp.ifc.bus.ps.IAppServerSession;
import com.hp.ifc.net.AppURL;
import com.hp.ifc.net.itp.AppItpRequestHandler;
import com.hp.ifc.net.tcp.AppEndPoint;
import com.hp.ifc.net.tcp.AppTcpConnection;
import com.hp.ifc.net.tcp.AppTcpThread;
import com.hp.ifc.net.tcp.AppTcpThreadPool;
import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.sys.AppOIDFactory;
import com.hp.ifc.sys.AppServiceProviderInfo;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.marshal.AppAttributeValues;
import com.hp.ifc.wf.AppWorkflowManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Accounts are the records of entity 201: login name 2012, password 2013, the days
 * until the password expires 101981 (none: it does not expire).
 * The sessions the server opened are kept by id.
 */
public class AppServerSession implements IAppServerSession
{
	private static final AppOID ACCOUNT = AppOIDPool.getOID(201L);
	private static final AppOID NAME = AppOIDPool.getOID(2012L);
	static final AppOID PASSWORD = AppOIDPool.getOID(2013L);
	static final AppOID PASSWORD_EXPIRES = AppOIDPool.getOID(101981L);

	private static final Hashtable sessions = new Hashtable(); // Integer id -> "account@host:port"

	/** The last block of ids handed out; blocks start at the time the server started. */
	private static long highForOID = System.currentTimeMillis() / 1000L;

	public AppServerSession()
	{
	}

	public void ping()
	{
		AppBusinessManager.Ping();
	}

	/**
	 * @return this server, as the client reached it
	 */
	public String[] getServers(boolean interactive)
	{
		AppURL url = null;
		if (Thread.currentThread() instanceof AppTcpThread)
		{
			AppTcpConnection connection = ((AppTcpThread) Thread.currentThread()).getTcpConnection();
			if (connection != null)
				url = connection.getLocalURL();
		}
		if (url == null)
			return new String[] { AppSystem.getLocalHostname() + ":" + AppSystem.getServerPort() }; //$NON-NLS-1$
		return new String[] { url.getAddress().getHostAddress() + ":" + url.getPort() }; //$NON-NLS-1$
	}

	/**
	 * @return true: a user logs on with account name and password
	 */
	public boolean explicitLoginNeeded()
	{
		return true;
	}

	/**
	 * Logs the account on: the name (any case) and the password must be the
	 * ones of an account record. Opens a session with the role of the account.
	 */
	public AppLoginResult login(AppLoginArguments arguments)
	{
		AppAttributeValues found = null;
		for (Enumeration e = AppServerEntity.getItems(ACCOUNT).elements(); e.hasMoreElements() && found == null;)
		{
			AppAttributeValues values = (AppAttributeValues) e.nextElement();
			if (arguments.applAccountName != null && arguments.applAccountName.equalsIgnoreCase((String) values.getValue(NAME)))
				found = values;
		}
		String password = found == null ? null : (String) found.getValue(PASSWORD);
		String given = arguments.applPassword == null ? "" : arguments.applPassword; //$NON-NLS-1$
		if (found == null || !given.equals(password == null ? "" : password)) //$NON-NLS-1$
			throw AppMsg.create(100101L);

		AppApplAccount account = new AppApplAccount();
		account.setID((AppOID) found.getValue(AppObjectModel.getEntityInfo(ACCOUNT).getPrimaryKeyID()));
		account.setApplAccountName((String) found.getValue(NAME));
		Number expires = (Number) found.getValue(PASSWORD_EXPIRES);
		account.setDaysUntilPasswordExpires(expires == null ? -1 : expires.intValue());
		AppLoginResult result = new AppLoginResult();
		result.session = AppWorkflowManager.newSession(0, account, AppBusinessManager.getRoleInfo(account.getID()),
				arguments.hostName, arguments.ipPort);
		result.serverVersions = AppSrvRepository.getServerVersions();
		result.highForOID = nextHighForOID();
		return result;
	}

	private static synchronized long nextHighForOID()
	{
		return ++highForOID;
	}

	/**
	 * Registers a session a server opened.
	 */
	public static void insertSession(Integer id, AppOID account, String host, Integer port, Boolean concurrent)
	{
		sessions.put(id, account + "@" + host + ":" + port); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Forgets a session that was logged off.
	 */
	public static void removeSession(Integer id)
	{
		sessions.remove(id);
	}

	/**
	 * Runs the server: reads the repository and serves ITP on the port of the
	 * server setting itp/port (default 30999) until the process is stopped.
	 * Arguments: -settings=file names the server settings file.
	 */
	public static void main(String[] args) throws IOException
	{
		AppSystem.runAsServer(args);
		AppOIDFactory.initialize(AppServiceProviderInfo.site, nextHighForOID());
		AppObjectModel.getAllEntities();
		AppBusinessManager.Ping();
		AppEndPoint endPoint = new AppEndPoint(new ThreadGroup("ServiceDesk Server"), new AppItpRequestHandler(), //$NON-NLS-1$
				AppSystem.getServerPort(), true, false);
		new AppTcpThreadPool(4);
		endPoint.start();
		AppServerListeners.startSmtp();
		AppServerListeners.startMetrics();
		AppHttpListener.start();
		AppLog.log("Server", "Serving on port " + endPoint.getPort()); //$NON-NLS-1$ //$NON-NLS-2$
		System.out.println("Service Desk server stand-in listening on port " + endPoint.getPort()); //$NON-NLS-1$
	}
}
