package com.hp.ifc.rep;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.AppWorkflowManager;

/**
 * Base of the managers that keep one kind of repository info as the
 * records of an entity hold them (templates ...): the infos by id, read
 * from the repository with refreshData on first use and read again after
 * the records of the entity changed.
 */
public abstract class AppAbstractDBInfoManager implements IAppCacheUpdateListener
{
	private AppHashTable infos;

	protected AppAbstractDBInfoManager()
	{
	}

	/**
	 * Reads the infos from the repository for the session (setInfos).
	 */
	public abstract void refreshData(AppSession session);

	/**
	 * @return the name of the cache file of the infos
	 */
	public abstract String getFilename();

	/**
	 * @return the entity whose records the infos are
	 */
	public abstract AppOID getEntityID();

	/**
	 * @return the infos by id (AppOID to info), read on first use with the
	 *         current session
	 */
	public synchronized AppHashTable getInfos()
	{
		if (infos == null)
		{
			AppSession session = AppWorkflowManager.getCurrentSession();
			if (session != null)
				refreshData(session);
			if (infos == null)
				infos = new AppHashTable();
		}
		return infos;
	}

	protected synchronized void setInfos(AppHashTable infos)
	{
		this.infos = infos;
	}

	public synchronized void addInfo(AppAbstractInfo info)
	{
		getInfos().put(info.getID(), info);
	}

	public synchronized void removeInfo(AppOID id)
	{
		if (id != null)
			getInfos().remove(id);
	}

	/**
	 * The records of the entity changed: the infos are read again on next use.
	 */
	public void cacheUpdate(AppOID cacheId, Object data)
	{
		if (cacheId.equals(getEntityID()))
			setInfos(null);
	}
}
