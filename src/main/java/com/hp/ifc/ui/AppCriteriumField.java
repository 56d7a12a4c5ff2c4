/*
 * Builds an SWT composite for editing one search criterion: it holds the value inputs for an
 * attribute path and a comparison operator, and turns them into a condition. Callers set the
 * entity, attribute path and operator. setOperator rebuilds the inputs through createControl by
 * default, and setAttribute does so once inputs exist. createControl picks one or two value fields
 * from the attribute's primitive type and from whether the operator is a range. It restores the
 * old values when the primitive type is unchanged. Change and text events from the inner fields
 * are re-fired to listeners on this composite, and getValues and getConditionInfo read the fields
 * back. A nested data provider limits folder trees to folders the session's role may view.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppDate;
import com.hp.ifc.types.AppDuration;
import com.hp.ifc.types.AppGender;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.types.AppText;
import com.hp.ifc.types.IAppDataType;
import com.hp.ifc.ui.cpl.ald.AppChooseTemplateField;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.ui.fld.AppCheckedComboBoxField;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppDateTimeField;
import com.hp.ifc.ui.fld.AppDurationDayField;
import com.hp.ifc.ui.fld.AppDurationField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppGenderField;
import com.hp.ifc.ui.fld.AppRadioGroupField;
import com.hp.ifc.ui.fld.AppTreeField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.widgets.util.WidgetUtil;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppCriteriumOperator;
import com.hp.ifc.util.marshal.AppCriteriumOperatorEnum;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppCodes;
import com.hp.ifc.wf.IAppDataConsumer;
import com.hp.ifc.wf.IAppDataProvider;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.Vector;

import javax.swing.event.ChangeEvent;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Composite with a FormLayout holding at most two value fields; the second exists only for range
 * operators and sits to the right of the first.
 */
public class AppCriteriumField extends Composite {

	//	CONSTANTS:==================================================================================
	public static final String REVISION = "$Revision: 24 $";

	//	MEMBERS:====================================================================================
	private boolean showLabel = true;

	/**
	 * First or only value input; null until createControl first runs, and replaced on every
	 * rebuild. Only this field gets the focus-leave handler.
	 */
	private IAppDataField fValue1;
	/**
	 * Upper-bound input, created only when the effective operator is a range (operator value 6 or
	 * 7); otherwise null.
	 */
	private IAppDataField fValue2;
	/**
	 * Metadata of the last element of the attribute path; when null, createControl falls back to
	 * the text data type.
	 */
	private AppAttributeInfo attributeInfo;
	/**
	 * Attribute path; the last OID is the attribute edited here, and the one before it is checked
	 * when choosing the label text.
	 */
	private AppOID[] attribute;
	/**
	 * Explicitly chosen operator; may be null, in which case getConditionInfo infers one from the
	 * entered values and widget building uses a default.
	 */
	private AppCriteriumOperator operator;
	/**
	 * Entity the criterion belongs to; it is handed to the folder provider and the template
	 * chooser, so set it before createControl runs.
	 */
	private AppEntityInfo entityInfo;
	private boolean required = false;

	private ListenerList changeListeners = new ListenerList();

	/**
	 * Reentrancy guard: a value change is forwarded only while this is true, and it is cleared
	 * during forwarding so that changes raised by listeners are not forwarded again.
	 */
	private boolean validationFlag = true;

	//	CONSTRUCTORS:===============================================================================

	public AppCriteriumField(Composite parent, int style) {
		// Shows the field labels by default.
		this(parent, style, true);
	}

	public AppCriteriumField(Composite parent, int style, boolean showLabel) {
		// The style argument is not passed on; the composite is always created with SWT.NONE.
		super(parent, SWT.NONE);
		this.showLabel = showLabel;

		setLayout(new FormLayout());

		// The handlers are created once, so the same instances can be removed from old fields and
		// attached to new ones across rebuilds.
		initListener();
	}

	//	METHODS:====================================================================================

	protected ChangeListener ehValueChanged;
	protected ModifyListener ehTextChanged;
	protected FocusListener ehLeaveValue1;

	private void initListener() {
		ehValueChanged = new ChangeListener() {
			public void valueChanged(ChangeEvent ev) {
				try {
					if (validationFlag) {
						validationFlag = false;
						AppCriteriumField.this.valueChanged(ev);
					}
				}
				finally {
					// Reset in finally so an exception thrown by a listener does not leave
					// forwarding switched off.
					validationFlag = true;
				}
			}
		};
		ehTextChanged = new ModifyListener() {
			public void modifyText(ModifyEvent ev) {
				textChanged(ev);
			}
		};
		// Leaving the first field may copy its value into an empty second field, through
		// leaveValue1.
		ehLeaveValue1 = new FocusAdapter() {
			public void focusLost(FocusEvent ev) {
				leaveValue1(ev);
			}
		};
	}

	private void textChanged(ModifyEvent ev) {
		// Listeners are taken as an array before dispatch, so a listener may register or
		// unregister during the loop.
		Object[] listeners = modifyListeners.getListeners();
		for (int i=0; i<listeners.length; i++) {
			ModifyListener fun = (ModifyListener)listeners[i];
			fun.modifyText(ev);
		}
	}

	public void createControl() {
		IAppDataType dataType = (attributeInfo == null) ? AppDataTypes.get(AppText.class) : attributeInfo;
		// A value of -1 marks that no earlier first field existed.
		int originType = -1;
		Object value1 = null;
		Object value2 = null;

		if (dataType == null) {
			return;
		}

		// clean up existing controls
		if (fValue1 != null) {
			// The old field's primitive type and values are kept so they can be written back if
			// the new first field has the same primitive type.
			originType = fValue1.getDataType().getPrimitiveType();
			value1 = fValue1.getValue();

			// Handlers are detached before dispose, matching the ones attached further down.
			if (fValue1.getDelegate() instanceof Text)
				((Text)fValue1.getDelegate()).removeModifyListener(ehTextChanged);
			fValue1.removeChangeListener(ehValueChanged);
			// Only the first field carries the focus handler, so the second field's cleanup does
			// not remove one.
			fValue1.getDelegate().removeFocusListener(ehLeaveValue1);
			fValue1.clean();
			((Widget)fValue1).dispose();
			fValue1 = null;
		}
		if (fValue2 != null) {
			value2 = fValue2.getValue();

			if (fValue2.getDelegate() instanceof Text)
				((Text)fValue2.getDelegate()).removeModifyListener(ehTextChanged);
			fValue2.removeChangeListener(ehValueChanged);
			fValue2.clean();
			((Widget)fValue2).dispose();
			fValue2 = null;
		}

		// create new controls
		AppCriteriumOperator operator = getOperator(dataType);
		// Without labels the fields get Integer.MIN_VALUE as style; a second field is always
		// created with style 536870912.
		int style = (showLabel) ? SWT.NONE : Integer.MIN_VALUE;

		switch (dataType.getPrimitiveType()) {
			case 0:
				// A primitive type 0 attribute whose type class is AppDuration gets duration
				// inputs; any other type 0 attribute gets edit fields.
				if (attributeInfo != null && attributeInfo.getTypeClass() != null && attributeInfo.getTypeClass().equals(AppDuration.class)) {
					fValue1 = new AppDurationField(AppUIManager.getSession(), this, style);
					fValue1.setDataType(dataType);

					if (isRange(operator.value)) {
						fValue2 = new AppDurationField(AppUIManager.getSession(), this, 536870912);
						fValue2.setDataType(dataType);
					}
					else {
						// For a single value, the field takes the generic duration type in place
						// of the attribute's own type.
						fValue1.setDataType(AppDataTypes.get(AppDuration.class));
					}
				}
				else {
					fValue1 = new AppEditField(AppUIManager.getSession(), this, style);
					fValue1.setDataType(dataType);

					if (isRange(operator.value)) {
						fValue2 = new AppEditField(AppUIManager.getSession(), this, 536870912);
						fValue2.setDataType(dataType);
					}
					else {
						fValue1.setDataType(AppDataTypes.get(AppText.class));
					}
				}
				break;

			case 1:
				// Operators 34 and 35 take a day-based duration typed as AppDuration; all other
				// operators use date-time inputs.
				if (operator.value == 34 || operator.value == 35) {
					fValue1 = new AppDurationDayField(AppUIManager.getSession(), this, style);
					fValue1.setDataType(AppDataTypes.get(AppDuration.class));
				}
				else {
					fValue1 = new AppDateTimeField(AppUIManager.getSession(), this, style);
					// Operator 0 narrows the first date field to the date type.
					if (operator.value == 0)
						fValue1.setDataType(AppDataTypes.get(AppDate.class));
					if (isRange(operator.value))
						fValue2 = new AppDateTimeField(AppUIManager.getSession(), this, 536870912);
				}
				break;

			case 2:
				fValue1 = new AppEditField(AppUIManager.getSession(), this, style);
				// For system type 372965383, character casing is switched on for the text widget
				// through WidgetUtil.
				if (dataType.getSystemType() == 372965383L)
					WidgetUtil.setCharacterCasing((Text)fValue1.getDelegate(), true);
				break;

			case 3:
				fValue1 = new AppBooleanField(AppUIManager.getSession(), this, style);
				fValue1.setDisplayFormat(1001);
				break;

			default:
				if (attributeInfo != null) {
					// Tree-based attributes get a multi-select tree, so several entries can be
					// picked as criterion values.
					if (AppTreeField.class.equals(attributeInfo.getUIClass())) {
						fValue1 = (IAppDataField)AppUIManager.createDataField(this, attributeInfo, null, style);
						if (fValue1 instanceof AppTreeField)
							((AppTreeField)fValue1).setMultiSelect(true);

						// folder references list only the folders visible for the entity
						if (attributeInfo.getEntityToInfo() != null && attributeInfo.getEntityToInfo().getID().longValue() == 396748L) {
							FolderProvider dp = new FolderProvider(this.entityInfo);
							((AppTreeField)fValue1).setDataProvider(dp);
						}
					}
					else if (AppRadioGroupField.class.equals(attributeInfo.getUIClass())) {
						// Radio-group attributes are shown as a combo box here, bound to the
						// entity the attribute refers to.
						fValue1 = new AppComboBoxField(AppUIManager.getSession(), this, style);
						fValue1.setDataType(attributeInfo);
						((IAppEntityRefField)fValue1).setEntityInfo(attributeInfo.getEntityToInfo());
					}
					else if (AppCodes.isOrderedCode(attributeInfo)) {
						if (isRange(operator.value)) {
							fValue1 = (IAppDataField)AppUIManager.createDataField(this, attributeInfo, null, style);
							fValue2 = (IAppDataField)AppUIManager.createDataField(this, attributeInfo, null, 536870912);
						}
						else {
							switch (operator.value) {
								case 0:
								case 1:
									fValue1 = (IAppDataField)AppUIManager.createDataField(this, attributeInfo, null, AppCheckedComboBoxField.class, style);
									break;
								default:
									fValue1 = (IAppDataField)AppUIManager.createDataField(this, attributeInfo, null, style);
							}
						}
					}
					else if (attributeInfo.getID().longValue() == 25L) {
						// Attribute ID 25 gets a template chooser bound to the criterion's entity
						// that does not demand a filled template.
						AppChooseTemplateField tplField = new AppChooseTemplateField(AppUIManager.getSession(), this, style);
						tplField.setDataType(attributeInfo);
						tplField.setEntityInfo(this.entityInfo);
						tplField.setFilledTemplateRequired(false);
						fValue1 = tplField;
					}
					else if (attributeInfo.getTypeClass() != null && attributeInfo.getTypeClass().equals(AppGender.class)) {
						fValue1 = new AppGenderField(AppUIManager.getSession(), this, style);
						fValue1.setDisplayFormat(12001);
					}
					else {
						 fValue1 = (IAppDataField)AppUIManager.createDataField(this, attributeInfo, null, style);
					}
				}
				break;
		}

		// Restore Field value
		if (originType == fValue1.getDataType().getPrimitiveType()) {
			if (value1 != null && fValue1 != null)
				fValue1.setValue(value1);
			if (value2 != null && fValue2 != null)
				fValue2.setValue(value2);
		}

		// The new fields take the composite's current enabled state and required flag.
		fValue1.setEnabled(getEnabled());
		fValue1.setRequired(required);
		if (showLabel && attributeInfo != null) {
			// The label is the attribute's own text unless the path has two or more elements, the
			// last element's system type is not 372965377 and the previous element's is. In that
			// case, the dictionary builds the text from the whole path.
			boolean plainLabel = (attribute.length > 1) ? 
				(AppObjectModel.getAttributeInfo(attribute[attribute.length-1]).getSystemType() != 372965377L 
					&& AppObjectModel.getAttributeInfo(attribute[attribute.length-2]).getSystemType() == 372965377L) ? false : true : true;
			String fullName = (plainLabel) ? attributeInfo.getText() : (AppUIManager.getSession().getDictionary().getAttributeText(attribute, false));
			fValue1.setLabelText(fullName);
		}
		// Handlers go only on enabled, writable fields; setEnabled attaches them again when the
		// composite is enabled later.
		if (fValue1.isEnabled() && !fValue1.isReadonly()) {
			fValue1.addChangeListener(ehValueChanged);
			fValue1.getDelegate().addFocusListener(ehLeaveValue1);
			if (fValue1.getDelegate() instanceof Text)
				((Text)fValue1.getDelegate()).addModifyListener(ehTextChanged);
		}

		if (fValue2 != null) {
			fValue2.setEnabled(getEnabled());
			fValue2.setRequired(required);
			// The second field's label is label text 1000111 in lower case followed by a colon.
			String name = AppUIManager.getLabelText(1000111L).toLowerCase() + ":";
			fValue2.setLabelText(name);
			if (fValue2.isEnabled() && !fValue2.isReadonly()) {
				fValue2.addChangeListener(ehValueChanged);
				if (fValue2.getDelegate() instanceof Text)
					((Text)fValue2.getDelegate()).addModifyListener(ehTextChanged);
			}
		}

		// set layout
		FormData k1 = new FormData();
		k1.left   = new FormAttachment(0, 0);
		k1.top    = new FormAttachment(0, 0);
		// The first field spans the full width alone, or the left half (50%) when a second field
		// is present.
		k1.right = new FormAttachment((fValue2 != null) ? 50 : 100, 0);
		fValue1.getControl().setLayoutData(k1);

		if (fValue2 != null) {
			FormData k2 = new FormData();
			// The second field starts 3 pixels right of the first field's edge and runs to the
			// right border.
			k2.left  = new FormAttachment(fValue1.getControl(), 3);
			k2.top   = new FormAttachment(0, 0);
			k2.right = new FormAttachment(100, 0);
			fValue2.getControl().setLayoutData(k2);
		}
		// The parent is laid out again, including all descendants, because the set and size of the
		// inner controls may have changed.
		getParent().layout(true, true);
	}

	/**
	 * Operators 6 and 7 take a lower and an upper value and so need a second field.
	 */
	protected boolean isRange(int operatorValue) {
		return (operatorValue == 6 || operatorValue == 7);
	}

	public void setShowLabel(boolean showLabel) {
		this.showLabel = showLabel;
	}

	public boolean getShowLabel() {
		return showLabel;
	}

	public final void select() {
		// Selection helpers act only when the first field's delegate is a Text widget; for other
		// widgets they do nothing.
		if (fValue1.getDelegate() instanceof Text)
			((Text)fValue1.getDelegate()).selectAll();
	}

	public final void select(int start, int end) {
		if (fValue1.getDelegate() instanceof Text)
			((Text)fValue1.getDelegate()).setSelection(start, end); 
	}

	/**
	 * Selects the first occurrence of part in the text; getConditionIsValid passes the
	 * NumberFormatException message here.
	 */
	public final void select(String part) { 
		if (fValue1.getDelegate() instanceof Text) {
			Text t = (Text)fValue1.getDelegate(); 
			String as = t.getText(); 
			int i = as.indexOf(part); 
			t.setSelection(i, i + part.length() - 1); 
		}
	}

	public final void addOnValueChanged(ChangeListener fun) {
		changeListeners.add(fun);
	}

	public final void removeOnValueChanged(ChangeListener fun) {
		changeListeners.remove(fun);
	}

	/**
	 * Text-change listeners on this composite, fed by ehTextChanged from Text delegates of either
	 * field.
	 */
	private ListenerList modifyListeners = new ListenerList();
	public final void addOnTextChanged(ModifyListener fun) {
		modifyListeners.add(fun);
	}

	public final void removeOnTextChanged(ModifyListener fun) {
		modifyListeners.remove(fun);
	}

	private void valueChanged(ChangeEvent ev) {
		Object[] listeners = changeListeners.getListeners();
		for (int i=0; i<listeners.length; i++) {
			ChangeListener fun = (ChangeListener)listeners[i];
			fun.valueChanged(ev);
		}
	}

	/**
	 * Returns null when nothing usable is entered, an array value of a multi-value field as it is,
	 * or else a pair {first, second} whose second entry is null without a second field.
	 */
	public Object[] getValues() {
		if (fValue1 != null) {
			Object v1 = fValue1.getValue();
			// Checked combo boxes and trees yield arrays, which are returned directly without the
			// pair handling or token filtering.
			if (v1 != null && v1.getClass().isArray()) {
				return (Object[])v1; 
			}
			else if (v1 == null) {
				// handle 'transient' values
				if (fValue1.getDelegate() instanceof Text) {
					Text t = (Text)fValue1.getDelegate();
					if (t.isEnabled())
						v1 = AppDataTypes.get(AppText.class).toObject(AppUIManager.getSession(), t.getText());
				}
			}

			Object v2 = null;
			if (fValue2 != null) {
				v2 = fValue2.getValue();
				if (v2 == null) {
					// handle 'transient' values
					if (fValue2.getDelegate() instanceof Text) {
						Text t = (Text)fValue2.getDelegate();
						if (t.isEnabled())
							v2 = AppDataTypes.get(AppText.class).toObject(AppUIManager.getSession(), t.getText());
					}
				}
			}
			// Values that AppConditionInfo recognises as tokens count as empty.
			if (AppConditionInfo.isToken(v1)) 
				v1 = null;
			if (AppConditionInfo.isToken(v2)) 
				v2 = null;

			// Example: first field "abc" and no second field gives {"abc", null}; both empty gives
			// null.
			if (v1 == null && v2 == null)
				return null;
			else
				return new Object[] { v1, v2 };
		}
		else 
			return null;
	}

	/**
	 * null clears both fields, an array is used as given, and a single value is wrapped as the
	 * first entry.
	 */
	public void setValue(Object value) {
		if (value == null)
			setValues(null);
		else if ((value != null) && value.getClass().isArray())
			setValues((Object[])value);
		else
			setValues(new Object[] {value});
	}

	public void setValues(Object[] values) {
		Object v1 = null;
		Object v2 = null;
		if (values != null) {
			if (values.length > 0)
				v1 = values[0];
			if (values.length > 1)
				v2 = values[1];
		}
		// Multi-value fields take the whole array, not just its first two entries.
		if (fValue1 instanceof AppCheckedComboBoxField || fValue1 instanceof AppTreeField) {
			fValue1.setValue(values);
		}
		else {
			AppCriteriumOperator op = getOperator();
			// For operators 3 and 5, a lone value goes into the second field when one exists.
			// Example: values {10} with operator 5 leave the first field empty and put 10 in the
			// second.
			if (op != null && (op.value == 3 || op.value == 5)) {
				if (v1 != null && v2 == null && fValue2 != null) {
					v2 = v1;
					v1 = null;
				}
			}

			if (fValue1 != null)
				fValue1.setValue(v1);
			if (fValue2 != null)
				fValue2.setValue(v2);
		}
	}

	/**
	 * Validates both fields, then tries to build the condition. A build failure other than a
	 * number format error shows an error dialog and returns false.
	 */
	public final boolean getConditionIsValid() {
		boolean valid = true;
		if (fValue1 != null)
			valid = fValue1.validate();
		if (fValue2 != null && valid)
			valid = fValue2.validate();
		if (valid) {
			try {
				getConditionInfo();
			}
			catch (NumberFormatException nfe) {
				select(nfe.getMessage());
				// A NumberFormatException is not absorbed: after selecting the offending text,
				// message 281479373717506 carrying the attribute's display format text is thrown
				// to the caller.
				throw AppMsg.create(281479373717506L, getAttributeInfo().getDisplayFormat(getAttributeInfo().getDisplayFormat(AppUIManager.getSession())).toString(AppUIManager.getSession()));
			}
			catch (Throwable e) {
				valid = false;
				select();
				AppMessageBox.showError(e);
			}
		}
		return valid;
	}

	/**
	 * Returns null when there is no attribute info, a field fails validation, or no operator is
	 * set and no values were entered.
	 */
	public final AppConditionInfo getConditionInfo() {
		AppConditionInfo result = null;
		if (getAttributeInfo() != null) {
			boolean valid = true;
			if (fValue1 != null)
				valid = fValue1.validate();
			if (fValue2 != null && valid)
				valid = fValue2.validate();
			if (valid) {
				Object[] values = getValues();
				Object v1 = values != null && values.length > 0 ? values[0] : null;
				Object v2 = values != null && values.length > 1 ? values[1] : null;

				int length = (values == null) ? 0 : values.length;
				// With no explicit operator, the operator is inferred from the standard operators
				// and from which values are filled.
				if (operator == null) {
					if (length <= 0 || (length == 1 && values[0] == null) || (length == 2 && values[0] == null && values[1] == null)) {
						// no values entered
						result = null;
					}
					else {
						int operatorValue = 0;
						
						// probably one of the TreeView with multiSelect
						if (fValue1 instanceof AppTreeField && ((AppTreeField)fValue1).getMultiSelect()) {
							result = new AppConditionInfo(attribute, operatorValue, values);
						}
						else {
							int[] operators = getStandardOperators();
							if (operators != null) {
								// One standard operator is used as it is. With three, both values
								// give 6, only the first gives 4, and only the second gives 5; any
								// other count leaves 0.
								if (operators.length == 1) {
									operatorValue = operators[0];
								}
								else if (operators.length == 3) {
									if (v1 != null && v2 != null)
										operatorValue = 6;
									else if (v1 != null && v2 == null)
										operatorValue = 4;
									else if (v1 == null && v2 != null)
										operatorValue = 5;
								}
							}
							result = new AppConditionInfo(attribute, operatorValue, v1, v2);
						}
					}
				}
				else {
					// With an explicit operator, multi-value fields pass the whole array and other
					// fields pass the value pair.
					if ((fValue1 instanceof AppCheckedComboBoxField) || (fValue1 instanceof AppTreeField)) 
						result = new AppConditionInfo(attribute, operator.value, values);
					else
						result = new AppConditionInfo(attribute, operator.value, v1, v2);
				}
			}
		}
		return result;
	}

	public void setAttribute(AppOID[] attribute) {
		// Setting an equal path (per Utils.equals) does nothing, so existing widgets and values
		// stay.
		if (!Utils.equals(this.attribute, attribute)) {
			this.attribute = attribute;
			if (this.attribute == null) 
				attributeInfo = null;
			else {
				// The path must be non-empty; its last element picks the attribute info.
				attributeInfo = AppObjectModel.getAttributeInfo((attribute[attribute.length-1]));
				// For system type 372965377, any values already in the fields are cleared.
				if (attributeInfo != null && attributeInfo.getSystemType() == 372965377L) {
					if (fValue1 != null && fValue1.getValue() != null)
						fValue1.setValue(null);
					if (fValue2 != null && fValue2.getValue() != null)
						fValue2.setValue(null);
				}
			}

			// The widgets are rebuilt only if some exist; the first build needs an explicit
			// createControl or setOperator call.
			if (fValue1 != null || fValue2 != null)
				createControl();
		}
	}

	public void setEntityInfo(AppEntityInfo info) {
		// No rebuild happens here; the entity is used on the next createControl.
		this.entityInfo = info;
	}

	public AppOID[] getAttribute() {
		return attribute;
	}

	public AppAttributeInfo getAttributeInfo() {
		return attributeInfo;
	}

	public void setOperator(AppCriteriumOperator operator) {
		setOperator(operator, true);
	}

	/**
	 * Passing false stores the operator without rebuilding, so a caller can change several
	 * settings and build once.
	 */
	public void setOperator(AppCriteriumOperator operator, boolean create) {
		if (!Utils.equals(this.operator, operator)) {
			this.operator = operator;
			if (create)
				createControl();
		}
	}
	
	/**
	 * Returns null without attribute info; otherwise the enum's standard operators for the
	 * primitive type and whether the attribute is an ordered code.
	 */
	public final int [] getStandardOperators () {
		AppAttributeInfo attrInfo = getAttributeInfo();
		if (null == attrInfo)
			return null;

		int[] stdOp = AppCriteriumOperatorEnum.getStandardOperators(attrInfo.getPrimitiveType(), AppCodes.isOrderedCode(attrInfo));
		return stdOp;
	}

	public AppCriteriumOperator getOperator() {
		return operator;
	}

	/**
	 * Reuses the explicit operator when its primitive type matches; otherwise primitive types 0
	 * and 1 default to 6, ordered codes get a newly built operator 6, and the rest fall back to
	 * the enum's operator 0.
	 */
	private AppCriteriumOperator getOperator(IAppDataType dataType) {
		AppCriteriumOperator op = null;
		if (this.operator != null && this.operator.primitiveType == dataType.getPrimitiveType())
			op = this.operator;
		if (op == null) {
			int operatorValue = 0;
			switch (dataType.getPrimitiveType()) {
				case 1: operatorValue = 6; break;
				case 0: operatorValue = 6; break;
				default:
					if (attributeInfo != null) {
						AppEntityInfo code = attributeInfo.getEntityToInfo();
						if (code != null && code.isCode() && code.getOrderingAttributeID() != null) {
							operatorValue = 6; 
							// The multiselect flag and the default label come from the enum entry
							// for the chosen operator value.
							boolean multiselect = AppCriteriumOperatorEnum.isRequired(operatorValue);
							long label = AppCriteriumOperatorEnum.getDefaultLabel(operatorValue);
							op = new AppCriteriumOperator(dataType.getPrimitiveType(), operatorValue, label, multiselect);
						}
					}
					break;
			}
			if (op == null)
				op = AppCriteriumOperatorEnum.getOperator(dataType.getPrimitiveType(), operatorValue);
		}
		return op;
	}

	/**
	 * Handlers are removed first so enabling twice never registers them twice, and they are
	 * attached again only when enabling.
	 */
	public final void setEnabled(boolean value) {
		super.setEnabled(value);
		if (fValue1 != null) {
			fValue1.removeChangeListener(ehValueChanged);
			fValue1.getDelegate().removeFocusListener(ehLeaveValue1);
			if (fValue1.getDelegate() instanceof Text)
				((Text)fValue1.getDelegate()).removeModifyListener(ehTextChanged);
			fValue1.setEnabled(value);
			if (value) {
				fValue1.addChangeListener(ehValueChanged);
				fValue1.getDelegate().addFocusListener(ehLeaveValue1);
				if (fValue1.getDelegate() instanceof Text)
					((Text)fValue1.getDelegate()).addModifyListener(ehTextChanged);
			}
		}
		if (fValue2 != null) {
			fValue2.removeChangeListener(ehValueChanged);
			if (fValue2.getDelegate() instanceof Text)
				((Text)fValue2.getDelegate()).removeModifyListener(ehTextChanged);
			fValue2.setEnabled(value);
			if (value) {
				fValue2.addChangeListener(ehValueChanged);
				if (fValue2.getDelegate() instanceof Text)
					((Text)fValue2.getDelegate()).addModifyListener(ehTextChanged);
			}
		}
	}

	public final void setRequired(boolean flag) {
		// Fields are updated only when the flag actually changes.
		if (required != flag) {
			required = flag;
			if (fValue1 != null)
				fValue1.setRequired(required);
			if (fValue2 != null)
				fValue2.setRequired(required);
		}
	}

	public boolean getRequired() {
		return required;
	}

	/**
	 * When a range is shown and the upper value is empty, leaving the first field copies its value
	 * across and selects the copied text. Example: lower 5 and upper empty make the upper 5.
	 */
	private void leaveValue1(FocusEvent ev) {
		Object v1 = fValue1.getValue();
		if (fValue2 != null) {
			Object v2 = fValue2.getValue();
			if (v1 != null && v2 == null) {
				fValue2.setValue(v1);
				if (fValue2.getDelegate() instanceof Text) {
					((Text)fValue2.getDelegate()).selectAll();
				}
			}
		}
	}

	/**
	 * Only the first field is returned, even when a second one exists.
	 */
	public IAppDataField getControl() {
		return fValue1;
	}

	/**
	 * Data provider for folder trees: lists, counts and describes entity 396748 through its entity
	 * home, and supplies the list filter.
	 */
	private static class FolderProvider implements IAppDataProvider {

		//	MEMBERS:======================================

		private AppEntityInfo entityInfo;

		//	CONSTRUCTORS:=================================

		public FolderProvider(AppEntityInfo entityInfo) {
			this.entityInfo = entityInfo;
		}

		//	METHODS:======================================
		
		public IAppEntitySet find(IAppDataConsumer consumer, AppAttributeSelection select, AppWhere filter) {
			return AppUIManager.getEntityHome(396748L).find(consumer, select, filter);
		}

		/**
		 * The returned where is empty unless the session role has folder entitlement.
		 */
		public AppWhere getListWhere(IAppDataConsumer consumer, AppWhere filter) {
			AppWhere where = new AppWhere();
			if (AppUIManager.getSession().getRoleInfo().getFolderEntitlement()) {
				// For an abstract entity, the view folders of all descendant entities are merged;
				// duplicates are skipped with a linear contains check before adding.
				if (entityInfo.isAbstract()) {
					AppEntityInfo[] childs = entityInfo.getChildrenRecursive();
					Vector vec = new Vector();
					if (childs != null && childs.length > 0) {
						for (int i=0; i<childs.length; i++) {
							AppOID[] vf = AppUIManager.getSession().getRoleInfo().getViewFolders(childs[i]);
							if (vf != null && vf.length > 0) {
								for (int n=0; n<vf.length; n++) {
									if (!vec.contains(vf[n]))
										vec.addElement(vf[n]);
								}
							}
						}
					}
					// If no descendant has view folders, the criterion gets an empty array.
					AppOID[] foldersIDs = new AppOID[vec.size()];
					vec.copyInto(foldersIDs);
					where.putValue(1, new AppCriterium(21L, foldersIDs));
				}
				else {
					where.putValue(1, new AppCriterium(21L, AppUIManager.getSession().getRoleInfo().getViewFolders(entityInfo)));
				}
			}
			return where;
		}

		public int count(IAppDataConsumer consumer, AppWhere filter) {
			return AppUIManager.getEntityHome(396748L).count(consumer, filter);
		}

		public AppEntityInfo getEntityInfo() {
			return AppUIManager.getEntityHome(396748L).getEntityInfo();
		}

	}

}
