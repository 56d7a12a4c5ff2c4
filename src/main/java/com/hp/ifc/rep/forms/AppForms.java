package com.hp.ifc.rep.forms;

import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppRepository;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.rep.IAppCacheUpdateListener;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.wf.AppSession;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The forms of the repository, loaded on first use (see AppObjectModel for
 * the server method).
 */
public final class AppForms
{
	private static final long CACHE_ID = 208L;

	private static final AppForms instance = new AppForms();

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
	 * @return the one instance (refreshData)
	 */
	public static AppForms getSingleton()
	{
		return instance;
	}

	/**
	 * Reads the forms again: from the cache when current, else from the server.
	 */
	public void refreshData(AppSession session)
	{
		synchronized (AppForms.class)
		{
			forms = null;
			getTable();
		}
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

	/**
	 * @return the forms that are no subforms nor forms of a part of another
	 *         item (an entity without an id of its own), and that the role
	 *         may use.
	 */
	public static synchronized AppFormInfo[] getMasterForms(AppRoleInfo role)
	{
		Vector masters = new Vector();
		for (Enumeration e = getTable().elements(); e.hasMoreElements();)
		{
			AppFormInfo form = (AppFormInfo) e.nextElement();
			if (!form.isSubForm() && form.getEntityInfo().getPrimaryKeyID() != null && role.getUIAccess().accessToForm(role, form))
				masters.addElement(form);
		}
		AppFormInfo[] result = new AppFormInfo[masters.size()];
		masters.copyInto(result);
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
