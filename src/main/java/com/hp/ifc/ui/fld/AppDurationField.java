package com.hp.ifc.ui.fld;

import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppDuration;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.widgets.Composite;

/**
 * A duration field: the text "days hh:mm:ss", the value a Double of days.
 */
public class AppDurationField extends AppEditField {

	public AppDurationField(AppSession session, Composite parent, int style) {
		super(session, parent, style);
	}

	protected void postInitialize() {
		super.postInitialize();
		setDataType(AppDataTypes.get(AppDuration.class));
	}
}
