package com.hp.ifc.rep.rules.dbrules;

import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppRepository;
import com.hp.ifc.rep.IAppCacheUpdateListener;
import com.hp.ifc.rep.rules.AppRuleItems;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.IAppComparable;
import com.hp.ifc.wf.AppSession;

import java.util.Vector;

/**
 * The database rules, loaded on first use (see AppObjectModel for the
 * server method).
 */
public final class AppDBRules
{
	private static final long CACHE_ID = 281481595191297L;

	/** The entity whose items are the database rules (the rule's id is the item's id). */
	public static final long ENTITY_ID = CACHE_ID;

	/** The attribute of a database rule item holding the rule's name. */
	public static final long NAME_ATTRIBUTE = 281481595191300L;

	/** The attribute of a database rule item holding the streamed rule (AppUtilities.objectToSerializedString). */
	public static final long DATA_ATTRIBUTE = 281481595191301L;

	private static AppHashTable rules;

	private static final AppDBRules instance = new AppDBRules();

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

	public static AppDBRules getSingleton()
	{
		return instance;
	}

	/**
	 * Sets the rules (AppOID to AppDBRuleInfo); null loads them again on next use.
	 */
	public void setInfos(AppHashTable table)
	{
		setRules(table);
	}

	/**
	 * Loads the rules when they are not loaded.
	 */
	public void initialize(AppSession session)
	{
		getTable();
	}

	private static synchronized AppHashTable getTable()
	{
		if (rules == null)
		{
			rules = (AppHashTable) AppRepository.refresh(CACHE_ID, "dbrules.rep", "com.hp.ifc.bus.AppSrvRepository", "loadDBRules", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (rules == null)
				rules = new AppHashTable();
		}
		return rules;
	}

	public static AppDBRuleInfo getRule(AppOID id)
	{
		return (id == null) ? null : (AppDBRuleInfo) getTable().get(id);
	}

	/**
	 * @return the ids of the rules defined on the entity, in their sort order.
	 */
	public static AppOID[] getRuleIDsFromAppEntity(AppOID entityId)
	{
		AppDBRuleInfo[] all = (AppDBRuleInfo[]) getTable().values().toArray(new AppDBRuleInfo[0]);
		Vector found = new Vector();
		for (int i = 0; i < all.length; i++)
		{
			if (all[i].getEntityID() != null && all[i].getEntityID().equals(entityId))
				found.addElement(all[i]);
		}
		AppDBRuleInfo[] sorted = new AppDBRuleInfo[found.size()];
		found.copyInto(sorted);
		AppArrays.sort((IAppComparable[]) sorted);
		AppOID[] ids = new AppOID[sorted.length];
		for (int i = 0; i < sorted.length; i++)
			ids[i] = sorted[i].getID();
		return ids;
	}

	/**
	 * Saves the rule as an item of the database rule entity and keeps it in the loaded rules.
	 */
	public static void saveRule(AppSession session, AppDBRuleInfo rule)
	{
		AppRuleItems.save(session, ENTITY_ID, NAME_ATTRIBUTE, DATA_ATTRIBUTE, rule);
		getTable().put(rule.getID(), rule);
	}

	/**
	 * Deletes the item of the rule and drops it from the loaded rules.
	 */
	public static void removeRule(AppSession session, AppDBRuleInfo rule)
	{
		AppRuleItems.remove(session, ENTITY_ID, rule.getID());
		getTable().remove(rule.getID());
	}
}
