package com.hp.idk.rep;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

/**
 * Base of the entities with a life cycle and a history (calls, incidents,
 * changes ...). Their history line set audits the changes; a change of a
 * relation also writes a line in the history of the related item
 * (addReverseHistoryItem).
 */
public abstract class WFLFC extends Entity
{
	protected WFLFC()
	{
	}

	/**
	 * Keeps a line for the history of a related item, written when this item
	 * is saved.
	 *
	 * @param auditline the text of the line
	 * @param attr      the relation attribute of the related item
	 * @param entity    the related item
	 * @param time      the time of the change (UTC days)
	 */
	public abstract void addReverseHistoryItem(String auditline, AppAttributeInfo attr, IAppEntity entity, double time);

	/**
	 * Switches the auditing of the changes of this item off or on again.
	 */
	public void setAuditDisabled(boolean auditDisabled)
	{
		AppOID historyAttribute = getEntityInfo().getHistoryLineAttributeID();
		if (historyAttribute == null)
			return;
		IAppEntitySet lines = getValueAsSet(historyAttribute.longValue(), false);
		if (lines instanceof WFHistoryLineSet)
			((WFHistoryLineSet) lines).setAuditDisabled(auditDisabled, getID());
	}
}
