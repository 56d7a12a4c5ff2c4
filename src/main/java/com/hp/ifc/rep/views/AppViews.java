package com.hp.ifc.rep.views;

import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppRepository;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.rep.IAppCacheUpdateListener;
import com.hp.ifc.sys.AppOIDFactory;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.wf.AppSession;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The views of the repository, loaded on first use (see AppObjectModel for
 * the server method), and the views the program defines in code (addView).
 * The system views saved or removed in the console (getSingleton) are
 * saved or removed through the session (AppRepository.saveInfo).
 */
public final class AppViews
{
	private static final long CACHE_ID = 476381185L;

	private static AppHashTable views;

	private static final AppViews singleton = new AppViews();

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

	private static AppHashTable views()
	{
		if (views == null)
		{
			views = (AppHashTable) AppRepository.refresh(CACHE_ID, "views.rep", "com.hp.ifc.bus.AppSrvRepository", "loadViews", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (views == null)
				views = new AppHashTable();
		}
		return views;
	}

	public static synchronized IAppViewInfo getView(AppOID id)
	{
		return (id == null) ? null : (IAppViewInfo) views().get(id);
	}

	/**
	 * Adds a view defined in code (or replaces the view with its id).
	 */
	public static synchronized void addView(IAppViewInfo view)
	{
		views().put(view.getID(), view);
	}

	public static synchronized IAppViewInfo[] getViews()
	{
		Vector result = new Vector();
		for (Enumeration e = views().elements(); e.hasMoreElements();)
			result.addElement(e.nextElement());
		IAppViewInfo[] array = new IAppViewInfo[result.size()];
		result.copyInto(array);
		return array;
	}

	/**
	 * @return the views of the entity.
	 */
	public static IAppViewInfo[] getEntityViews(AppOID entityID)
	{
		return getEntityViews(entityID, null);
	}

	/**
	 * @return the ids of the views of the entity that are of one of the types.
	 */
	public static AppOID[] getEntityViewIDs(AppOID entityID, int[] types)
	{
		IAppViewInfo[] found = getEntityViews(entityID, types);
		AppOID[] ids = new AppOID[found.length];
		for (int i = 0; i < ids.length; i++)
			ids[i] = found[i].getID();
		return ids;
	}

	private static IAppViewInfo[] getEntityViews(AppOID entityID, int[] types)
	{
		IAppViewInfo[] all = getViews();
		Vector result = new Vector();
		for (int i = 0; i < all.length; i++)
		{
			AppEntityInfo entity = all[i].getEntityInfo();
			if (entity != null && entity.getID().equals(entityID) && (types == null || contains(types, all[i].getType())))
				result.addElement(all[i]);
		}
		IAppViewInfo[] array = new IAppViewInfo[result.size()];
		result.copyInto(array);
		return array;
	}

	private static boolean contains(int[] values, int value)
	{
		for (int i = 0; i < values.length; i++)
		{
			if (values[i] == value)
				return true;
		}
		return false;
	}

	/**
	 * @return a new view of the type (AppViewTypeEnum) for the entity, with a
	 *         new id; null for a type that is only defined in code.
	 */
	public static IAppViewInfo create(int type, AppEntityInfo entity, AppRoleInfo role)
	{
		AppOID entityID = (entity == null) ? null : entity.getID();
		AppOID id = AppOIDFactory.create();
		switch (type)
		{
			case AppViewTypeEnum.TABLE:
			case AppViewTypeEnum.SP_TABLE:
				return new AppTableViewInfo(entityID, id, role, type);
			case AppViewTypeEnum.CARD:
				return new AppCardViewInfo(entityID, id, role);
			case AppViewTypeEnum.EXPLORER:
				return new AppExplorerViewInfo(entityID, id, role);
			case AppViewTypeEnum.GANTT:
				return new AppGanttViewInfo(entityID, id, role);
			case AppViewTypeEnum.CHART:
				return new AppChartViewInfo(entityID, id, role);
			case AppViewTypeEnum.TREE:
				return new AppTreeViewInfo(entityID, id, role);
			case AppViewTypeEnum.PROJECT:
				return new AppProjectViewInfo(entityID, id, role);
			default:
				return null;
		}
	}

	/**
	 * @return the kind of view of the type, or null for a type only defined in code.
	 */
	public static IAppViewTypeInfo getViewTypeInfo(int type)
	{
		IAppViewInfo view = create(type, null, null);
		return (view == null) ? null : view.getViewTypeInfo();
	}

	/**
	 * @return the types of views users may define for the entity: a tree
	 *         only for an entity with a parent attribute.
	 */
	public static int[] getAllowedViewTypes(AppEntityInfo entity)
	{
		int[] all = AppViewTypeEnum.getAllTypes();
		if (entity == null || entity.getParentAttributeID() != null)
			return all;
		int[] allowed = new int[all.length - 1];
		for (int i = 0, j = 0; i < all.length; i++)
		{
			if (all[i] != AppViewTypeEnum.TREE)
				allowed[j++] = all[i];
		}
		return allowed;
	}

	public static AppViews getSingleton()
	{
		return singleton;
	}

	/**
	 * Saves the view as a system view through the session.
	 */
	public void saveInfo(AppSession session, IAppViewInfo view)
	{
		AppRepository.saveInfo(session, CACHE_ID, view.getID(), view);
		addView(view);
	}

	/**
	 * Removes the system view through the session.
	 */
	public void removeInfo(AppSession session, IAppViewInfo view)
	{
		AppRepository.removeInfo(session, CACHE_ID, view.getID());
		synchronized (AppViews.class)
		{
			views().remove(view.getID());
		}
	}
}
