package com.hp.ifc.ui.fld;

import java.lang.reflect.Constructor;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.forms.AppPageAttributeInfo;
import com.hp.ifc.types.AppDuration;
import com.hp.ifc.types.AppGender;
import com.hp.ifc.types.AppTime;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppDataConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Creates the data fields of a form. The field of an attribute is of the UI
 * class the attribute names; an attribute naming none gets the field of its
 * data type. A field created with a data binder is bound by it to the
 * attribute; without, the field gets the attribute's type, label and list of
 * items itself.
 */
public final class DataFieldFactory {

	private DataFieldFactory() {
	}

	/**
	 * @return the field class of the attribute: the UI class it names, else
	 *         the field of its data type; null for none
	 */
	public static Class getFieldClass(AppAttributeInfo ai) {
		Class uiClass = ai.getUIClass();
		if (uiClass != null && IAppDataField.class.isAssignableFrom(uiClass))
			return uiClass;

		Class type = ai.getTypeClass();
		if (AppDuration.class.equals(type))
			return AppDurationField.class;
		if (AppGender.class.equals(type))
			return AppGenderField.class;
		if (AppTime.class.equals(type))
			return AppTimeField.class;
		switch (ai.getPrimitiveType()) {
			case 0:
				return AppNumberField.class;
			case 1:
				return AppDateTimeField.class;
			case 2:
				return ai.isText64KType() ? AppMemoField.class : AppEditField.class;
			case 3:
				return AppBooleanField.class;
			case 4:
				if (ai.isAggregation())
					return AppAggregationField.class;
				AppEntityInfo to = ai.getEntityToInfo();
				return (to != null && to.isCode()) ? AppComboBoxField.class : AppLookupField.class;
			case 5:
				return AppGridPaneField.class;
			default:
				return ai.getSystemType() == 372965383L ? AppEditField.class : null;
		}
	}

	/**
	 * Creates the field of an attribute.
	 * 
	 * @param parent
	 *            the parent of the field
	 * @param ai
	 *            the attribute
	 * @param binder
	 *            the binder that binds the field to the attribute, or null
	 * @param uiClass
	 *            the field class, null for the attribute's
	 * @param style
	 *            the field style
	 * @return the field, null when the attribute has no field class
	 */
	public static Control createDataField(Composite parent, AppAttributeInfo ai, AppDataBinder binder, Class uiClass, int style) {
		Class fieldClass = (uiClass != null) ? uiClass : getFieldClass(ai);
		if (fieldClass == null)
			return null;
		IAppDataField field;
		try {
			Constructor constructor = fieldClass.getConstructor(new Class[] {AppSession.class, Composite.class, int.class});
			field = (IAppDataField) constructor.newInstance(new Object[] {AppUIManager.getSession(), parent, Integer.valueOf(style)});
		}
		catch (Exception e) {
			AppLog.log(e);
			return null;
		}
		if (field instanceof AppAbstractDataField)
			((AppAbstractDataField) field).setAttributeInfo(ai);
		if (binder != null) {
			binder.addBinding(ai.getID(), field);
		}
		else {
			field.setDataType(ai);
			field.setDisplayFormat(ai.getDisplayFormat(AppUIManager.getSession()));
			field.setWhatsThisHelpID(ai.getWhatsThisHelpID());
			field.setLabelText(ai.getText());
			if (field instanceof IAppDataConsumer && ai.getEntityToInfo() != null) {
				((IAppDataConsumer) field).setEntityInfo(ai.getEntityToInfo());
				((IAppDataConsumer) field).setDataProvider(AppUIManager.getEntityHome(ai.getEntityToInfo().getID()));
			}
		}
		return field.getControl();
	}

	/**
	 * Creates the field of a form page's line: an attribute's field, or a
	 * separator headed by the line's title.
	 * 
	 * @param parent
	 *            the parent of the field
	 * @param ei
	 *            the entity of the form
	 * @param pai
	 *            the line of the page
	 * @param binder
	 *            the binder of the form
	 * @return the field, null for a line without field
	 */
	public static IAppDataField createDataField(Composite parent, AppEntityInfo ei, AppPageAttributeInfo pai, AppDataBinder binder) {
		if (pai.getAttributeType() == AppPageAttributeInfo.SEPARATOR) {
			AppSeparator separator = new AppSeparator(AppUIManager.getSession(), parent, SWT.NONE);
			separator.setLabelText(pai.getTitle());
			return separator;
		}
		AppAttributeInfo ai = pai.getAttributeInfo();
		if (pai.getAttributeType() != AppPageAttributeInfo.ATTRIBUTE || ai == null)
			return null;
		Control control = createDataField(parent, ai, binder, null, SWT.NONE);
		if (!(control instanceof IAppDataField))
			return null;
		IAppDataField field = (IAppDataField) control;
		if (ei != null && ei.isRequired(ai))
			field.setRequired(true);
		return field;
	}

	/**
	 * Creates the fields of form page lines in a row layout.
	 * 
	 * @return whether a field fills the width of its row
	 */
	public static boolean createFields(Composite parent, AppEntityInfo ei, AppPageAttributeInfo[] pais, AppDataBinder binder) {
		boolean expandable = false;
		for (int i = 0; i < pais.length; i++) {
			IAppDataField field = createDataField(parent, ei, pais[i], binder);
			if (field != null) {
				boolean fills = field.getControl() instanceof IExpandable;
				field.getControl().setLayoutData(new RowData(fills));
				expandable |= fills;
			}
		}
		return expandable;
	}
}
