package com.hp.ifc.wf;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.io.IAppPersistable;
import com.hp.ifc.net.AppURL;
import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.rscman.AppResourceManager;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The session of a logged-on account, on the client and on the server.<p>
 *
 * A client session is made with the account and connected
 * (AppWorkflowManager.connect): the server opens a session of its own for
 * it (AppWorkflowManager.newSession) and returns it in the login result; the
 * client session takes the id and the account of it (setLoginResult) and
 * then names the server session by that id in every server call.<p>
 *
 * The session hands out the entity homes, one per entity, and knows the
 * person of the account and the workgroups of that person. Stored with
 * save/load: id, account, role id, locale, interactive flag, client host
 * name and notification port.
 */
public class AppSession implements IAppPersistable
{
	private static final int VERSION = 1;

	/** Entity of the persons. */
	private static final long PERSON = 555155484L;
	/** Entity of the accounts. */
	private static final long ACCOUNT = 201L;
	/** Entity of the languages. */
	private static final long LANGUAGE = 204L;

	/** Client sessions logged on to a server (weak references). */
	private static final Vector clientSessions = new Vector();
	private static final SecureRandom random = new SecureRandom();

	private int id;
	private AppApplAccount account;
	private int roleID = -1;
	private AppRoleInfo roleInfo;
	private boolean roleCacheUnfresh;
	private int locale;
	private boolean interactive;
	private String hostName;
	private int ipPort;

	private AppURL serverURL;
	private boolean check;
	private boolean findExactSearchcode;
	private Hashtable properties = new Hashtable();
	private Hashtable homes = new Hashtable();

	private boolean personDefined;
	private AppOID currentPerson;
	private AppOID[] currentWorkgroups;
	private AppOID[] accountsWithSameWorkgroup;

	private AppSession()
	{
	}

	/**
	 * A client session, not connected yet.
	 *
	 * @param role        the role the user logs on with, -1 for none
	 * @param interactive true when a user works with the session
	 */
	public AppSession(AppApplAccount account, int role, boolean interactive)
	{
		this.account = account;
		this.roleID = role;
		this.interactive = interactive;
		this.locale = localeOf(account);
		this.hostName = AppSystem.getLocalHostname();
		this.ipPort = callbackPort(interactive);
	}

	/**
	 * @return the port the user's options name for the server's notifications
	 *         of an interactive session (Network.CallbackPort), 0 for the
	 *         default port
	 */
	private static int callbackPort(boolean interactive)
	{
		String folder = AppSystem.getUserFolder();
		if (!interactive || folder == null)
			return 0;
		return AppResourceManager.get(folder + "user.dat").getProperty("Network.CallbackPort", 0); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * A session the server opens for a client.
	 *
	 * @param clientHostName the host of the client
	 * @param clientPort     the port the client takes notifications on, 0 for none
	 */
	public AppSession(int id, AppApplAccount account, AppRoleInfo role, String clientHostName, int clientPort)
	{
		this.id = id;
		this.account = account;
		this.roleInfo = role;
		this.hostName = clientHostName;
		this.ipPort = clientPort;
		this.interactive = clientPort > 0;
		this.locale = localeOf(account);
	}

	private static int localeOf(AppApplAccount account)
	{
		AppOID language = account == null ? null : account.getLanguage();
		return language == null ? AppDictionary.getDefaultLocale() : (int) language.longValue();
	}

	// ----------------------------------------------------------- identity

	public int getID()
	{
		return id;
	}

	public AppApplAccount getApplAccount()
	{
		return account;
	}

	/**
	 * @return the account of the session (as getApplAccount)
	 */
	public AppApplAccount getAccount()
	{
		return account;
	}

	/**
	 * @return the id of the account, null before the account is known to the server
	 */
	public AppOID getAccountID()
	{
		return account == null ? null : account.getID();
	}

	/**
	 * @return the role of the account; read again after setRoleCacheUnfresh
	 */
	public AppRoleInfo getRoleInfo()
	{
		if (roleCacheUnfresh && getAccountID() != null)
		{
			roleCacheUnfresh = false;
			setRoleInfo(AppWorkflowManager.CachedRole.getRoleInfo(getAccountID()));
		}
		return roleInfo;
	}

	/**
	 * Drops the role cached on this client (the role file of the cache
	 * folder): the role is read from the server again on next use.
	 */
	public void setRoleCacheUnfresh()
	{
		new File(AppSystem.getCacheFolder() + "role.rep").delete(); //$NON-NLS-1$
		roleCacheUnfresh = true;
	}

	/**
	 * The role decides the rights of the entity homes: they are made anew.
	 */
	public void setRoleInfo(AppRoleInfo roleInfo)
	{
		this.roleInfo = roleInfo;
		homes.clear();
	}

	public boolean isInteractive()
	{
		return interactive;
	}

	public String getHostName()
	{
		return hostName;
	}

	public int getIPPort()
	{
		return ipPort;
	}

	public void setIPPort(int ipPort)
	{
		this.ipPort = ipPort;
	}

	public int getLocale()
	{
		return locale;
	}

	public void setLocale(int locale)
	{
		this.locale = locale;
	}

	public AppDictionary getDictionary()
	{
		return AppDictionary.getInstance(locale);
	}

	/**
	 * @return the server the session is logged on to, null in process
	 */
	public AppURL getServerURL()
	{
		return serverURL;
	}

	public void setServerURL(AppURL serverURL)
	{
		this.serverURL = serverURL;
	}

	public boolean getFindExactSearchcode()
	{
		return findExactSearchcode;
	}

	/**
	 * @param exact true: a search code finds only the record with that code,
	 *              false: the records whose code starts with it
	 */
	public void setFindExactSearchcode(boolean exact)
	{
		findExactSearchcode = exact;
	}

	public Object getProperty(String name)
	{
		return properties.get(name);
	}

	// ------------------------------------------------------------- login

	/**
	 * Logs on to the server (see AppWorkflowManager.connect).
	 *
	 * @param check true to log on with the application account only
	 */
	public void connect(boolean check)
	{
		this.check = check;
		AppWorkflowManager.connect(this, check);
	}

	/**
	 * Logs on again, after the server lost the session or the connection.
	 */
	public void reconnect()
	{
		AppWorkflowManager.connect(this, check);
	}

	/**
	 * Takes over the session the server opened at the login: its id, and its
	 * account with the connection settings (name, password, server) of this
	 * session. Without a server session the session works in this process: it
	 * gets an id of its own and the role of its account.
	 */
	public void setLoginResult(AppSession serverSession)
	{
		if (serverSession == null)
		{
			if (id == 0)
				id = random.nextInt(Integer.MAX_VALUE - 1) + 1;
			if (roleInfo == null && getAccountID() != null)
				roleInfo = AppWorkflowManager.CachedRole.getRoleInfo(getAccountID());
		}
		else
		{
			id = serverSession.id;
			AppApplAccount serverAccount = serverSession.account;
			if (serverAccount != null && serverAccount != account)
			{
				serverAccount.setApplAccountName(account.getApplAccountName());
				serverAccount.setApplPassword(account.getApplPassword());
				serverAccount.setApplServer(account.getApplServer());
				account = serverAccount;
			}
			register(this);
		}
		homes.clear();
		personDefined = false;
	}

	/**
	 * @return the number of logged-on client sessions that use the server
	 */
	public static int getClientSessionAmount(AppURL url)
	{
		int amount = 0;
		synchronized (clientSessions)
		{
			for (Enumeration e = ((Vector) clientSessions.clone()).elements(); e.hasMoreElements();)
			{
				WeakReference ref = (WeakReference) e.nextElement();
				AppSession session = (AppSession) ref.get();
				if (session == null)
					clientSessions.removeElement(ref);
				else if (url == null ? session.serverURL == null : url.equals(session.serverURL))
					amount++;
			}
		}
		return amount;
	}

	private static void register(AppSession session)
	{
		synchronized (clientSessions)
		{
			for (Enumeration e = clientSessions.elements(); e.hasMoreElements();)
			{
				if (((WeakReference) e.nextElement()).get() == session)
					return;
			}
			clientSessions.addElement(new WeakReference(session));
		}
	}

	/**
	 * Stores the language as the language of the account.
	 */
	public void saveLocale(AppOID language)
	{
		AppEntityInfo accountInfo = AppObjectModel.getEntityInfo(ACCOUNT);
		AppOID languageAttr = accountInfo == null ? null : referenceTo(accountInfo, LANGUAGE);
		if (languageAttr == null || getAccountID() == null)
			return;
		IAppEntity accountEntity = getEntityHome(ACCOUNT).open(getAccountID(), new AppAttributeSelection(languageAttr),
				false);
		accountEntity.beginEdit(false);
		accountEntity.setValue(languageAttr, language, false);
		if (accountEntity.isChanged())
			accountEntity.saveEdit();
	}

	// -------------------------------------------------------------- homes

	public AppEntityHome getEntityHome(long entityID)
	{
		return getEntityHome(AppOIDPool.getOID(entityID));
	}

	/**
	 * @return the home of the entity, made with the home class of the entity
	 *         the first time it is asked for
	 */
	public AppEntityHome getEntityHome(AppOID entityID)
	{
		synchronized (homes)
		{
			AppEntityHome home = (AppEntityHome) homes.get(entityID);
			if (home != null)
				return home;
			AppEntityInfo info = AppObjectModel.getEntityInfo(entityID);
			if (info == null)
				throw new AppException("Unknown entity " + entityID); //$NON-NLS-1$
			try
			{
				home = (AppEntityHome) info.getHomeClass().newInstance();
			}
			catch (InstantiationException e)
			{
				throw new AppException("Cannot create the home of entity " + entityID + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
			}
			catch (IllegalAccessException e)
			{
				throw new AppException("Cannot create the home of entity " + entityID + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
			}
			home.initialize(this, info);
			homes.put(entityID, home);
			return home;
		}
	}

	/**
	 * An entity of the session was saved: cached records of its entity are
	 * read again.
	 */
	void entitySaved(AppEntity entity)
	{
		if (entity.getEntityInfo().isCached())
			AppEntityCache.getEntityCache(entity.getHome()).clear();
	}

	// ------------------------------------------------------ current person

	/**
	 * @return the person of the account, or null
	 */
	public AppOID getCurrentPerson()
	{
		if (!personDefined)
			defineCurrentPerson();
		return currentPerson;
	}

	/**
	 * @return the workgroups the person of the account is member of, or null
	 */
	public AppOID[] getCurrentWorkgroups()
	{
		if (!personDefined)
			defineCurrentPerson();
		return currentWorkgroups;
	}

	/**
	 * @return the accounts of the members of the workgroups of the person, or null
	 */
	public AppOID[] getCurrentAccountsWithSameWorkgroup()
	{
		if (!personDefined)
			defineCurrentPerson();
		return accountsWithSameWorkgroup;
	}

	/**
	 * Looks up the person of the account (the person whose account reference
	 * names it), the workgroups of the person (through the entity that links
	 * persons and workgroups) and the accounts of the other members.
	 */
	public void defineCurrentPerson()
	{
		personDefined = true;
		currentPerson = null;
		currentWorkgroups = null;
		accountsWithSameWorkgroup = null;
		AppEntityInfo person = AppObjectModel.getEntityInfo(PERSON);
		AppOID accountRef = person == null ? null : referenceTo(person, ACCOUNT);
		if (accountRef == null || getAccountID() == null)
			return;
		AppOID[] persons = values(person, person.getPrimaryKeyID(), new AppWhere(accountRef.longValue(), getAccountID()), true);
		if (persons.length == 0)
			return;
		currentPerson = persons[0];

		AppAttributeInfo assignedWorkgroup = AppObjectModel.getAttributeInfo(AppRoleInfo.attrAssignmentToWorkgroup);
		AppEntityInfo workgroup = assignedWorkgroup == null ? null : assignedWorkgroup.getEntityToInfo();
		AppEntityInfo[] entities = AppObjectModel.getAllEntities();
		for (int i = 0; workgroup != null && i < entities.length; i++)
		{
			AppOID personRef = referenceTo(entities[i], PERSON);
			AppOID workgroupRef = referenceTo(entities[i], workgroup.getID().longValue());
			if (personRef == null || workgroupRef == null || entities[i].isAbstract())
				continue;
			currentWorkgroups = values(entities[i], workgroupRef, new AppWhere(personRef.longValue(), currentPerson),
					true);
			AppWhere members = new AppWhere();
			members.putValue(1, new AppCriterium(workgroupRef.longValue(), currentWorkgroups));
			AppOID[] memberIDs = values(entities[i], personRef, members, currentWorkgroups.length > 0);
			AppWhere accounts = new AppWhere();
			accounts.putValue(1, new AppCriterium(person.getPrimaryKeyID().longValue(), memberIDs));
			accountsWithSameWorkgroup = values(person, accountRef, accounts, memberIDs.length > 0);
			break;
		}
	}

	/**
	 * @return the distinct non-empty ids the attribute holds in the records
	 *         of the entity that meet the where (none when query is false)
	 */
	private AppOID[] values(AppEntityInfo entity, AppOID attribute, AppWhere where, boolean query)
	{
		Vector ids = new Vector();
		AppRecordset rs = !query ? null
				: getEntityHome(entity.getID()).load(new AppAttributeSelection(attribute), where, null, null, false);
		if (rs != null && rs.getRecordCount() > 0)
		{
			rs.moveFirst();
			while (!rs.getEOF())
			{
				if (rs.getValue(0) != null)
				{
					AppOID value = AppOIDPool.getOID(rs.getField(0).getLong());
					if (!ids.contains(value))
						ids.addElement(value);
				}
				rs.moveNext();
			}
		}
		AppOID[] ret = new AppOID[ids.size()];
		ids.copyInto(ret);
		return ret;
	}

	/**
	 * @return the attribute of the entity that refers to the target entity, or null
	 */
	private static AppOID referenceTo(AppEntityInfo entity, long target)
	{
		AppAttributeInfo[] attributes = entity.getAttributes();
		for (int i = 0; i < attributes.length; i++)
		{
			AppEntityInfo to = attributes[i].getEntityToInfo();
			if (attributes[i].getSystemType() == 372965377L && to != null && to.getID().equals(target))
				return attributes[i].getID();
		}
		return null;
	}

	// ------------------------------------------------------------ storing

	public void load(IAppDataStream s)
	{
		if (s.readInt() > VERSION)
			throw new AppClassVersionException();
		id = s.readInt();
		account = (AppApplAccount) AppStreamer.readValue(s);
		roleID = s.readInt();
		locale = s.readInt();
		interactive = s.readBoolean();
		hostName = AppStreamer.readUTF(s);
		ipPort = s.readInt();
	}

	public void save(IAppDataStream s)
	{
		s.writeInt(VERSION);
		s.writeInt(id);
		AppStreamer.writeValue(s, account);
		s.writeInt(roleID);
		s.writeInt(locale);
		s.writeBoolean(interactive);
		AppStreamer.writeUTF(s, hostName);
		s.writeInt(ipPort);
	}
}
