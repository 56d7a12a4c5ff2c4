/*
 * Dialog that shows and edits the add-new, edit and delete permissions of a table or card view
 * definition through three check boxes. createDialogArea builds the controls and fills them from
 * the view info; okPressed writes the check states back into that same object before closing, so
 * changes reach it only on OK. With a null view info the controls are disabled and nothing is
 * written; other view types leave the boxes unchecked and are not changed.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.views.AppCardViewInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.ui.widgets.layout.RowLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

class DataViewSystemDialog extends AppDialog
{
	/**
	 * Changed in place by okPressed; may be null, which disables every control.
	 */
	private final IAppViewInfo viewInfo;

	private Group gbSummary;
	private Button cbAllowAddNew;
	private Button cbAllowEdit;
	private Button cbAllowDelete;

	public DataViewSystemDialog(Shell shell, IAppViewInfo viewInfo)
	{
		super(shell);

		this.viewInfo = viewInfo;

		// The title is set in the constructor, before the dialog area is built.
		setText(AppUIManager.getLabelText(1000047L));
	}

	public IAppViewInfo getViewInfo()
	{
		return viewInfo;
	}

	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite) super.createDialogArea(parent);

		// layout
		RowLayout layout = new RowLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.spacing = 10;

		// layout
		composite.setLayout(layout);

		// group
		gbSummary = new Group(composite, SWT.NONE);
		// The check boxes are created on the outer composite, not inside this group, so the group
		// holds no controls of its own.
		gbSummary.setText(AppUIManager.getLabelText(1000057L));

		// allow add new
		cbAllowAddNew = AppUIManager.createAppButton(composite, 476381264L, SWT.CHECK);

		// allow edit
		cbAllowEdit = AppUIManager.createAppButton(composite, 476381261L, SWT.CHECK);

		// allow delete
		cbAllowDelete = AppUIManager.createAppButton(composite, 1000060L, SWT.CHECK);

		// Must run after all four controls exist because updateControls touches each of them.
		updateControls();

		return composite;
	}

	private void updateControls()
	{
		boolean enabled = viewInfo != null;

		gbSummary.setEnabled(enabled);
		cbAllowAddNew.setEnabled(enabled);
		cbAllowEdit.setEnabled(enabled);
		cbAllowDelete.setEnabled(enabled);

		if (enabled)
		{
			if (viewInfo instanceof AppTableViewInfo)
			{
				AppTableViewInfo tableViewInfo = (AppTableViewInfo) viewInfo;

				cbAllowAddNew.setSelection(tableViewInfo.getAllowAddNew());
				cbAllowEdit.setSelection(tableViewInfo.getAllowEdit());
				cbAllowDelete.setSelection(tableViewInfo.getAllowDelete());
			}
			else
			if (viewInfo instanceof AppCardViewInfo)
			{
				AppCardViewInfo cardViewInfo = (AppCardViewInfo) viewInfo;

				cbAllowAddNew.setSelection(cardViewInfo.getAllowAddNew());
				cbAllowEdit.setSelection(cardViewInfo.getAllowEdit());
				cbAllowDelete.setSelection(cardViewInfo.getAllowDelete());
			}
		}
	}

	protected void okPressed()
	{
		// Each setter reads its own check box, so the setter order here has no effect on the
		// result.
		if (viewInfo instanceof AppTableViewInfo)
		{
			AppTableViewInfo tableViewInfo = (AppTableViewInfo) viewInfo;

			tableViewInfo.setAllowAddNew(cbAllowAddNew.getSelection());
			tableViewInfo.setAllowDelete(cbAllowDelete.getSelection());
			tableViewInfo.setAllowEdit(cbAllowEdit.getSelection());
		}
		else
		if (viewInfo instanceof AppCardViewInfo)
		{
			AppCardViewInfo cardViewInfo = (AppCardViewInfo) viewInfo;

			cardViewInfo.setAllowAddNew(cbAllowAddNew.getSelection());
			cardViewInfo.setAllowDelete(cbAllowDelete.getSelection());
			cardViewInfo.setAllowEdit(cbAllowEdit.getSelection());
		}

		// close
		super.okPressed();
	}
}
