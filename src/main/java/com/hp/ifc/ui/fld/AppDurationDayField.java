package com.hp.ifc.ui.fld;

import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppDuration;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A duration given in whole days: the text is the number of days, the value
 * a Double of days (as for {@link AppDuration}).
 */
public class AppDurationDayField extends AppEditField {

	public AppDurationDayField(AppSession session, Composite parent, int style) {
		super(session, parent, style);
	}

	protected void postInitialize() {
		super.postInitialize();
		setDataType(AppDataTypes.get(AppDuration.class));
	}

	protected boolean onValidate() throws Exception {
		String text = ((Text) getDelegate()).getText().trim();
		setValue(text.length() == 0 ? null : Double.valueOf(Long.parseLong(text)));
		return true;
	}

	protected void onFormat() {
		Object value = getValue();
		String text = value instanceof Number ? String.valueOf(Math.round(((Number) value).doubleValue())) : ""; //$NON-NLS-1$
		Text edit = (Text) getDelegate();
		if (!edit.getText().equals(text))
			edit.setText(text);
	}
}
