package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.rules.actions.AppDynamicFormsByRelationsInfo;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.widgets.layout.RowData;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Edits a "Dynamic forms by relations" action: the path of relations from
 * the item to the form that is shown in the item's form.
 */
public class AppDynamicFormsByRelationsDialog extends AbstractRuleActionDialog
{
	private final AppDynamicFormsByRelationsInfo actionInfo;
	protected AppRelationsPathPanel pathPanel;

	/**
	 * @param shell the parent shell
	 * @param info the action to edit, null for a new one
	 * @param entityInfo the entity of the rule
	 * @param title label id of the title
	 */
	public AppDynamicFormsByRelationsDialog(Shell shell, AppDynamicFormsByRelationsInfo info, AppEntityInfo entityInfo, long title)
	{
		super(shell, title, entityInfo, info != null ? info : AbstractProgramActionDialog.newAction(new AppDynamicFormsByRelationsInfo()));
		actionInfo = (AppDynamicFormsByRelationsInfo) ruleActionInfo;
	}

	public AppDynamicFormsByRelationsInfo getInfo()
	{
		return actionInfo;
	}

	protected void createActionPane(Composite tp)
	{
		pathPanel = new AppRelationsPathPanel(tp, SWT.NONE, entityInfo, new ChangeListener() {
			public void valueChanged(ChangeEvent e) {
				checkCompleted();
			}
		}, 4);
		pathPanel.setLayoutData(new RowData(true));
	}

	protected void initialize()
	{
		pathPanel.setPath(actionInfo.getPath());
		super.initialize();
	}

	protected boolean areRequiredFieldsComplete()
	{
		return pathPanel.getSourceName().length() > 0;
	}

	protected void saveChanges()
	{
		super.saveChanges();
		actionInfo.setPath(pathPanel.getPath());
	}
}
