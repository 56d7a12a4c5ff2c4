package com.hp.ifc.ui.cpl.rules.rule;

import com.hp.ifc.rep.rules.AppRuleConditionCompound;
import com.hp.ifc.ui.AppButton;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.cpl.rules.AppRuleExpressionDialog;
import com.hp.ifc.util.AppUtilities;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * The conditions page of a rule wizard: shows the conditions of the rule
 * and edits them in an AppRuleExpressionDialog. A rule without conditions
 * always runs.
 */
public class ConditionsPage extends AbstractRulePage
{
	public final static String CONDITIONS_PAGENAME = "conditions"; //$NON-NLS-1$

	protected Text tConditions;
	protected Button bEdit;

	public ConditionsPage()
	{
		super(CONDITIONS_PAGENAME, 281479176192007L);
		setPageComplete(true);
	}

	protected void createEditArea(Composite body)
	{
		body.setLayout(new GridLayout(2, false));
		tConditions = new Text(body, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		tConditions.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		bEdit = AppButton.createButton(body, 2245L, true);
		bEdit.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		bEdit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editConditions();
			}
		});
	}

	public void initialize()
	{
		super.initialize();
		showConditions();
	}

	/**
	 * Opens the expression dialog on a copy of the conditions and puts the
	 * result into the rule when OK is pressed.
	 */
	protected void editConditions()
	{
		AppRuleConditionCompound copy = (AppRuleConditionCompound) AppUtilities.clone(_ruleInfo.getExpression());
		AppRuleExpressionDialog dialog = new AppRuleExpressionDialog(getShell(), _entityInfo, copy);
		preOpenExpressionDialog(dialog);
		if (dialog.open() == Window.OK)
		{
			_ruleInfo.setExpression(dialog.getExpression());
			setValidated(false);
			showConditions();
			updateDescription();
		}
	}

	/**
	 * Called before the expression dialog opens: the subclass sets which
	 * parts of the conditions the dialog offers.
	 */
	protected void preOpenExpressionDialog(AppRuleExpressionDialog dialog)
	{
	}

	private void showConditions()
	{
		tConditions.setText(_ruleInfo.getExpression().toString(AppUIManager.getSession(), true));
	}
}
