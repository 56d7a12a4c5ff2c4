package com.hp.ifc.rep.views;

import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppRepository;
import com.hp.ifc.rep.IAppCacheUpdateListener;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppHashTable;

/**
 * The views of the repository, loaded on first use (see AppObjectModel for
 * the server method).
 */
public final class AppViews
{
	private static final long CACHE_ID = 476381185L;

	private static AppHashTable views;

	static
	{
		AppCacheManager.addListener(new IAppCacheUpdateListener()
		{
			public void cacheUpdate(AppOID cacheId, Object data)
			{
				if (cacheId.equals(CACHE_ID))
					setViews(null);
			}
		});
	}

	private AppViews()
	{
	}

	/**
	 * Sets the views (AppOID to IAppViewInfo); null loads them again on next use.
	 */
	public static synchronized void setViews(AppHashTable table)
	{
		views = table;
	}

	public static synchronized IAppViewInfo getView(AppOID id)
	{
		if (views == null)
		{
			views = (AppHashTable) AppRepository.refresh(CACHE_ID, "views.rep", "com.hp.ifc.bus.AppSrvRepository", "loadViews", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (views == null)
				views = new AppHashTable();
		}
		return (id == null) ? null : (IAppViewInfo) views.get(id);
	}
}
