package com.hp.ifc.ui.fld;

import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppGender;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.widgets.Composite;

/**
 * A gender field: a drop-down list whose value is the id of the gender
 * (an {@link AppGender}, shown by its label text).
 */
public class AppGenderField extends AppComboBoxField {

	public AppGenderField(AppSession session, Composite parent, int style) {
		super(session, parent, style);
	}

	protected void postInitialize() {
		super.postInitialize();
		setDataType(AppDataTypes.get(AppGender.class));
	}
}
