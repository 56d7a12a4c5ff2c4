package com.hp.ifc.ui.cqf;

import com.hp.ifc.types.AppOID;

/**
 * A custom quick find of a lookup field: an item of the field's menu (its
 * label) that looks for the items whose attribute path (getAppOids) compares,
 * with the operator, to the item the form's select attribute refers to. A
 * select attribute of 0 runs the plain quick find.
 */
public class CustomQuickFind {

	private long label;

	private long selectAttribute;

	private AppOID[] appOids;

	private int opCriterium;

	private boolean isDefault;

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
