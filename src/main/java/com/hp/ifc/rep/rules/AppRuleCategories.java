package com.hp.ifc.rep.rules;

import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppRepository;
import com.hp.ifc.rep.IAppCacheUpdateListener;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppHashTable;

/**
 * The categories of the rules, loaded on first use (see AppObjectModel for
 * the server method).
 */
public final class AppRuleCategories
{
	private static final long CACHE_ID = 281481595191297L;

	private static AppHashTable categories;

	static
	{
		AppCacheManager.addListener(new IAppCacheUpdateListener()
		{
			public void cacheUpdate(AppOID cacheId, Object data)
			{
				if (cacheId.equals(CACHE_ID))
					setCategories(null);
			}
		});
	}

	private AppRuleCategories()
	{
	}

	/**
	 * Sets the categories (AppOID to AppRuleCategoryInfo); null loads them again on next use.
	 */
	public static synchronized void setCategories(AppHashTable table)
	{
		categories = table;
	}

	public static synchronized AppRuleCategoryInfo getCategory(AppOID id)
	{
		if (categories == null)
		{
			categories = (AppHashTable) AppRepository.refresh(CACHE_ID, "rulecategories.rep", "com.hp.ifc.bus.AppSrvRepository", "loadRuleCategories", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (categories == null)
				categories = new AppHashTable();
		}
		return (id == null) ? null : (AppRuleCategoryInfo) categories.get(id);
	}
}
