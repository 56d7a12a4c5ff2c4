package com.hp.ifc.ui.cpl.rules.rule;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.rules.AppAbstractRuleInfo;
import com.hp.ifc.ui.AppWizard;

/**
 * Base of the rule wizards: the events page, the conditions page and the
 * actions page, each editing the one rule the wizard was given. The
 * subclass creates the pages; the rule is read back with _getRuleInfo
 * once the wizard is finished.
 */
public abstract class AbstractRuleWizard extends AppWizard
{
	private final AppAbstractRuleInfo ruleInfo;

	private final AppEntityInfo entityInfo;

	/**
	 * @param titleId label id of the window title
	 * @param ruleInfo the rule to edit
	 * @param entityInfo the entity the rule is defined on
	 */
	protected AbstractRuleWizard(long titleId, AppAbstractRuleInfo ruleInfo, AppEntityInfo entityInfo)
	{
		super(titleId);
		this.ruleInfo = ruleInfo;
		this.entityInfo = entityInfo;
	}

	/**
	 * @return the rule the wizard edits
	 */
	protected AppAbstractRuleInfo _getRuleInfo()
	{
		return ruleInfo;
	}

	protected abstract RuleEventTypePage createRuleEventTypePage();

	protected abstract ConditionsPage createConditionsPage();

	protected abstract ActionsPage createActionsPage();

	public void addPages()
	{
		addRulePage(createRuleEventTypePage());
		addRulePage(createConditionsPage());
		addRulePage(createActionsPage());
	}

	private void addRulePage(AbstractRulePage page)
	{
		page.setRule(ruleInfo, entityInfo);
		addPage(page);
	}

	/**
	 * Finish on the last page only, whose validation checks the rule.
	 */
	public boolean canFinish()
	{
		return getContainer().getCurrentPage().getNextPage() == null && super.canFinish();
	}

	/**
	 * The pages have put everything into the rule: nothing is left to do.
	 */
	public boolean performFinish()
	{
		return true;
	}
}
