package com.hp.ifc.rep.rules.uirules;

import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRepository;
import com.hp.ifc.rep.IAppCacheUpdateListener;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.rules.AppRuleItems;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.AppList;
import com.hp.ifc.util.IAppComparable;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;

import java.util.Vector;

/**
 * The UI rules (rules the console runs on form events), loaded on first
 * use (see AppObjectModel for the server method).
 */
public final class AppUIRules
{
	private static final long CACHE_ID = 281481206431748L;

	/** The entity whose items are the UI rules (the rule's id is the item's id). */
	public static final long ENTITY_ID = CACHE_ID;

	/** The attribute of a UI rule item holding the rule's name. */
	public static final long NAME_ATTRIBUTE = 281481206431750L;

	/** The attribute of a UI rule item holding the streamed rule (AppUtilities.objectToSerializedString). */
	public static final long DATA_ATTRIBUTE = 281481206431751L;

	private static AppHashTable rules;

	private static final AppUIRules instance = new AppUIRules();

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

	private AppUIRules()
	{
	}

	public static AppUIRules getSingleton()
	{
		return instance;
	}

	/**
	 * Sets the rules (AppOID to AppUIRuleInfo); null loads them again on next use.
	 */
	public static synchronized void setRules(AppHashTable table)
	{
		rules = table;
	}

	private static synchronized AppHashTable getTable()
	{
		if (rules == null)
		{
			rules = (AppHashTable) AppRepository.refresh(CACHE_ID, "uirules.rep", "com.hp.ifc.bus.AppSrvRepository", "loadUIRules", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (rules == null)
				rules = new AppHashTable();
		}
		return rules;
	}

	/**
	 * Sets the rules (AppOID to AppUIRuleInfo); null loads them again on next use.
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

	/**
	 * @return the ids of the rules defined on the entity, in their sort order.
	 */
	public static AppOID[] getRuleIDsFromAppEntity(AppOID entityId)
	{
		AppUIRuleInfo[] all = getRules();
		Vector found = new Vector();
		for (int i = 0; i < all.length; i++)
		{
			if (all[i].getEntityID() != null && all[i].getEntityID().equals(entityId))
				found.addElement(all[i]);
		}
		AppUIRuleInfo[] rules = new AppUIRuleInfo[found.size()];
		found.copyInto(rules);
		AppArrays.sort((IAppComparable[]) rules);
		AppOID[] ids = new AppOID[rules.length];
		for (int i = 0; i < rules.length; i++)
			ids[i] = rules[i].getID();
		return ids;
	}

	/**
	 * Saves the rule as an item of the UI rule entity and keeps it in the loaded rules.
	 */
	public static void saveRule(AppSession session, AppUIRuleInfo rule)
	{
		AppRuleItems.save(session, ENTITY_ID, NAME_ATTRIBUTE, DATA_ATTRIBUTE, rule);
		getTable().put(rule.getID(), rule);
	}

	public static void saveRules(AppSession session, AppUIRuleInfo[] rules)
	{
		for (int i = 0; i < rules.length; i++)
			saveRule(session, rules[i]);
	}

	/**
	 * Deletes the item of the rule and drops it from the loaded rules.
	 */
	public static void removeRule(AppSession session, AppUIRuleInfo rule)
	{
		AppRuleItems.remove(session, ENTITY_ID, rule.getID());
		getTable().remove(rule.getID());
	}

	public static AppUIRuleInfo getRule(AppOID id)
	{
		return (id == null) ? null : (AppUIRuleInfo) getTable().get(id);
	}

	public static AppUIRuleInfo[] getRules()
	{
		return (AppUIRuleInfo[]) getTable().values().toArray(new AppUIRuleInfo[0]);
	}

	/**
	 * @return the rules of the entity (or of an entity it inherits from)
	 *         that run on the event, in their sort order. For a field change
	 *         (event 0) with changed attributes, only the rules those
	 *         attributes trigger.
	 */
	public static AppUIRuleInfo[] getInfosForEntityAndAction(AppOID entityId, int eventType, AppOID[] changed, Object context)
	{
		AppEntityInfo entity = AppObjectModel.getEntityInfo(entityId);
		AppUIRuleInfo[] all = getRules();
		Vector found = new Vector();
		for (int i = 0; i < all.length; i++)
		{
			AppUIRuleInfo rule = all[i];
			if (!rule.hasEventType(eventType))
				continue;
			if (entity == null ? !rule.getEntityID().equals(entityId) : !entity.isInheritedFrom(rule.getEntityID()))
				continue;
			if (eventType == 0 && changed != null && changed.length > 0 && !rule.triggerAttributesInChangedValues(changed, context))
				continue;
			found.addElement(rule);
		}
		AppUIRuleInfo[] result = new AppUIRuleInfo[found.size()];
		found.copyInto(result);
		AppArrays.sort((IAppComparable[]) result);
		return result;
	}

	/**
	 * @return the attributes (AppOID) the dynamic form rules of the form's
	 *         entity read: the fields those rules may show on the form
	 */
	public AppList getDynamicFormAttributes(AppFormInfo form)
	{
		AppList attributes = new AppList();
		AppEntityInfo entity = form.getEntityInfo();
		AppUIRuleInfo[] all = getRules();
		for (int i = 0; entity != null && i < all.length; i++)
		{
			if (!entity.isInheritedFrom(all[i].getEntityID()) || !hasDynamicFormAction(all[i]))
				continue;
			AppAttributeSelection selection = all[i].getAttributeSelection();
			for (int j = 0; j < selection.getSize(); j++)
			{
				if (!attributes.containsItem(selection.getAttributeId(j)))
					attributes.addItem(selection.getAttributeId(j));
			}
		}
		return attributes;
	}

	/**
	 * @return whether the rule has a dynamic forms action (type 12)
	 */
	private static boolean hasDynamicFormAction(AppUIRuleInfo rule)
	{
		IAppActionInfo[] actions = rule.getActions();
		for (int i = 0; actions != null && i < actions.length; i++)
		{
			if (actions[i].getType() == 12)
				return true;
		}
		return false;
	}
}
