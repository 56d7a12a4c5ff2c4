package com.hp.idk.rep;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.SpecificSet;

/**
 * Base of the entities with a life cycle and a history (calls, incidents,
 * changes ...). Their history line set audits the changes; a change of a
 * relation also writes a line in the history of the related item
 * (addReverseHistoryItem). Setting the template of a new item goes through
 * setTemplate.
 */
public abstract class WFLFC extends Entity
{
	/** The template attribute the life cycle entities share. */
	static final AppOID TEMPLATE_ATTRIBUTE = AppOIDPool.getOID(25L);

	protected WFLFC()
	{
	}

	protected void register()
	{
		super.register();
		registerSpecificSet(TEMPLATE_ATTRIBUTE.longValue(), new SpecificSet()
		{
			public void set(Object value)
			{
				setTemplate(value);
			}
		});
	}

	/**
	 * Sets the template of the item; a new item takes the values of the
	 * template.
	 */
	protected void setTemplate(Object template)
	{
		standardSetValue(TEMPLATE_ATTRIBUTE, template, true);
		AppTemplates.setTemplateValues(this, template);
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
