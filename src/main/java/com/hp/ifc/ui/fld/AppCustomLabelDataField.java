package com.hp.ifc.ui.fld;

import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.widgets.Composite;

/**
 * A data field whose label is a control of its own (such as a check box)
 * and whose value is held by an embedded data field.
 */
public abstract class AppCustomLabelDataField extends AppAbstractDataField {
	private IAppDataField embededField;

	public AppCustomLabelDataField(AppSession session, Composite parent,
			int style) {
		super(session, parent, style);
	}

	/**
	 * @return the embedded data field
	 */
	public IAppDataField getEmbededField() {
		return embededField;
	}
}
