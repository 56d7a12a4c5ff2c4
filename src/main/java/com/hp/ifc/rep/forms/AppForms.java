package com.hp.ifc.rep.forms;

import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppRepository;
import com.hp.ifc.rep.IAppCacheUpdateListener;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppHashTable;

import java.util.Enumeration;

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
		return (id == null) ? null : (AppFormInfo) getTable().get(id);
	}

	/**
	 * @return the form with the name, or null.
	 */
	public static synchronized AppFormInfo getFormInfo(String name)
	{
		for (Enumeration e = getTable().elements(); e.hasMoreElements();)
		{
			AppFormInfo form = (AppFormInfo) e.nextElement();
			if (name != null && name.equals(form.toString()))
				return form;
		}
		return null;
	}

	/**
	 * @return all forms.
	 */
	public static synchronized AppFormInfo[] getForms()
	{
		AppHashTable table = getTable();
		AppFormInfo[] result = new AppFormInfo[table.size()];
		int i = 0;
		for (Enumeration e = table.elements(); e.hasMoreElements();)
			result[i++] = (AppFormInfo) e.nextElement();
		return result;
	}

	private static AppHashTable getTable()
	{
		if (forms == null)
		{
			forms = (AppHashTable) AppRepository.refresh(CACHE_ID, "forms.rep", "com.hp.ifc.bus.AppSrvRepository", "loadForms", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (forms == null)
				forms = new AppHashTable();
		}
		return forms;
	}
}
