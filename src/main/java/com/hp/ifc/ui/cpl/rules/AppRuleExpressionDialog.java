package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.rules.AppRuleConditionCompound;
import com.hp.ifc.ui.AppDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Edits the conditions of a rule (an AppRuleConditionCompound) in an
 * AppRuleExpressionField. The expression is read back when OK is pressed.
 */
public class AppRuleExpressionDialog extends AppDialog
{
	private final AppEntityInfo entityInfo;
	private AppRuleConditionCompound expression;
	private boolean showTimeField = true;
	private boolean triggerOnThisFieldVisible = true;
	private AppRuleExpressionField expressionField;

	/**
	 * @param shell the parent shell
	 * @param entityInfo the entity whose fields the conditions test
	 * @param expression the conditions to edit
	 */
	public AppRuleExpressionDialog(Shell shell, AppEntityInfo entityInfo, AppRuleConditionCompound expression)
	{
		super(shell);
		this.entityInfo = entityInfo;
		this.expression = expression;
		setText(281479176192007L);
		setResizable();
	}

	public void setShowTimeField(boolean visible)
	{
		showTimeField = visible;
	}

	public void setTriggerOnThisFieldVisible(boolean visible)
	{
		triggerOnThisFieldVisible = visible;
	}

	/**
	 * @return the conditions as edited (after OK) or as given
	 */
	public AppRuleConditionCompound getExpression()
	{
		return expression;
	}

	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new FillLayout());
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		expressionField = new AppRuleExpressionField(area, SWT.NONE);
		expressionField.setEntityInfo(entityInfo);
		expressionField.setShowTimeField(showTimeField);
		expressionField.setTriggerOnThisFieldVisible(triggerOnThisFieldVisible);
		expressionField.setExpression(expression);
		return area;
	}

	protected void okPressed()
	{
		expression = expressionField.getExpression();
		super.okPressed();
	}

	protected Point getPreferedSize()
	{
		return new Point(600, 450);
	}
}
