package com.hp.ifc.ui.cpl.rules.rule;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.rules.AppAbstractRuleInfo;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.AppWizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A page of a rule wizard: the page's own edit area on top and, below it,
 * the description of the rule as it stands (events, conditions, actions).
 * The wizard hands the page the rule it edits and the rule's entity.
 */
public abstract class AbstractRulePage extends AppWizard.AppWizardPage
{
	/** the rule edited by the wizard */
	protected AppAbstractRuleInfo _ruleInfo;

	/** the entity the rule is defined on */
	protected AppEntityInfo _entityInfo;

	private Text description;

	/**
	 * @param pageName the name of the page
	 * @param titleId label id of the page title
	 */
	protected AbstractRulePage(String pageName, long titleId)
	{
		super(pageName);
		setTitle(AppUIManager.getLabelText(titleId));
	}

	/**
	 * Sets the rule the page edits and its entity.
	 */
	void setRule(AppAbstractRuleInfo ruleInfo, AppEntityInfo entityInfo)
	{
		_ruleInfo = ruleInfo;
		_entityInfo = entityInfo;
	}

	protected final void createPageControls(Composite parent)
	{
		parent.setLayout(new GridLayout());
		Composite body = new Composite(parent, SWT.NONE);
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createEditArea(body);

		description = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.heightHint = 80;
		description.setLayoutData(data);
	}

	/**
	 * Creates the controls with which the page edits the rule.
	 * @param body the composite of the edit area
	 */
	protected abstract void createEditArea(Composite body);

	public void initialize()
	{
		super.initialize();
		updateDescription();
	}

	public void activate()
	{
		super.activate();
		updateDescription();
	}

	/**
	 * Shows the rule as it stands in the description.
	 */
	protected void updateDescription()
	{
		if (description != null && !description.isDisposed())
			description.setText(_ruleInfo.toString(AppUIManager.getSession()));
	}
}
