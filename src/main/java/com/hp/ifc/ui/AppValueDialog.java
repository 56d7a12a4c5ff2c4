package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.functions.AppValueContainer;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.IAppEntitySet;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Chooses the new value of a field for a rule's data update: a fixed value
 * (an item of the referred entity for a reference field), the value of
 * another field, or empty. When related items are updated, the value may
 * be read from the related item instead of the item of the rule.
 */
public class AppValueDialog extends AppDialog
{
	private final AppEntityInfo entityInfo;
	private final int valueType;
	private final AppAttributeInfo attribute;
	private final boolean valueAllowed;
	private final boolean fieldAllowed;
	private final boolean clearAllowed;
	private final String fieldText;
	private final boolean relatedItemValues;
	private final boolean useRelatedEntity;
	private final AppEntityInfo relatedEntityInfo;

	private AppValueContainer value;

	private Button rbValue;
	private Button rbField;
	private Button rbClear;
	private Button cbRelatedItem;
	private Text tValue;
	private Combo cbItems;
	private AppOID[] itemIds;
	private AppFieldArrowButton bField;

	/**
	 * @param shell the parent shell
	 * @param entityInfo the entity of the rule
	 * @param valueType the kind of value (0 number, 1 date, 3 yes/no, 5 other, 6 duration, 8 decimal, 9 person or account, 10 text)
	 * @param attribute the field that gets the value
	 * @param valueAllowed whether a fixed value may be chosen
	 * @param fieldAllowed whether another field may be chosen
	 * @param clearAllowed whether the field may be emptied
	 * @param fieldText the field as the user chose it
	 * @param attributes the attribute chain of the field
	 * @param relatedItemValues whether the value is read from the related item
	 * @param useRelatedEntity whether related items are updated
	 * @param relatedAttributeId the attribute of the relation to the related items
	 * @param relatedEntityInfo the entity of the items that get the value
	 */
	public AppValueDialog(Shell shell, AppEntityInfo entityInfo, int valueType, AppAttributeInfo attribute, boolean valueAllowed,
			boolean fieldAllowed, boolean clearAllowed, String fieldText, AppOID[] attributes, boolean relatedItemValues,
			boolean useRelatedEntity, AppOID relatedAttributeId, AppEntityInfo relatedEntityInfo)
	{
		super(shell);
		this.entityInfo = entityInfo;
		this.valueType = valueType;
		this.attribute = attribute;
		this.valueAllowed = valueAllowed;
		this.fieldAllowed = fieldAllowed;
		this.clearAllowed = clearAllowed;
		this.fieldText = fieldText;
		this.relatedItemValues = relatedItemValues;
		this.useRelatedEntity = useRelatedEntity;
		this.relatedEntityInfo = relatedEntityInfo;
		setText(474546207L);
		setResizable();
	}

	public void setValue(AppValueContainer value)
	{
		this.value = value;
	}

	/**
	 * @return the value chosen (after OK) or the value given
	 */
	public AppValueContainer getValue()
	{
		return value;
	}

	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));

		Label target = new Label(area, SWT.NONE);
		target.setText(fieldText == null ? "" : fieldText); //$NON-NLS-1$
		target.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		SelectionAdapter choice = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateEnabled();
			}
		};
		rbValue = new Button(area, SWT.RADIO);
		rbValue.setText(AppUIManager.getLabelText(474546207L));
		rbValue.addSelectionListener(choice);
		// A reference field gets a combo of the referred items, any other field a text. Exactly
		// one of cbItems and tValue is set, and showValue, updateEnabled and okPressed rely on
		// that.
		if (attribute.getEntityToInfo() != null)
			cbItems = createItemCombo(area, attribute.getEntityToInfo());
		else
		{
			tValue = new Text(area, SWT.BORDER);
			tValue.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}

		rbField = new Button(area, SWT.RADIO);
		rbField.setText(AppUIManager.getLabelText(281479176192038L));
		rbField.addSelectionListener(choice);
		bField = new AppFieldArrowButton(area, SWT.DOWN);
		bField.setEntityInfo(entityInfo);
		bField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (useRelatedEntity)
		{
			// Empty cell, so the check box sits under the field button.
			new Label(area, SWT.NONE);
			cbRelatedItem = new Button(area, SWT.CHECK);
			cbRelatedItem.setText(AppUIManager.getLabelText(281484156469553L));
			cbRelatedItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The chosen field belongs to the other entity after switching, so it is
					// cleared.
					bField.setEntityInfo(cbRelatedItem.getSelection() ? relatedEntityInfo : entityInfo);
					bField.setSelection(""); //$NON-NLS-1$
				}
			});
		}

		rbClear = new Button(area, SWT.RADIO);
		rbClear.setText(AppUIManager.getLabelText(281479176192039L));
		rbClear.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		rbClear.addSelectionListener(choice);

		// Hidden radios still exist; showValue selects them only when allowed.
		rbValue.setVisible(valueAllowed);
		rbField.setVisible(fieldAllowed);
		bField.setVisible(fieldAllowed);
		rbClear.setVisible(clearAllowed);
		showValue();
		return area;
	}

	private Combo createItemCombo(Composite area, AppEntityInfo entityTo)
	{
		Combo combo = new Combo(area, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		AppOID shown = entityTo.getDefaultShowAttributeID();
		AppAttributeSelection selection = new AppAttributeSelection();
		if (shown != null)
			selection.putValue(shown);
		// An empty where loads every item of the entity when the dialog opens.
		IAppEntitySet items = AppUIManager.getSession().getEntityHome(entityTo.getID()).find(selection, new AppWhere());
		itemIds = items.getIdList();
		for (int i = 0; i < itemIds.length; i++)
			combo.add(AppUtilities.toString(shown == null ? itemIds[i] : items.getAttributeValue(itemIds[i], shown)));
		return combo;
	}

	/**
	 * Shows the given value in the controls.
	 */
	private void showValue()
	{
		// The flag of a given value wins over the one passed to the constructor.
		boolean related = value != null ? value.getUseRelatedItemValues() : relatedItemValues;
		if (cbRelatedItem != null)
		{
			cbRelatedItem.setSelection(related);
			bField.setEntityInfo(related ? relatedEntityInfo : entityInfo);
		}
		// Any function counts as clearing. A function goes before a field, and a field before a
		// fixed value.
		if (value != null && value.getFunctionInfo() != null && clearAllowed)
			rbClear.setSelection(true);
		else if (value != null && value.getAttribute() != null && fieldAllowed)
		{
			rbField.setSelection(true);
			bField.setAttribute(value.getAttribute());
		}
		else
		{
			// When fixed values are not allowed, no radio is selected.
			rbValue.setSelection(valueAllowed);
			Object fixed = value == null ? null : value.getRealValue(null, AppUIManager.getSession());
			if (cbItems != null)
			{
				for (int i = 0; i < itemIds.length; i++)
				{
					// Does not stop at a match; without a match nothing is selected.
					if (itemIds[i].equals(fixed))
						cbItems.select(i);
				}
			}
			else if (fixed instanceof Double && valueType == 1)
				tValue.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(AppUtilities.doubleToDate(((Double) fixed).doubleValue())));
			else
				tValue.setText(fixed == null ? "" : fixed.toString()); //$NON-NLS-1$
		}
		updateEnabled();
	}

	private void updateEnabled()
	{
		if (cbItems != null)
			cbItems.setEnabled(rbValue.getSelection());
		else
			tValue.setEnabled(rbValue.getSelection());
		bField.setEnabled(rbField.getSelection());
		if (cbRelatedItem != null)
			cbRelatedItem.setEnabled(rbField.getSelection());
	}

	protected void okPressed()
	{
		// Only a field value can be read from the related item; fixed and clear values never are.
		boolean related = cbRelatedItem != null && cbRelatedItem.getSelection();
		try
		{
			if (rbClear.getSelection())
				value = new AppValueContainer(null, null, new AppValueContainer.FunctionInfo(AppValueContainer.FUNCTION_CLEAR, null), false);
			else if (rbField.getSelection())
			{
				// Returning without super.okPressed keeps the dialog open and the value unchanged.
				if (bField.getAttribute() == null || bField.getAttribute().length == 0)
					return;
				value = new AppValueContainer(null, bField.getAttribute(), null, related);
			}
			else if (!rbValue.getSelection())
				return;
			else if (cbItems != null)
			{
				if (cbItems.getSelectionIndex() < 0)
					return;
				value = new AppValueContainer(itemIds[cbItems.getSelectionIndex()], null, null, false);
			}
			else
				value = new AppValueContainer(parse(tValue.getText().trim()), null, null, false);
		}
		catch (Exception e)
		{
			// A number or date that does not parse is shown, and the dialog stays open.
			AppMessageBox.showError(e);
			return;
		}
		super.okPressed();
	}

	/**
	 * @return the typed text as a value of the field's Java type (dates as
	 *         the double the object layer keeps), null for an empty text
	 */
	private Object parse(String text) throws ParseException
	{
		if (text.length() == 0)
			return null;
		Class type = attribute.getJavaType();
		// Checked before the Java type, so a date is always a Double.
		if (valueType == 1)
			return Double.valueOf(AppUtilities.dateToDouble(parseDate(text)));
		// Integer.valueOf throws for "1.5" or for a number out of the int range.
		if (type == Integer.class)
			return Integer.valueOf(text);
		if (type == Long.class)
			return Long.valueOf(text);
		if (type == Double.class)
			return Double.valueOf(text);
		if (type == Float.class)
			return Float.valueOf(text);
		// Only "true", in any case, gives true; any other text gives false without error.
		if (type == Boolean.class)
			return Boolean.valueOf(text);
		return text;
	}

	private static Date parseDate(String text) throws ParseException
	{
		try
		{
			// Date and time first, then a date alone, which gives midnight of that day.
			return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).parse(text);
		}
		catch (ParseException e)
		{
			return DateFormat.getDateInstance(DateFormat.SHORT).parse(text);
		}
	}
}
