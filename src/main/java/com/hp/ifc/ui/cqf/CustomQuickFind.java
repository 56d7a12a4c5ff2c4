package com.hp.ifc.ui.cqf;

import com.hp.ifc.types.AppOID;

/**
 * A custom quick find of a lookup field: an item of the field's menu (its
 * label) that looks for the items whose attribute path (getAppOids) compares,
 * with the operator, to the item the form's select attribute refers to. A
 * select attribute of 0 runs the plain quick find.
 */
public class CustomQuickFind {

	private final long label;

	private final long selectAttribute;

	private final AppOID[] appOids;

	private final int opCriterium;

	private final boolean isDefault;

	/**
	 * @param label the label id of the menu item
	 * @param selectAttribute the attribute of the form's item the found items refer to, 0 for none
	 * @param appOids the attribute path of the found items compared with it
	 * @param opCriterium the criterium operator of the comparison
	 * @param isDefault true if it is the default item of the menu (run on choose)
	 */
	public CustomQuickFind(long label, long selectAttribute, AppOID[] appOids, int opCriterium, boolean isDefault) {
		this.label = label;
		this.selectAttribute = selectAttribute;
		this.appOids = appOids;
		this.opCriterium = opCriterium;
		this.isDefault = isDefault;
	}

	public long getLabel() {
		return label;
	}

	public long getSelectAttribute() {
		return selectAttribute;
	}

	public AppOID[] getAppOids() {
		return appOids;
	}

	public int getOpCriterium() {
		return opCriterium;
	}

	public boolean isDefault() {
		return isDefault;
	}
}
