package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Tool bar item of a data form that lists the templates of its entity in a
 * read-only combo box; the form fills the combo and applies the chosen template.
 */
public class FileChooseTemplateAction extends ControlContribution
{
	private Combo combo;

	public FileChooseTemplateAction()
	{
		super(CommandBarToolsEnum.cbChooseTemplate.toString());
	}

	protected Control createControl(Composite parent)
	{
		combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.setVisibleItemCount(15);
		return combo;
	}

	/**
	 * @return the combo box with the templates
	 */
	public Combo getControl()
	{
		return combo;
	}
}
