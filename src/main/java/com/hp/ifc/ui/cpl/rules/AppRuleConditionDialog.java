package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.rules.AppRuleConditionInfo;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppConditionPane;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppUIManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

/**
 * Dialog to enter or change a condition of a rule: the condition itself, its
 * negation, whether a change of its attribute triggers the rule and, for the
 * one scheduled condition of a rule, when it is checked.
 */
public class AppRuleConditionDialog extends AppDialog
{
	private final boolean showTime;
	private AppEntityInfo entityInfo;
	private AppRuleConditionInfo condition;
	private boolean readOnly;
	private boolean triggerOnThisFieldVisible = true;

	private AppConditionPane conditionPane;
	private Button negatorField;
	private Button triggerField;
	private Spinner whenField;

	/**
	 * @param parent   the parent shell
	 * @param showTime whether the time the condition is checked can be entered
	 */
	public AppRuleConditionDialog(Shell parent, boolean showTime)
	{
		super(parent);
		this.showTime = showTime;
		setResizable();
		setHelpContextID(21);
		setText(AppUIManager.getCaptionText(281478350831703L, false));
	}

	public void setEntityInfo(AppEntityInfo entityInfo)
	{
		this.entityInfo = entityInfo;
		if (conditionPane != null)
			conditionPane.setEntityInfo(entityInfo);
	}

	/**
	 * @param condition the condition to change, null for a new one
	 * @param readOnly  whether the condition is only shown
	 */
	public void setRuleConditionInfo(AppRuleConditionInfo condition, boolean readOnly)
	{
		this.condition = condition;
		this.readOnly = readOnly;
	}

	/**
	 * @return the condition entered, or the initial one if the dialog was not confirmed
	 */
	public AppRuleConditionInfo getRuleConditionInfo()
	{
		return condition;
	}

	public void setTriggerOnThisFieldVisible(boolean visible)
	{
		triggerOnThisFieldVisible = visible;
	}

	protected Control createDialogArea(Composite parent)
	{
		Composite box = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		layout.horizontalSpacing = 10;
		box.setLayout(layout);

		conditionPane = new AppConditionPane(box, false);
		conditionPane.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false, 2, 1));
		conditionPane.setEntityInfo(entityInfo);
		conditionPane.setConditionInfo(condition);
		conditionPane.addOnConditionChanged(new Listener()
		{
			public void handleEvent(Event event)
			{
				conditionChanged();
			}
		});
		conditionPane.setEnabled(!readOnly);

		negatorField = new Button(box, SWT.CHECK);
		negatorField.setText(AppUIManager.getLabelProvider().getLabelText(281478350831701L));
		negatorField.setSelection(condition != null && condition.isNegator());
		negatorField.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		negatorField.setEnabled(!readOnly);

		if (triggerOnThisFieldVisible)
		{
			triggerField = new Button(box, SWT.CHECK);
			triggerField.setText("Trigger on this field"); //$NON-NLS-1$
			triggerField.setSelection(condition == null || condition.isTriggerOnThisAttribute());
			triggerField.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
			triggerField.setEnabled(!readOnly);
		}

		if (showTime)
		{
			new Label(box, SWT.NONE).setText("Check after (minutes, 0: on every change)"); //$NON-NLS-1$
			whenField = new Spinner(box, SWT.BORDER);
			whenField.setMaximum(Integer.MAX_VALUE);
			whenField.setSelection(condition == null ? 0 : (int) condition.getWhen());
			whenField.setEnabled(!readOnly);
		}
		return box;
	}

	protected void afterShow()
	{
		conditionChanged();
	}

	protected void okPressed()
	{
		AppConditionInfo entered = conditionPane.getConditionInfo();
		AppOID[] compareAttribute = (condition == null) ? new AppOID[0] : condition.getCompareAttribute();
		AppRuleConditionInfo result = AppRuleConditionInfo.toRuleConditionInfo(entered, compareAttribute);
		result.setNegator(negatorField.getSelection());
		result.setTriggerOnThisAttribute(triggerField != null && triggerField.getSelection());
		result.setWhen(whenField != null ? whenField.getSelection() : (condition == null ? 0L : condition.getWhen()));
		condition = result;
		super.okPressed();
	}

	private void conditionChanged()
	{
		Button ok = getButton(0);
		if (ok != null)
			ok.setEnabled(!readOnly && conditionPane.getCompleted());
	}
}
