package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.types.IAppDataType;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.util.marshal.AppAttributeSelection;

import org.eclipse.swt.widgets.Control;

/**
 * A data field: a control showing and editing one value, usually the value
 * of an attribute of an item.
 */
public interface IAppDataField {

	/**
	 * @return the control of the field (the field itself)
	 */
	Control getControl();

	/**
	 * @return the widget that edits the value
	 */
	Control getDelegate();

	/**
	 * Moves the focus to the widget that edits the value.
	 */
	void focusToDelegate();

	Object getValue();

	void setValue(Object value);

	IAppDataType getDataType();

	void setDataType(IAppDataType dataType);

	void setDisplayFormat(int displayFormat);

	AppAttributeInfo getAttributeInfo();

	String getLabelText();

	void setLabelText(String label);

	boolean isEnabled();

	void setEnabled(boolean enabled);

	boolean isReadonly();

	void setReadonly(boolean readonly);

	boolean isRequired();

	void setRequired(boolean required);

	boolean isChanged();

	void setChanged(boolean changed);

	/**
	 * @return whether the field is on the visible page of its form
	 */
	boolean isActive();

	/**
	 * Validates a changed value and notifies the change listeners.
	 * 
	 * @return whether the value is valid
	 */
	boolean validate();

	void addChangeListener(ChangeListener listener);

	void removeChangeListener(ChangeListener listener);

	/**
	 * Adds the attribute, and what the field needs of it, to a selection.
	 */
	void addToSelection(AppAttributeSelection model, AppAttributeInfo attribInfo);

	/**
	 * @return the part of the referenced item the field needs, or null
	 */
	AppAttributeSelection getSubSelection(AppAttributeInfo info);

	void setWhatsThisHelpID(long helpID);

	/**
	 * Releases the listeners and resources of the field.
	 */
	void clean();
}
