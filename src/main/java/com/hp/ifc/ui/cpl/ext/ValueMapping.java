package com.hp.ifc.ui.cpl.ext;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntity;

/**
 * A value mapping of a field mapping: an imported value of the external
 * attribute (381336) stands for a value of the internal attribute (381337).
 * It is kept as an item of entity 381334 that refers to its attribute
 * mapping (381339).
 */
public class ValueMapping
{
	private AppOID id;
	private AppOID externalAttribute;
	private String externalValue;
	private String internalValue;

	/**
	 * @param attrMapID the attribute mapping (381221) the value mapping belongs to
	 */
	public void setExternalAttribute(AppOID attrMapID)
	{
		externalAttribute = attrMapID;
	}

	/**
	 * Saves the value mapping for the attribute mapping: a new item the first
	 * time, the same item afterwards.
	 */
	public void saveValueMapping(AppOID attrMapID)
	{
		AppAttributeSelection sel = new AppAttributeSelection();
		sel.putValue(381339L);
		sel.putValue(381336L);
		sel.putValue(381337L);
		AppEntityHome home = AppUIManager.getSession().getEntityHome(new AppOID(381334L));
		IAppEntity mapping = id == null ? home.openNew(sel) : home.open(id, sel);
		mapping.beginEdit();
		mapping.setValue(381339L, attrMapID);
		mapping.setValue(381336L, externalValue);
		mapping.setValue(381337L, internalValue);
		mapping.saveEdit();
		id = mapping.getID();
	}
}
