package com.hp.ifc.rep.rules.dbrules;

import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppRepository;
import com.hp.ifc.rep.IAppCacheUpdateListener;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppHashTable;

/**
 * The database rules, loaded on first use (see AppObjectModel for the
 * server method).
 */
public final class AppDBRules
{
	private static final long CACHE_ID = 281481595191297L;

	private static AppHashTable rules;

	static
	{
		AppCacheManager.addListener(new IAppCacheUpdateListener()
		{
			public void cacheUpdate(AppOID cacheId, Object data)
			{
				if (cacheId.equals(CACHE_ID))
					setRules(null);
			}
		});
	}

	private AppDBRules()
	{
	}

	/**
	 * Sets the rules (AppOID to AppDBRuleInfo); null loads them again on next use.
	 */
	public static synchronized void setRules(AppHashTable table)
	{
		rules = table;
	}

	public static synchronized AppDBRuleInfo getRule(AppOID id)
	{
		if (rules == null)
		{
			rules = (AppHashTable) AppRepository.refresh(CACHE_ID, "dbrules.rep", "com.hp.ifc.bus.AppSrvRepository", "loadDBRules", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (rules == null)
				rules = new AppHashTable();
		}
		return (id == null) ? null : (AppDBRuleInfo) rules.get(id);
	}
}
