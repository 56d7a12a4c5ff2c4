package com.hp.ifc.wf;

import com.hp.idk.rep.WFHistoryLineSet;
import com.hp.ifc.types.AppOID;

/**
 * Writes the history lines for the changes of one entity set of one item
 * itself, instead of the general lines of the history line set. The history
 * line set of the item keeps its auditors by set attribute and item and
 * passes them the events of that set.
 */
public abstract class SpecificSetAuditor
{
	private AppOID parentID;
	private AppOID setAttributeID;
	private WFHistoryLineSet historyLineSet;

	public AppOID getParentID()
	{
		return parentID;
	}

	public Object getSetAttributeID()
	{
		return setAttributeID;
	}

	/**
	 * @param historyLineSet the history line set that receives the lines
	 */
	public void setHistoryLineSet(WFHistoryLineSet historyLineSet)
	{
		this.historyLineSet = historyLineSet;
	}

	/**
	 * Audits an event of the set (see IAppEntitySetListener).
	 */
	public abstract void audit(IAppEntitySet set, int reason, Object entityID);

	/**
	 * Forgets what was audited; called after the history is saved.
	 */
	public abstract void clear();
}
