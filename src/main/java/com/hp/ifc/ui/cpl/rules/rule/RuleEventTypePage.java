package com.hp.ifc.ui.cpl.rules.rule;

import com.hp.ifc.ui.AppButton;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.widgets.CheckableList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The first page of a rule wizard: the name of the rule, whether it is
 * blocked, and the events it runs on. The subclass sets the event names
 * and ids and calls fillRuleEventTypes.
 */
public class RuleEventTypePage extends AbstractRulePage
{
	public final static String EVENTS_PAGENAME = "events"; //$NON-NLS-1$

	/** the names of the events the rule can run on */
	protected String[] actionEventTypeNames;

	/** the ids of the events, in the order of the names */
	protected int[] actionEventTypeIDs;

	protected Text tName;
	protected Button bBlocked;
	protected CheckableList clbEventTypes;

	public RuleEventTypePage()
	{
		super(EVENTS_PAGENAME, 4025024522L);
	}

	protected void createEditArea(Composite body)
	{
		body.setLayout(new GridLayout(2, false));

		Label label = new Label(body, SWT.NONE);
		label.setText(AppUIManager.getLabelText(281479176192009L) + ":"); //$NON-NLS-1$
		tName = new Text(body, SWT.BORDER);
		tName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		tName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				_ruleInfo.setName(tName.getText().trim());
				ruleChanged();
			}
		});

		bBlocked = AppButton.createButton(body, 281479176192010L, SWT.CHECK);
		bBlocked.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		bBlocked.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				_ruleInfo.setEnabled(!bBlocked.getSelection());
				ruleChanged();
			}
		});

		clbEventTypes = new CheckableList(body, SWT.BORDER | SWT.V_SCROLL);
		clbEventTypes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		clbEventTypes.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (clbEventTypes.isCheckEvent(e))
					setToRuleInfo();
			}
		});
	}

	public void initialize()
	{
		super.initialize();
		tName.setText(_ruleInfo.getName() == null ? "" : _ruleInfo.getName()); //$NON-NLS-1$
		bBlocked.setSelection(_ruleInfo.getBlocked());
	}

	/**
	 * Fills the list of events, checking those the rule runs on.
	 */
	protected void fillRuleEventTypes()
	{
		clbEventTypes.clear();
		for (int i = 0; actionEventTypeNames != null && i < actionEventTypeNames.length; i++)
		{
			clbEventTypes.add(actionEventTypeNames[i], Integer.valueOf(actionEventTypeIDs[i]), _ruleInfo.hasEventType(actionEventTypeIDs[i]));
		}
		ruleChanged();
	}

	/**
	 * Puts the checked events into the rule.
	 */
	protected void setToRuleInfo()
	{
		for (int i = 0; i < clbEventTypes.getItemCount(); i++)
		{
			int type = ((Integer) clbEventTypes.getItemData(i)).intValue();
			if (clbEventTypes.isChecked(i))
				_ruleInfo.addEventType(type);
			else
				_ruleInfo.removeEventType(type);
		}
		ruleChanged();
	}

	private void ruleChanged()
	{
		setValidated(false);
		setPageComplete(_ruleInfo.getName() != null && _ruleInfo.getName().length() > 0
				&& _ruleInfo.getEventTypes() != null && _ruleInfo.getEventTypes().size() > 0);
		updateDescription();
	}
}
