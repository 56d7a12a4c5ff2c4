package com.hp.ifc.rep.forms;

import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppRepository;
import com.hp.ifc.rep.IAppCacheUpdateListener;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppHashTable;

/**
 * The forms of the repository, loaded on first use (see AppObjectModel for
 * the server method).
 */
public final class AppForms
{
	private static final long CACHE_ID = 208L;

	private static AppHashTable forms;

	static
	{
		AppCacheManager.addListener(new IAppCacheUpdateListener()
		{
			public void cacheUpdate(AppOID cacheId, Object data)
			{
				if (cacheId.equals(CACHE_ID))
					setForms(null);
			}
		});
	}

	private AppForms()
	{
	}

	/**
	 * Sets the forms (AppOID to AppFormInfo); null loads them again on next use.
	 */
	public static synchronized void setForms(AppHashTable table)
	{
		forms = table;
	}

	public static synchronized AppFormInfo getFormInfo(AppOID id)
	{
		if (forms == null)
		{
			forms = (AppHashTable) AppRepository.refresh(CACHE_ID, "forms.rep", "com.hp.ifc.bus.AppSrvRepository", "loadForms", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (forms == null)
				forms = new AppHashTable();
		}
		return (id == null) ? null : (AppFormInfo) forms.get(id);
	}
}
