/*
 * An SWT composite where the user builds one search condition from an attribute path (picked with
 * a field arrow button), an operator from a read-only combo, and a value in a criterium field.
 * Choosing a path stores it in the shared attribute array, refills the operator list from the last
 * attribute's type, resets the value control and raises event type 105. Choosing an operator
 * passes it to the value control and enables the value field as that operator needs.
 * setConditionInfo loads a saved condition in a fixed order: field text, operator list, operator,
 * value control, then value.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppCriteriumOperator;
import com.hp.ifc.util.marshal.AppCriteriumOperatorEnum;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * EN: The condition pane contains the fields providing the elements defining a condition.
 * 
 */
public class AppConditionPane extends Composite {
	private final Label lOperator;
	private final Combo cbOperator;
	private final Label lValue;
	/**
	 * Makes setValue call createControl on the value field on its first call only, in addition to
	 * the call made in the constructor.
	 */
	private boolean firstTime = true;
	final private AppCriteriumField cfValue;

	final private AppFieldArrowButton bFields;
	/**
	 * Kept in a field so setConditionInfo can detach and reattach it around setting the field
	 * text.
	 */
	private ModifyListener ehFieldChanged;
	/**
	 * Attribute path last chosen, or null when the field button holds none; its first element
	 * picks the value control's entity and its last element picks the operators.
	 */
	private AppOID[] attribute;
	/**
	 * When true, fillOperatorList also keeps only operators that
	 * AppCriteriumOperatorEnum.isCompatible accepts.
	 */
	final private boolean simpleMode;

	public AppConditionPane(Composite parent) {
		// Defaults to the full operator list, not simple mode.
		this(parent, false);
	}

	public AppConditionPane(Composite parent, boolean simpleMode) {
		super(parent, SWT.NONE);
		this.simpleMode = simpleMode;
		
		setLayout(new FormLayout());

		// EN: Create the fields
		bFields = new AppFieldArrowButton(this, SWT.DOWN, AppUIManager
				.getLabelText(2464153907L));
		bFields.setRequired(true);
		bFields.setMenuDepth(2);
		ehFieldChanged = new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				fieldTextChanged();
			}
		};
		bFields.addModifyListener(ehFieldChanged);
		lOperator = new Label(this, SWT.LEFT);
		lOperator.setText(AppUIManager
				.getLabelText(474546204L)
				+ ":");
		cbOperator = new Combo(this, SWT.READ_ONLY);
		cbOperator.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				operatorSelectedIndexChanged();
			}
		});

		lValue = new Label(this, SWT.LEFT);
		lValue.setText(AppUIManager.getLabelText(474546207L) + ":");
		cfValue = new AppCriteriumField(this, SWT.NONE, false);
		cfValue.createControl();
		cfValue.setRequired(true);

		// Value and text changes of the value field are raised again as condition-changed events,
		// with the event source in event.data.
		cfValue.addOnValueChanged(new ChangeListener() {

			public void valueChanged(ChangeEvent e) {
				Event event = new Event();
				event.data = e.getSource();
				onConditionChanged(event);
			}
		});

		cfValue.addOnTextChanged(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				Event event = new Event();
				event.data = e.getSource();
				onConditionChanged(event);
			}
		});

		// EN: Create the Layouts

		// EN: The settings of the empty pane to save space for the field button
		// menu item
		Composite emptyPane = new Composite(this, SWT.NONE);

		FormData form = new FormData();
		form.top = new FormAttachment(0, 0);
		form.left = new FormAttachment(0, 0);
		bFields.setLayoutData(form);

		// A zero-size pane placed just under the field button; the operator combo and value field
		// attach their bottoms to it, so they line up with the button's bottom edge.
		form = new FormData();
		form.top = new FormAttachment(bFields, 0);
		form.left = new FormAttachment(0, 0);
		form.width = 0;
		form.height = 0;
		emptyPane.setLayoutData(form);

		// The labels sit 3 pixels above their controls, and each control is 5 pixels right of its
		// left neighbour.
		form = new FormData();
		form.bottom = new FormAttachment(cbOperator, -3);
		form.left = new FormAttachment(bFields, 5);
		lOperator.setLayoutData(form);

		form = new FormData();
		form.left = new FormAttachment(bFields, 5);
		form.bottom = new FormAttachment(emptyPane, 0);
		cbOperator.setLayoutData(form);

		form = new FormData();
		form.bottom = new FormAttachment(cbOperator, -3);
		form.left = new FormAttachment(cbOperator, 5);
		lValue.setLayoutData(form);

		form = new FormData();
		form.left = new FormAttachment(cbOperator, 5);
		form.right = new FormAttachment(100, 0);
		form.bottom = new FormAttachment(emptyPane, 0);
		// Only the value field stretches to the right edge, so it takes the pane's spare width.
		cfValue.setLayoutData(form);

	}

	private void fieldTextChanged() {
		AppOID[] attribute = bFields.getAttribute();
		// A null or empty path disables operator and value and clears the stored path; either
		// branch ends by rebuilding the value control and firing a change.
		if (attribute != null && attribute.length > 0) {
			this.attribute = attribute;
			setValue(null);
			// The operator list depends on the last attribute of the path; for a path [a, b] the
			// type of b is used.
			fillOperatorList(AppObjectModel
					.getAttributeInfo(attribute[attribute.length - 1]));
			setValue(null);
		} else {
			setOperatorEnabled(false);
			setValueEnabled(false);
			this.attribute = null;
		}

		updateValueControl();
		onConditionChanged(new Event());
	}

	public AppCriteriumOperator[] getOperators(int type) {
		return AppCriteriumOperatorEnum.getOperators(type);
	}

	public void setComputedFieldsAllowed(boolean allowed) {
		bFields.setComputedFieldsAllowed(allowed);
	}

	// EN: Fills the operator combo with the operators matching the type of
	// the attribute.
	private void fillOperatorList(AppAttributeInfo attribute) {
		// EN: Get the type of the Attribut
		int primitiveType = attribute.getPrimitiveType();
		// EN: Tree-only operators require a parent attribute of system type 372965377
		boolean isTree = (attribute.getEntityToInfo() != null && attribute
				.getEntityToInfo().getParentAttributeID() != null &&
			AppObjectModel.getAttributeInfo(
				attribute.getEntityToInfo().getParentAttributeID()).getSystemType() == 
				372965377L);

		// Filter rules: tree-only operators need isTree; the operator with value 10 stays only
		// when the related entity's ID is 201 or 555155484; operators with that label OID are
		// dropped for Text64K attributes.
		AppCriteriumOperator[] operators = getOperators(primitiveType);
		// EN: Add the operator list elements
		cbOperator.removeAll();

		if (simpleMode) {
			for (int i = 0; i < operators.length; i++) {
				if ((AppCriteriumOperatorEnum.isCompatible(operators[i].value))
						&& (!operators[i].onlyForTree || isTree)
						&& !(
							operators[i].value == 10 &&
							(attribute.getEntityToInfo() == null ||
							(
								attribute.getEntityToInfo().getID().longValue() != 201 &&
								attribute.getEntityToInfo().getID().longValue() != 555155484L))
							)
						&& !(
								attribute.isText64KType() &&
								operators[i].labelOID == 281481134931972L
								))
					{
					cbOperator.add(operators[i].toString());
					// Each item's text is the key for its operator in the combo data, so
					// getOperator and setOperator depend on operator texts; a second operator with
					// the same text would replace the first one's data.
					cbOperator.setData(operators[i].toString(), operators[i]);
				}
			}
		}
		else {
			for (int i = 0; i < operators.length; i++) {
				if ((!operators[i].onlyForTree || isTree)
						&& !(
							operators[i].value == 10 &&
							(attribute.getEntityToInfo() == null ||
							(
								attribute.getEntityToInfo().getID().longValue() != 201 &&
								attribute.getEntityToInfo().getID().longValue() != 555155484L))
							)
							&& !(
									attribute.isText64KType() &&
									operators[i].labelOID == 281481134931972L
									)
						) {
					cbOperator.add(operators[i].toString());
					cbOperator.setData(operators[i].toString(), operators[i]);
				}
			}
		}
		// On an empty list nothing is selected, getOperator then returns null, and setValueEnabled
		// falls back to enabling the value field.
		cbOperator.select(0);

		setOperatorEnabled(true);
		setValueEnabled(true);
	}

	private void setOperatorEnabled(boolean enabled) {
		lOperator.setEnabled(enabled);
		cbOperator.setEnabled(enabled);
		// Clearing the selection makes getOperator return null, so getCompleted reports false.
		if (!enabled)
			cbOperator.deselectAll();
	}

	protected final AppOID[] getAttribute() {
		return bFields.getAttribute();
	}

	// EN: Property ConditionInfo
	public final AppConditionInfo getConditionInfo() {
		AppConditionInfo cinfo = null;
		try {
			// Any failure in the value field is printed and yields null.
			cinfo = cfValue.getConditionInfo();
		} catch (Exception e) {
			AppDebug.printStackTrace(e);
		}
		return cinfo;
	}

	protected void getFieldContextMenu() {
		// EN: Intentionally empty; subclasses may override.
	}

	public boolean hasFields() {
		return bFields.hasSelectableFields();
	}

	protected final Object[] getValues() throws Exception {
		return cfValue.getValues();
	}

	// EN: Property EntityInfo
	public final AppEntityInfo getEntityInfo() {
		return bFields.getEntityInfo();
	}

	protected final AppCriteriumOperator getOperator() {

		int selectedIndex = cbOperator.getSelectionIndex();
		if (selectedIndex >= 0) {
			String operatorName = cbOperator.getItem(selectedIndex);
			return (AppCriteriumOperator) cbOperator.getData(operatorName);
		}
		return null;
	}

	/**
	 * Example: an operator that requires values with values [null] gives false; an operator
	 * without required values gives true; an exception while reading values leaves false.
	 */
	public final boolean getCompleted() {

		AppCriteriumOperator operator = getOperator();
		boolean isCompleted = false;

		if (operator != null) {
			// EN: Check if operator needs values
			if (operator.required) {
				try {
					Object[] v = getValues();
					isCompleted = (v != null && v.length > 0 && v[0] != null);
				} catch (Exception e) {
				}
			} else
				isCompleted = true; // EN: It has an operator and needs no values
		}
		return isCompleted;
	}

	// EN: Verschiedene EventHandler
	private void operatorSelectedIndexChanged() {
		// The value control must receive the new operator before its enabled state is set from
		// that operator.
		updateValueControl();
		setValueEnabled(true);
		onConditionChanged(new Event());
	}

	private void setValueEnabled(boolean enabled) {
		boolean valueRequired = true;
		try {
			// With no operator selected the call throws; the catch returns, but the finally still
			// applies enabled with valueRequired left true.
			valueRequired = getOperator().required;
		} catch (Exception e1) {
			return;
		} finally {
			boolean valueEnabled = enabled & valueRequired;
			lValue.setEnabled(valueEnabled);
			cfValue.setEnabled(valueEnabled);
		}
	}

	// EN: Property ConditionInfo
	public final void setConditionInfo(AppConditionInfo condition) {
		// A null condition changes nothing.
		if (condition != null) {
			// EN: Set Fields Text

			StringBuffer str = new StringBuffer();

			AppOID[] oids = condition.getAttribute();
			for (int i = 0; i < oids.length; i++) {
				AppAttributeInfo ai = AppObjectModel.getAttributeInfo(oids[i]);
				// Captions are joined with ";", so a path of three attributes shows as "A;B;C".
				str.append(AppUtilities.toCaptionWithoutAmpersand(ai.getText()));
				if ((i + 1) < oids.length)
					str.append(";");
			}
			// Detached so that any modify event raised by setting the text does not run
			// fieldTextChanged, which would reset the value and refill operators a second time.
			bFields.removeModifyListener(ehFieldChanged);
			bFields.setSelection(str.toString());
			bFields.addModifyListener(ehFieldChanged);
			this.attribute = condition.getAttribute();

			// EN: Set Attributes
			fillOperatorList(AppObjectModel
					.getAttributeInfo(oids[oids.length - 1]));

			// EN: Set Operator
			setOperator(condition.getCriteriumOperator());

			updateValueControl();

			// EN: The value is set only after the operator list has been
			// filled and the value control updated.
			setValue(condition.getValue());

			onConditionChanged(new Event());
		}
	}

	public void setValue(Object value) {
		// The value field is first given a fresh control, then the value; fieldTextChanged passes
		// null here to clear it.
		if (firstTime) {
			cfValue.createControl();
			firstTime = false;
		}

		cfValue.setValue(value);
	}

	// EN: Property EntityInfo
	public final void setEntityInfo(AppEntityInfo entityInfo) {
		bFields.setEntityInfo(entityInfo);
	}

	// EN: Dialog Property Operator
	public final void setOperator(AppCriteriumOperator operator) {
		// Null is ignored and an invalid operator value throws; an operator missing from the list
		// is appended and selected, and the value field is then disabled.
		if (operator != null) {
			if (AppCriteriumOperatorEnum.valid(operator.value)) {
				boolean foundOperator = false;
				String[] operatorNames = cbOperator.getItems();

				for (int i = 0; i < operatorNames.length; i++) {
					if (operator
							.equals((AppCriteriumOperator) cbOperator
									.getData(operatorNames[i]))) {
						cbOperator.select(i);
						foundOperator = true;
						break;
					}
				}

				if (!foundOperator) {
					cbOperator.add(operator.toString());
					cbOperator.setData(operator.toString(), operator);
					cbOperator.select(cbOperator.getItemCount() - 1);
				}

				setValueEnabled(foundOperator);
			} else
				throw new RuntimeException("invalid operator");
		}
	}

	private void updateValueControl() {
		// Values are cleared before the new attribute and operator are set, so values from a
		// previous attribute do not remain.
		cfValue.setValues(null);
		cfValue.setAttribute(attribute);

		AppOID[] attr = cfValue.getAttribute();
		AppOID rootFolder = null;
		AppEntityInfo ei = null;
		if (attr != null && attr.length > 0) {
			// The value control's entity is the entity of the first attribute's parent-of-relation
			// when it has one, otherwise the entity of the field button.
			rootFolder = AppObjectModel.getAttributeInfo(attr[0])
					.getParentOfRelation();
		}

		if (rootFolder != null) {
			ei = AppObjectModel.getAttributeInfo(rootFolder).getEntityInfo();
		}
		else {
			ei = bFields.getEntityInfo();
		}
		cfValue.setEntityInfo(ei);
		cfValue.setOperator(getOperator());
	}

	// EN: Register a listener for condition changes (event type 105).
	public final void addOnConditionChanged(Listener listener) {
		// Event type 105 is shared by add, remove and onConditionChanged, so all three must use
		// the same number.
		addListener(105, listener);
	}

	// EN: Remove a listener for condition changes.
	public final void removeOnConditionChanged(Listener listener) {
		removeListener(105, listener);
	}

	// EN: Event ConditionChanged
	protected void onConditionChanged(Event event) {
		notifyListeners(105, event);
	}
}
