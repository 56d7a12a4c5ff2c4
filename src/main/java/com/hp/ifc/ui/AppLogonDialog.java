package com.hp.ifc.ui;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.util.AppBase64;
import com.hp.ifc.util.AppCryptor;
import com.hp.ifc.util.AppUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows a dialog box for entering the application account name, password and server.
 */
public class AppLogonDialog extends AppDialog {
	private Text eAccountName;
	private Text ePassword;
	private Text eServername;
	private AppApplAccount applAccount;
	private boolean clearUserPassword;
	
	/**
	 * Create an AppLogonDialog to be opened later using <b>show</b>.
	 *
	 * @param parentShell the parent shell
	 * @param applAccount application account information
	 * @param clearUserPassword true to clear password cached by the user 
	 * @see AppDialog#show()
	 */
	public AppLogonDialog(Shell parentShell, AppApplAccount applAccount, boolean clearUserPassword) {
		super(parentShell);
		this.applAccount = applAccount;
		this.clearUserPassword = clearUserPassword;
		setText(1000026L);
		setIcon("SD");
		setHelpAvailable(false);
	}
	
	/**
	 * Enables the taskbar for the dialog.
	 */
	@Override
	protected boolean isShowInTaskbar() {
		return true;
	}
	
	/**
	 * Determines the dialog location.
	 * 
	 * @see AppDialog#getInitialLocation(Point)
	 */
	@Override
	protected Point getInitialLocation(Point initialSize) {
		Rectangle shellBounds = this.getShell().getDisplay().getBounds();
		// calculate the location centered on the display
		int wndX = ((shellBounds.width - initialSize.x) / 2) + shellBounds.x;
		int wndY = ((shellBounds.height - initialSize.y) / 2) + shellBounds.y;

		return new Point(wndX, wndY);
	}
	
	/**
	 * Create contents of the dialog.
	 * @param parent the parent for the custom control.
	 * @return the Control that is the contents of the dialog.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 10;
		gl_composite.marginWidth = 10;
		composite.setLayout(gl_composite);

		Label l;
		GridData gd;
		
		l = new Label(composite, SWT.NONE);
		l.setText(AppUIManager.getLabelText(71196L) + ":");
		gd = new GridData(SWT.BEGINNING,GridData.CENTER,false,false);
		l.setLayoutData(gd);
		
		eAccountName = new Text(composite, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.widthHint = convertHeightInCharsToPixels(20);
		eAccountName.setLayoutData(gd);
		
		l = new Label(composite, SWT.NONE);
		l.setText(AppUIManager.getLabelText(1010L) + ":");
		gd = new GridData(SWT.BEGINNING,GridData.CENTER,false,false);
		l.setLayoutData(gd);
		
		ePassword = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		ePassword.setLayoutData(gd);
		
		l = new Label(composite, SWT.NONE);
		l.setText(AppUIManager.getLabelText(4814012424L) + ":");
		gd = new GridData(SWT.BEGINNING,GridData.CENTER,false,false);
		l.setLayoutData(gd);
		
		eServername = new Text(composite, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		eServername.setLayoutData(gd);

		// With no account object, all three fields stay empty and no focus is set here.
		if (applAccount != null) {
			eAccountName.setText(applAccount.getApplAccountName());
			// When clearUserPassword is true, the password field is left empty, so any cached
			// password must be typed again.
			if(!clearUserPassword) {
				String password = "";
				if (!AppApplAccount.isPasswordEmpty(applAccount.getApplPassword())) {
					// The stored password is Base64-decoded and passed through
					// AppCryptor.transform before it is shown. An empty stored password leaves the
					// field as an empty string.
					password = AppUtilities.toString(AppCryptor.transform("CRYPTOR_KEY_PLACEHOLDER", AppBase64.decode(applAccount.getApplPassword())));
				}
				ePassword.setText(password); 
			}
			eServername.setText(applAccount.getApplServer());
			// Focus goes to the password when a non-blank account name is prefilled, otherwise to
			// the account name.
			if (eAccountName.getText().trim().length() != 0)
				ePassword.setFocus();
			else
				eAccountName.setFocus();
		}

		return composite;
	}
	
	@Override
	protected void afterShow() {
		super.afterShow();
		// Packing after show sizes the shell to the created controls.
		getShell().pack();
	}
	
	@Override
	protected void okPressed() {
		// All three values are trimmed, the password included, so leading or trailing spaces in a
		// password are dropped.
		applAccount.setApplAccountName(eAccountName.getText().trim());
		applAccount.setApplPassword(ePassword.getText().trim());
		applAccount.setApplServer(eServername.getText().trim());
		super.okPressed();
	}

	@Override
	protected boolean isSetDefaultButton() {
		return true;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setMaximized(false);
	}
}
