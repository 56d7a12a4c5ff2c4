package com.hp.ifc.util;

import com.hp.ifc.bus.ps.IAppSrvDispatch;
import com.hp.ifc.sys.AppORB;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.IAppEntity;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Who uses an item: the accounts that have it open in a form, those of
 * them that are changing it, and whether another account saved it since.
 * The forms of the clients register, update and unregister their use; the
 * server keeps the uses (the static methods it is called on), so that each
 * client sees the uses of all of them.
 */
public final class AppEntityUsageManager
{
	private static final String SERVER_CLASS = "com.hp.ifc.util.AppEntityUsageManager"; //$NON-NLS-1$

	/** Server: item id (AppOID) to a Hashtable of account id (AppOID) to Usage. */
	private static final Hashtable usages = new Hashtable();

	/** Client: the use (key) to the listener of the form showing the item. */
	private static final Hashtable listeners = new Hashtable();

	private AppEntityUsageManager()
	{
	}

	/**
	 * Is told how many accounts view and change the item it shows, and
	 * whether another account saved it.
	 */
	public interface IAppEntityUsageListener
	{
		void updateState(long viewingUsers, long editingUsers, boolean saved);
	}

	/** The use of an item by one account. */
	private static class Usage
	{
		boolean editing;
		boolean savedByOthers;
	}

	/**
	 * The account of the item's session opened the item in a form.
	 * 
	 * @param context the item whose form holds the form of this item, or null
	 * @param listener is told the uses of the item
	 */
	public static void registerUsage(IAppEntity entity, Long context, IAppEntityUsageListener listener)
	{
		if (listener != null)
			listeners.put(key(entity), listener);
		notify(entity, (long[]) call("register", new Object[] { entity.getID(), entity.getSession().getAccountID() })); //$NON-NLS-1$
	}

	/**
	 * The account changes the item (modified) or no longer does, or saved it.
	 */
	public static void updateUsage(IAppEntity entity, Long context, boolean modified, boolean saved)
	{
		notify(entity, (long[]) call("update", new Object[] { entity.getID(), entity.getSession().getAccountID(), Boolean.valueOf(modified), Boolean.valueOf(saved) })); //$NON-NLS-1$
	}

	/**
	 * The account closed the item.
	 */
	public static void unregisterUsage(IAppEntity entity)
	{
		listeners.remove(key(entity));
		call("unregister", new Object[] { entity.getID(), entity.getSession().getAccountID() }); //$NON-NLS-1$
	}

	/**
	 * @param editors only the accounts changing the item, else all using it
	 * @param includeSelf whether the account of the item's session is among them
	 * @return the accounts using the item
	 */
	public static AppOID[] getAllUsingUsers(IAppEntity entity, boolean editors, boolean includeSelf)
	{
		return (AppOID[]) call("getUsers", new Object[] { entity.getID(), entity.getSession().getAccountID(), Boolean.valueOf(editors), Boolean.valueOf(includeSelf) }); //$NON-NLS-1$
	}

	private static Object call(String method, Object[] args)
	{
		return ((IAppSrvDispatch) AppORB.proxyOf(IAppSrvDispatch.class)).invokeStatic(SERVER_CLASS, method, args);
	}

	/**
	 * @return the use of the item by the account of its session
	 */
	private static String key(IAppEntity entity)
	{
		return entity.getSession().getAccountID() + "/" + entity.getID(); //$NON-NLS-1$
	}

	private static void notify(IAppEntity entity, long[] state)
	{
		IAppEntityUsageListener listener = (IAppEntityUsageListener) listeners.get(key(entity));
		if (listener != null)
			listener.updateState(state[0], state[1], state[2] != 0);
	}

	// ---------------------------------------------------------------- server

	/**
	 * Server: the account opened the item.
	 * 
	 * @return the state of the item for the account (see state)
	 */
	public static synchronized long[] register(AppOID item, AppOID account)
	{
		Hashtable accounts = (Hashtable) usages.get(item);
		if (accounts == null)
		{
			accounts = new Hashtable();
			usages.put(item, accounts);
		}
		accounts.put(account, new Usage());
		return state(item, account);
	}

	/**
	 * Server: the account changes the item or not, or saved it (the other
	 * accounts using it are told it was saved).
	 */
	public static synchronized long[] update(AppOID item, AppOID account, Boolean modified, Boolean saved)
	{
		Hashtable accounts = (Hashtable) usages.get(item);
		Usage own = (accounts == null) ? null : (Usage) accounts.get(account);
		if (own == null)
		{
			register(item, account);
			accounts = (Hashtable) usages.get(item);
			own = (Usage) accounts.get(account);
		}
		own.editing = modified.booleanValue();
		if (saved.booleanValue())
		{
			own.savedByOthers = false;
			for (Enumeration e = accounts.keys(); e.hasMoreElements();)
			{
				Object other = e.nextElement();
				if (!other.equals(account))
					((Usage) accounts.get(other)).savedByOthers = true;
			}
		}
		return state(item, account);
	}

	/**
	 * Server: the account closed the item.
	 */
	public static synchronized void unregister(AppOID item, AppOID account)
	{
		Hashtable accounts = (Hashtable) usages.get(item);
		if (accounts == null)
			return;
		accounts.remove(account);
		if (accounts.isEmpty())
			usages.remove(item);
	}

	/**
	 * Server: the accounts using the item.
	 */
	public static synchronized AppOID[] getUsers(AppOID item, AppOID account, Boolean editors, Boolean includeSelf)
	{
		Vector result = new Vector();
		Hashtable accounts = (Hashtable) usages.get(item);
		for (Enumeration e = (accounts == null) ? new Hashtable().keys() : accounts.keys(); e.hasMoreElements();)
		{
			AppOID other = (AppOID) e.nextElement();
			if ((includeSelf.booleanValue() || !other.equals(account)) && (!editors.booleanValue() || ((Usage) accounts.get(other)).editing))
				result.addElement(other);
		}
		AppOID[] array = new AppOID[result.size()];
		result.copyInto(array);
		return array;
	}

	/**
	 * @return the accounts viewing the item, those changing it, and 1 if
	 *         another account saved it since the account opened or saved it
	 */
	private static long[] state(AppOID item, AppOID account)
	{
		long viewing = 0;
		long editing = 0;
		Hashtable accounts = (Hashtable) usages.get(item);
		for (Enumeration e = accounts.elements(); e.hasMoreElements();)
		{
			if (((Usage) e.nextElement()).editing)
				editing++;
			else
				viewing++;
		}
		return new long[] { viewing, editing, ((Usage) accounts.get(account)).savedByOthers ? 1 : 0 };
	}
}
