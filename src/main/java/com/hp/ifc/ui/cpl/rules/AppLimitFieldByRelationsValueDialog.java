package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.rules.actions.AppRuleLimitRangeByRelationsInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppFieldArrowButton;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.widgets.layout.RowData;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Edits a "Limit field values by relations" action: a reference field of
 * the rule's entity (the target) and the path of relations whose end items
 * are the values the field may take; the path must end at the entity the
 * field refers to.
 */
public class AppLimitFieldByRelationsValueDialog extends AbstractRuleActionDialog
{
	private final AppRuleLimitRangeByRelationsInfo actionInfo;
	private AppFieldArrowButton bTarget;
	private AppRelationsPathPanel pathPanel;

	/**
	 * @param shell the parent shell
	 * @param title label id of the title
	 * @param entityInfo the entity of the rule
	 * @param info the action to edit, null for a new one
	 */
	public AppLimitFieldByRelationsValueDialog(Shell shell, long title, AppEntityInfo entityInfo, AppRuleLimitRangeByRelationsInfo info)
	{
		super(shell, title, entityInfo, info != null ? info : AbstractProgramActionDialog.newAction(new AppRuleLimitRangeByRelationsInfo()));
		actionInfo = (AppRuleLimitRangeByRelationsInfo) ruleActionInfo;
	}

	public AppRuleLimitRangeByRelationsInfo getInfo()
	{
		return actionInfo;
	}

	protected void createActionPane(Composite tp)
	{
		bTarget = AppLimitFieldValueDialog.createReferenceField(tp, entityInfo, new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				checkCompleted();
			}
		});
		pathPanel = new AppRelationsPathPanel(tp, SWT.NONE, entityInfo, new ChangeListener() {
			public void valueChanged(ChangeEvent e) {
				checkCompleted();
			}
		}, 4);
		pathPanel.setLayoutData(new RowData(true));
	}

	protected void initialize()
	{
		if (actionInfo.getTargetAttribute() != null)
			bTarget.setAttribute(new AppOID[] { actionInfo.getTargetAttribute() });
		pathPanel.setPath(actionInfo.getPath());
		super.initialize();
	}

	protected boolean areRequiredFieldsComplete()
	{
		AppOID[] target = bTarget.getAttribute();
		return target != null && target.length == 1 && pathPanel.isAllRequiredFieldsFilled(bTarget.getSelection().trim());
	}

	protected void saveChanges()
	{
		super.saveChanges();
		actionInfo.setTargetAttribute(bTarget.getAttribute()[0]);
		actionInfo.setPath(pathPanel.getPath());
	}
}
