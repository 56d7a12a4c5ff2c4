package com.hp.ifc.rep;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppOIDPool;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps the server version of every cached repository part (by entity id).
 * A cached copy is current while it was stored with the server version; a
 * change of a version is told to the listeners.
 */
public final class AppCacheManager
{
	private static final Hashtable serverVersions = new Hashtable();

	private static final Vector listeners = new Vector();

	/**
	 * The version a part whose server version is not known (2-tier: the
	 * server reports none) moves on to: new in every run, so that a copy
	 * cached in an earlier run is not taken as current.
	 */
	private static final int FIRST_VERSION = (int) (System.currentTimeMillis() / 1000L);

	private AppCacheManager()
	{
	}

	public static void addListener(IAppCacheUpdateListener listener)
	{
		listeners.addElement(listener);
	}

	/**
	 * @return the server version of the cached part, or null if unknown.
	 */
	public static Integer getServerVersion(long entityId)
	{
		return (Integer) serverVersions.get(Long.valueOf(entityId));
	}

	/**
	 * Takes the versions the server reported (at login); the listeners are
	 * told at once of every version that differs from a known one.
	 *
	 * @param versions entity id (AppOID) to version (Integer)
	 */
	public static void setServerVersionsImmediate(Hashtable versions)
	{
		Vector changed = new Vector();
		synchronized (serverVersions)
		{
			for (Enumeration e = versions.keys(); e.hasMoreElements(); )
			{
				AppOID id = (AppOID) e.nextElement();
				Integer version = (Integer) versions.get(id);
				Integer old = (Integer) serverVersions.put(id.toLong(), version);
				if (old != null && !old.equals(version))
					changed.addElement(id);
			}
		}
		for (int i = 0; i < changed.size(); i++)
		{
			AppOID id = (AppOID) changed.elementAt(i);
			notifyListeners(id, versions.get(id));
		}
	}

	/**
	 * The server copy of the part has changed (by a save of this process):
	 * its version moves on, so cached copies are no longer current, and the
	 * listeners are told.
	 */
	public static void setAsUnFresh(AppOID entityId)
	{
		setAsUnFresh(entityId.longValue());
	}

	public static void setAsUnFresh(long entityId)
	{
		Integer version;
		synchronized (serverVersions)
		{
			Integer old = getServerVersion(entityId);
			version = Integer.valueOf(old == null ? FIRST_VERSION : old.intValue() + 1);
			serverVersions.put(Long.valueOf(entityId), version);
		}
		notifyListeners(AppOIDPool.getOID(entityId), version);
	}

	/**
	 * Deletes the cached files of the user.
	 */
	public static void purgeCache()
	{
		String folder = AppRepository.getCacheFolder();
		String[] files = folder == null ? null : new File(folder).list();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++)
		{
			File file = new File(folder, files[i]);
			if (file.isFile() && !file.delete())
				AppLog.log("System", "Cannot delete cache file " + file); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private static void notifyListeners(AppOID id, Object version)
	{
		Object[] current = listeners.toArray();
		for (int i = 0; i < current.length; i++)
		{
			try
			{
				((IAppCacheUpdateListener) current[i]).cacheUpdate(id, version);
			}
			catch (Throwable t)
			{
				AppLog.log(t);
			}
		}
	}
}
