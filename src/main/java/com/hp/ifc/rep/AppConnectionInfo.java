/*
 * Keeps a static table of connection settings, keyed by connection id, built from the "Accounts"
 * group of the server settings. Loading the class runs initialize, which reads the "default"
 * account name and, when a subgroup of that name exists, has setCurrentAccount put a DS-prefixed
 * entry under key 11 and a Repo-prefixed entry under key 1. createDBAccount, setCurrentDefault and
 * deleteDBAccount write the settings group, but the cached table changes only through
 * setCurrentAccount, reinitialize, printAll or setConnectionPool. Passwords are stored as bytes
 * run through AppCryptor.transform, and the readers apply the same call with the same key literal
 * to get text back.
 */
package com.hp.ifc.rep;

import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppCryptor;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 This class holds the connection information stored in the server settings
 @see AppSettings 
*/
public class AppConnectionInfo {
	/**
	 * Shared by every caller and cleared as a whole by setCurrentAccount and setConnectionPool, so
	 * a key taken from getKeys may be gone after either runs.
	 */
	private static AppHashTable infos = new AppHashTable(); // contains the AppConnectionInfo's
	private String accountName; // name of the repository connection
	private int sqlDialect = 0; // sqldialect 0 = oracle, 1 = mssql
	private int minConnections; // min number of connections
	private int maxConnections; // max number of connections
	private String provider; // provider
	private String uid; // login name
	private String password; // password
	private String host; // host
	private String port; // port
	private String instance; // instance

	/**
	 * Set to true only after init returns without throwing, so a failed read leaves it false and
	 * the next initialize call tries again.
	 */
	private static boolean initialized = false;
	/**
	 * Stays 0, which equals SQL, until setDBVersion is called.
	 */
	private int dBVersion;
	private final static String O9XPREFIX = "Oracle9";
	private final static String O90PREFIX = " 9.0."; // Oracle9.0
	private final static String O8PREFIX = "Oracle8";
	private final static String O10PREFIX = "Oracle Database 10";
	private final static String O11PREFIX = "Oracle Database 11";
	private final static String S2000PREFIX = "8.0";
	private final static String S2005PREFIX = "9.0";

	/**
	 * These are the ids setDBVersion stores; SQL (0) is also the result for a dialect 1 version
	 * string that contains S2000PREFIX.
	 */
	public static final int SQL = 0;
	public static final int ORACLE8 = 1;
	public static final int ORACLE90 = 2;
	public static final int ORACLE9X = 3;
	public static final int ORACLE10 = 4;
	public static final int SQLSERVER2005 = 5;
	public static final int ORACLE11 = 6;

	public static final String REVISION = "$Revision: 8 $";

	static {
		// Errors during this first read are logged by initialize and do not make class loading
		// fail.
		initialize();
	}

	public static void initialize() {
		try {
			if (!initialized)
				init();
			initialized = true;
		} catch (Throwable t) {
			AppLog.log(t);
		}
	}

	/**
	 * Clearing the flag forces init to run again; if the default account has no subgroup, init
	 * leaves the existing table entries untouched.
	 */
	public static void reinitialize() {
		initialized = false;
		initialize();
	}

	public static Object[] getKeys() {
		return infos.getKeyList();
	}

	/**
	 * @param id either 11 (for data source) or 1 (for repository)
	 * @return the AppConnectionInfo instance that is associated with the connection id 
	 */
	public static AppConnectionInfo get(int id) {
		// The id is boxed as an Integer so it matches the keys put by setCurrentAccount and
		// setConnectionPool.
		return (AppConnectionInfo) infos.get(new Integer(id));
	}

	public int getSQLDialect() {
		return sqlDialect;
	}

	public String getAccountName() {
		return accountName;
	}

	public int getMinConnections() {
		return minConnections;
	}

	public int getMaxConnections() {
		return maxConnections;
	}

	public String getProvider() {
		return provider;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	public String getInstance() {
		return instance;
	}

	public String getUsername() {
		return uid;
	}

	public String getPassword() {
		return password;
	}

	public static String createDBAccount(String aDBAccountID, boolean bCurrentOnly, String aName, int aSQLDialect,
			String aDSProvider, String aDSUid, String aDSPwd, String aDSHost, String aDSPort, String aDSInstance,
			int aDSMinPoolSize, int aDSMaxPoolSize, String aRepoUid, String aRepoPwd, String aRepoHost,
			String aRepoPort, String aRepoInstance, int aRepoMinPoolSize, int aRepoMaxPoolSize) {

		AppSettingsGroup rootGroup = AppSettings.SERVER_SETTINGS.createSubGroup("Accounts");

		AppSettingsGroup group = null;

		// An id that names no existing subgroup is replaced by a fresh id from AppApplAccount with
		// a new subgroup, and that new id is what the method returns.
		if (rootGroup.containsSubGroup(aDBAccountID)) {
			group = rootGroup.getSubGroup(aDBAccountID, false);
		}

		if (group == null) {
			aDBAccountID = AppApplAccount.getNewDatabaseAccountID();
			group = rootGroup.createSubGroup(aDBAccountID);
		}

		// Equal minimum and maximum sizes pass; a failure throws Error, not an Exception, so
		// handlers that catch Exception will not stop it.
		if (aDSMaxPoolSize < aDSMinPoolSize || aRepoMaxPoolSize < aRepoMinPoolSize) {
			throw new Error("Maximum pool size cannot be smaler than the minimum poolsize !");
		}

		// Every text argument is trimmed before storing, so each must be non-null or trim throws
		// NullPointerException.
		group.setProperty("Account Type", new Integer(1));
		group.setProperty("Account Name", aName.trim());
		group.setProperty("SQL Dialect", new Integer(aSQLDialect));
		group.setProperty("DS Provider", aDSProvider);
		group.setProperty("DS User Name", aDSUid.trim());
		// The trimmed password is stored only in transformed form; getConnectionInfoDS reverses it
		// with the same call.
		byte[] bstrEncDSPwd = AppCryptor.transform("<encryption-key>", AppUtilities.toByteArray(aDSPwd.trim()));
		group.setProperty("DS Password", bstrEncDSPwd);
		group.setProperty("DS Host", aDSHost.trim());
		group.setProperty("DS Port", aDSPort.trim());
		group.setProperty("DS Instance", aDSInstance.trim());
		group.setProperty("DS Minimum Poolsize", new Integer(aDSMinPoolSize));
		group.setProperty("DS Maximum Poolsize", new Integer(aDSMaxPoolSize));
		group.setProperty("Repo User Name", aRepoUid.trim());
		byte[] bstrEncRepPwd = AppCryptor.transform("<encryption-key>", AppUtilities.toByteArray(aRepoPwd.trim()));
		group.setProperty("Repo Password", bstrEncRepPwd);
		group.setProperty("Repo Host", aRepoHost.trim());
		group.setProperty("Repo Port", aRepoPort.trim());
		group.setProperty("Repo Instance", aRepoInstance.trim());
		group.setProperty("Repo Minimum Poolsize", new Integer(aRepoMinPoolSize));
		group.setProperty("Repo Maximum Poolsize", new Integer(aRepoMaxPoolSize));
		// The account group is saved and closed before the root group is touched.
		group.save();
		group.close();
		// Only with bCurrentOnly does the account become the default, and even then the cached
		// table keeps the old account until setCurrentAccount or reinitialize runs.
		if (bCurrentOnly) {
			rootGroup.setProperty("default", aDBAccountID);
			rootGroup.save();
			rootGroup.close();
		}
		return aDBAccountID;
	}

	public static String getCurrentDefault() {
		AppSettingsGroup rootGroup = AppSettings.SERVER_SETTINGS.createSubGroup("Accounts");
		String currentDefault = rootGroup.getProperty("default");
		rootGroup.close();
		return currentDefault;
	}

	public static void setCurrentDefault(String aDBID) {
		AppSettingsGroup rootGroup = AppSettings.SERVER_SETTINGS.createSubGroup("Accounts");
		rootGroup.setProperty("default", aDBID);
		rootGroup.save();
		rootGroup.close();
	}

	public static void deleteDBAccount(String aDBID) {
		AppSettingsGroup rootGroup = AppSettings.SERVER_SETTINGS.createSubGroup("Accounts");
		// Only the subgroup is removed; the "default" property and the cached table are left as
		// they were.
		rootGroup.deleteSubGroup(aDBID);
		rootGroup.save();
		rootGroup.close();
	}

	/**
	 * Reads the current database access connection information.
	 */
	private static void init() {
		String currentAccount = null;
		AppSettingsGroup rootGroup = AppSettings.SERVER_SETTINGS.createSubGroup("Accounts");
		currentAccount = rootGroup.getProperty("default");

		// When the default names no existing subgroup, nothing is loaded whether or not other
		// accounts exist, and infos is not cleared.
		if (!rootGroup.containsSubGroup(currentAccount)) {
			String[] strDBAccounts = rootGroup.getSubGroupNames();
			// no DB account specified, exit without action
			if (strDBAccounts == null || strDBAccounts.length == 0)
				return;
		} else {
			setCurrentAccount(currentAccount);
		}

	}

	/**
	 * Loads the connection information of the given database account
	 */
	public static void setCurrentAccount(String aDBID) {
		// The table is cleared before both lookups, so a failure in the first leaves it empty and
		// a failure in the second leaves only key 11; the error is logged, not rethrown.
		try {
			((Hashtable) infos).clear();

			infos.put(new Integer(11), getConnectionInfoDS(aDBID)); // 11 = datasource
			infos.put(new Integer(1), getConnectionInfoRepo(aDBID)); // 1 = repository
		} catch (Throwable t) {
			AppLog.log("Data Access", t);
		}
	}

	public static AppConnectionInfo getConnectionInfoDS(String aDBID) {
		AppSettingsGroup rootGroup = AppSettings.SERVER_SETTINGS.createSubGroup("Accounts");
		AppSettingsGroup group = rootGroup.getSubGroup(aDBID, true);

		AppConnectionInfo info = new AppConnectionInfo();
		info.accountName = group.getProperty("Account Name");
		// A missing dialect defaults to SQL (0), and missing pool sizes to 6 and 16.
		info.sqlDialect = group.getPropertyAsInteger("SQL Dialect", new Integer(SQL));
		info.minConnections = group.getPropertyAsInteger("DS Minimum Poolsize", new Integer(6));
		info.maxConnections = group.getPropertyAsInteger("DS Maximum Poolsize", new Integer(16));
		info.provider = group.getProperty("DS Provider");
		info.uid = group.getProperty("DS User Name");
		byte[] pwd_binary = group.getPropertyAsByteArray("DS Password");
		// A missing password becomes the empty string rather than null.
		if (pwd_binary == null)
			info.password = "";
		else {
			pwd_binary = AppCryptor.transform("<encryption-key>", pwd_binary);
			info.password = AppUtilities.toString(pwd_binary);
		}
		info.host = group.getProperty("DS Host");
		// The literal %COMPUTERNAME% is replaced by the local host name, then by the local address
		// text if that fails; if both lookups fail the literal stays.
		if (info.host != null && info.host.equals("%COMPUTERNAME%")) {
			try {
				info.host = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				try {
					info.host = InetAddress.getLocalHost().getHostAddress();
				} catch (UnknownHostException ex) {
				}
			}
		}
		info.port = group.getProperty("DS Port");
		info.instance = group.getProperty("DS Instance");
		// Runs last so it sees the host, port and instance read above and fills only what is still
		// empty.
		info.convertTo45(group.getProperty("DS DSN"));

		return info;
	}

	/**
	 * Same steps as getConnectionInfoDS with Repo-prefixed keys; the DSN fallback reads the same
	 * "DS DSN" property.
	 */
	public static AppConnectionInfo getConnectionInfoRepo(String aDBID) {
		AppSettingsGroup rootGroup = AppSettings.SERVER_SETTINGS.createSubGroup("Accounts");
		AppSettingsGroup group = rootGroup.getSubGroup(aDBID, true);
		AppConnectionInfo info = new AppConnectionInfo();
		info.accountName = group.getProperty("Account Name");
		info.sqlDialect = group.getPropertyAsInteger("SQL Dialect", new Integer(SQL));
		info.minConnections = group.getPropertyAsInteger("Repo Minimum Poolsize", new Integer(6));
		info.maxConnections = group.getPropertyAsInteger("Repo Maximum Poolsize", new Integer(16));
		info.provider = group.getProperty("Repo Provider");
		info.uid = group.getProperty("Repo User Name");
		byte[] pwd_binary = group.getPropertyAsByteArray("Repo Password");
		if (pwd_binary == null)
			info.password = "";
		else {
			pwd_binary = AppCryptor.transform("<encryption-key>", pwd_binary);
			info.password = AppUtilities.toString(pwd_binary);
		}
		info.host = group.getProperty("Repo Host");
		if (info.host != null && info.host.equals("%COMPUTERNAME%")) {
			try {
				info.host = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				try {
					info.host = InetAddress.getLocalHost().getHostAddress();
				} catch (UnknownHostException ex) {
				}
			}
		}
		info.port = group.getProperty("Repo Port");
		info.instance = group.getProperty("Repo Instance");
		info.convertTo45(group.getProperty("DS DSN"));

		return info;
	}

	// takes a DSN and separates host, port and instance
	// where they are not set yet.
	// ORA: port defaults to 1521, the DSN may be host:port:dbname
	// MSSQL: port defaults to 1433, the DSN may be host/instance
	private void convertTo45(String aDSN) {
		try {
			// Nulls become empty strings first so the length checks below cannot throw.
			if (host == null)
				host = "";
			if (port == null)
				port = "";
			if (instance == null)
				instance = "";

			// Dialect 0: an empty port becomes 1521 and the DSN is split only while instance is
			// empty. "dbhost:1600:db1" gives host "dbhost", port "1600", instance "db1";
			// "dbhost:db1" sets only host, leaving port at 1521 and instance empty; a DSN without
			// a colon becomes the instance.
			if (sqlDialect == 0) {
				if (port.length() == 0)
					port = "1521";
				if (instance.length() == 0 && aDSN != null) {
					int firstInd = aDSN.indexOf(":");
					if (firstInd > -1) {
						int nextInd = aDSN.substring(firstInd + 1).indexOf(":");
						host = aDSN.substring(0, firstInd);
						if (nextInd > -1) {
							port = aDSN.substring(firstInd + 1).substring(0, nextInd);
							instance = aDSN.substring(firstInd + 1).substring(nextInd + 1);
						}
					} else
						instance = aDSN;
				}
				return;
			} else {
				// Any other dialect: an empty port becomes 1433 and the DSN is used only while
				// host is empty. "srv/inst" gives host "srv" and overwrites instance with "inst";
				// "srv" sets only host.
				if (port.length() == 0)
					port = "1433";
				if (host.length() == 0 && aDSN != null) {
					if (aDSN.indexOf("/") > -1) {
						host = aDSN.substring(0, aDSN.indexOf("/"));
						instance = aDSN.substring(aDSN.indexOf("/") + 1);
					} else {
						host = aDSN;
					}
				}
				return;
			}
		} catch (Throwable t) {
			// On any error the fields keep whatever values were set before it.
			AppDebug.println(t);
		}
	}

	/**
	 * Replaces all connection information with the given one.
	 */
	public static void setConnectionPool(
		int id,
		String accountName,
		int sqlDialect,
		int minConnections,
		int maxConnections,
		String provider,
		String uid,
		String password,
		String host,
		String port,
		String instance) {
		((Hashtable) infos).clear();
		// The table was cleared just above, so it now holds only this id; values are stored as
		// given, without convertTo45, and dBVersion stays 0.
		AppConnectionInfo info = new AppConnectionInfo();
		info.accountName = accountName;
		info.sqlDialect = sqlDialect;
		info.minConnections = minConnections;
		info.maxConnections = maxConnections;
		info.provider = provider;
		info.uid = uid;
		info.password = password;
		info.host = host;
		info.port = port;
		info.instance = instance;
		infos.put(new Integer(id), info);
	}

	public static void printAll() {
		try {
			// init reloads the default account into the table before printing, so what is shown is
			// the current settings, not an earlier setConnectionPool entry.
			init();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		Enumeration elenum = ((Hashtable) infos).elements();
		while (elenum.hasMoreElements()) {
			((AppConnectionInfo) elenum.nextElement()).print();
		}
	}

	private void print() {
		System.out.println("/s/nPrinting connection ");
		System.out.println("Account name   : " + accountName);
		System.out.println("SQL dialect    : " + sqlDialect);
		System.out.println("Min. size      : " + minConnections);
		System.out.println("Max. size      : " + maxConnections);
		System.out.println("Provider       : " + provider);
		System.out.println("User name      : " + uid);
		// Only whether a password is set is shown, never its text.
		System.out.println("Password       : " + (password == null ? "null" : "********"));
		System.out.println("Host           : " + host);
		System.out.println("Port           : " + port);
		System.out.println("Instance       : " + instance);
	}

	public int getDBVersion() {
		return dBVersion;
	}

	/**
	 * Sets the database version ID from the given database version string.
	 * 
	 * @param dBVersion
	 *          the database version string
	 */
	public void setDBVersion(String dBVersion) {
		// Dialect 1: text containing S2000PREFIX gives SQL, anything else SQLSERVER2005. Other
		// dialects are tested in order: O8PREFIX gives ORACLE8, O11PREFIX gives ORACLE11, text
		// lacking O9XPREFIX gives ORACLE10 (including any unmatched string), O90PREFIX gives
		// ORACLE90, else ORACLE9X. For example, text with O9XPREFIX and " 9.2." gives ORACLE9X. A
		// null argument throws NullPointerException.
		if (sqlDialect == 1) {
			this.dBVersion = (dBVersion.indexOf(S2000PREFIX) != -1) ? SQL : SQLSERVER2005;
		} else {
			this.dBVersion = (dBVersion.indexOf(O8PREFIX) != -1) ? ORACLE8 : (dBVersion.indexOf(O11PREFIX) != -1) ? AppConnectionInfo.ORACLE11
					: (dBVersion.indexOf(O9XPREFIX) == -1) ? AppConnectionInfo.ORACLE10
							: (dBVersion.indexOf(O90PREFIX) != -1) ? AppConnectionInfo.ORACLE90 : AppConnectionInfo.ORACLE9X;
		}
		// Prints both the raw text and the chosen id only when the DEBUGCLOB directive is on.
		if (AppCompilerDirectives.DEBUGCLOB) {
			AppDebug.println("DBVersion is " + dBVersion);
			AppDebug.println("DBVersion ID is " + this.dBVersion);
		}
	}
}
