package com.hp.ifc.ui;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.ui.fld.AppPasswordField;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The dialog in which a user changes the password of an account: it is
 * opened on the account item, shows the password twice (hidden) and saves
 * the new password when both entries are the same.
 */
public class AppChangePasswordDialog extends AppDataDialog
{
	private static final long ACCOUNT = 201L;

	private static final long PASSWORD = 2013L;

	private AppPasswordField passwordField;

	private AppPasswordField confirmField;

	public AppChangePasswordDialog(Shell parentShell)
	{
		super(parentShell, AppObjectModel.getEntityInfo(ACCOUNT), new AppAttributeSelection(),
				AppUIManager.getLabelProvider().getCaptionText(PASSWORD, false));
	}

	protected Control createDataPane(Composite parent, AppDataBinder binder)
	{
		AppDataPane pane = new AppDataPane(parent);
		RowLayout layout = new RowLayout();
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		layout.spacing = 5;
		pane.setLayout(layout);
		passwordField = (AppPasswordField) AppUIManager.createDataField(pane, AppObjectModel.getAttributeInfo(PASSWORD),
				binder, AppPasswordField.class);
		addToPane(passwordField, PASSWORD);
		confirmField = new AppPasswordField(AppUIManager.getSession(), pane, SWT.NONE);
		confirmField.setLabelText("Confirm " + AppObjectModel.getAttributeInfo(PASSWORD).getText()); //$NON-NLS-1$
		createBaseSelection(getAttributeSelection(), getEntityInfo());
		return pane;
	}

	/**
	 * Saves the new password when it is confirmed.
	 */
	protected void okPressed()
	{
		String password = passwordField.getValueAsString() == null ? "" : passwordField.getValueAsString(); //$NON-NLS-1$
		String confirm = confirmField.getValueAsString() == null ? "" : confirmField.getValueAsString(); //$NON-NLS-1$
		if (!password.equals(confirm))
		{
			AppMessageBox.showWarning(getText(), "The passwords do not match."); //$NON-NLS-1$
			confirmField.getDelegate().forceFocus();
			return;
		}
		super.okPressed();
	}

	/**
	 * Saves the password; the session logs on again with the new password of
	 * its own account.
	 */
	public boolean doSave()
	{
		String password = passwordField.getValueAsString();
		boolean saved = super.doSave();
		if (saved && getEntity() != null && getEntity().getID().equals(AppUIManager.getSession().getAccountID()))
			AppUIManager.getSession().getApplAccount().setApplPassword(password);
		return saved;
	}
}
