package com.hp.ifc.rep.rules;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

/**
 * Keeps rules as the items of their rule entity: one item per rule, with
 * the rule's id, its name and the whole rule streamed into a text (as
 * AppUtilities.objectToSerializedString writes it).
 */
public final class AppRuleItems
{
	private static final long ID = 21L;

	private AppRuleItems()
	{
	}

	/**
	 * Saves the rule as the item of the entity with the rule's id: the item
	 * is created when there is none yet.
	 */
	public static void save(AppSession session, long entityID, long nameID, long dataID, AppAbstractRuleInfo rule)
	{
		AppAttributeSelection selection = new AppAttributeSelection();
		selection.putValue(nameID);
		selection.putValue(dataID);
		AppEntityHome home = session.getEntityHome(entityID);
		IAppEntity item;
		if (home.count(new AppWhere(ID, rule.getID())) > 0)
		{
			item = home.open(rule.getID(), selection);
			item.beginEdit();
		}
		else
		{
			item = home.openNew(null, rule.getID(), selection);
		}
		item.setValue(nameID, rule.getName());
		item.setValue(dataID, AppUtilities.objectToSerializedString(rule));
		item.saveEdit();
	}

	/**
	 * Deletes the item of the rule.
	 */
	public static void remove(AppSession session, long entityID, AppOID ruleID)
	{
		IAppEntitySet items = session.getEntityHome(entityID).find(new AppAttributeSelection(), new AppWhere(ID, ruleID));
		items.delete(ruleID);
		items.saveChanges();
	}
}
