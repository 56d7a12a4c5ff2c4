package com.hp.ifc.ui.fld;

import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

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
	 * Creates the label control.
	 */
	protected abstract Control createLabel(Composite parent);

	/**
	 * Creates the embedded data field.
	 */
	protected abstract IAppDataField createEmbededField(Composite parent);

	protected Control createField(Composite parent) {
		embededField = createEmbededField(parent);
		return embededField.getControl();
	}

	/**
	 * @return the embedded data field
	 */
	public IAppDataField getEmbededField() {
		return embededField;
	}

	public Object getValue() {
		return embededField.getValue();
	}

	public void setValue(Object value) {
		embededField.setValue(value);
	}
}
