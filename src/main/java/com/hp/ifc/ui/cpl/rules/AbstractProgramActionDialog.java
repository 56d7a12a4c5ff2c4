package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.rules.actions.AppAbstractRuleActionInfo;
import com.hp.ifc.rep.rules.actions.AppRuleParameterInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppLabelFieldArrowButton;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.widgets.layout.RowData;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Base of the action dialogs that run a program with parameters (command
 * line, external data update). A field of the item is inserted into the
 * parameters as "[caption.caption]"; each inserted field becomes a rule
 * parameter with the text before it.
 */
abstract class AbstractProgramActionDialog extends AbstractRuleActionDialog
{
	protected AppEditField programField;
	protected AppEditField parametersField;
	private AppLabelFieldArrowButton insertButton;
	private final long programLabelId;
	private final boolean withParameters;

	AbstractProgramActionDialog(Shell shell, long title, AppEntityInfo entityInfo, AppAbstractRuleActionInfo info, long programLabelId, boolean withParameters)
	{
		super(shell, title, entityInfo, info);
		this.programLabelId = programLabelId;
		this.withParameters = withParameters;
	}

	/**
	 * @return the new action, with an id of its own
	 */
	static AppAbstractRuleActionInfo newAction(AppAbstractRuleActionInfo info)
	{
		info.setNewID();
		return info;
	}

	protected void createActionPane(Composite tp)
	{
		programField = new AppEditField(AppUIManager.getSession(), tp, SWT.NONE);
		programField.setLabelText(programLabelId);
		programField.setRequired(true);
		programField.setLayoutData(new RowData(true));
		if (!withParameters)
			return;
		parametersField = new AppEditField(AppUIManager.getSession(), tp, SWT.NONE);
		parametersField.setLabelText(281479176192031L);
		parametersField.setLayoutData(new RowData(true));
		insertButton = new AppLabelFieldArrowButton(tp, SWT.NONE);
		insertButton.setEntityInfo(entityInfo);
		insertButton.setEnabled(false);
		setEnabledTextControl(insertButton, (Text) parametersField.getDelegate());
	}

	/**
	 * Shows the program and the parameters of the action.
	 */
	protected void initialize(String program, AppRuleParameterInfo[] parameters)
	{
		programField.setValue(program);
		if (parametersField != null)
			parametersField.setValue(toText(parameters));
		super.initialize();
	}

	protected String getProgram()
	{
		return programField.getValueAsString();
	}

	/**
	 * @return the parameters as typed: the text before each inserted field
	 *         with the field's attribute chain, and the text after the last
	 */
	protected AppRuleParameterInfo[] getParameters()
	{
		String text = parametersField == null ? null : parametersField.getValueAsString();
		Vector parameters = new Vector();
		int start = 0;
		while (text != null && start < text.length())
		{
			int open = text.indexOf('[', start);
			int close = open < 0 ? -1 : text.indexOf(']', open);
			if (close < 0)
			{
				parameters.addElement(new AppRuleParameterInfo(text.substring(start), null));
				break;
			}
			AppOID[][] paths = entityInfo.getAttribsSetFromAttributeName(text.substring(open + 1, close).replace('.', ';'));
			AppOID[] path = (paths != null && paths.length > 0) ? paths[0] : null;
			if (path == null)
				parameters.addElement(new AppRuleParameterInfo(text.substring(start, close + 1), null));
			else
				parameters.addElement(new AppRuleParameterInfo(text.substring(start, open), path));
			start = close + 1;
		}
		AppRuleParameterInfo[] result = new AppRuleParameterInfo[parameters.size()];
		parameters.copyInto(result);
		return result;
	}

	private static String toText(AppRuleParameterInfo[] parameters)
	{
		StringBuffer text = new StringBuffer();
		for (int i = 0; parameters != null && i < parameters.length; i++)
		{
			if (parameters[i].getPreText() != null)
				text.append(parameters[i].getPreText());
			if (parameters[i].getParamAttributeToString() != null)
				text.append('[').append(parameters[i].getParamAttributeToString()).append(']');
		}
		return text.toString();
	}
}
