/*
 * Shows an application-account dialog for creating a new account or editing one loaded by key.
 * createDialogArea builds three groups of fields, fills them from the loaded account (turning the
 * stored password back into text) and wires listeners that keep the title and the test button in
 * step with the typed values. The test button points AppORB at the typed server and pings it.
 * Pressing the first button runs saveData, which validates through checkTab and then calls the
 * static save to write the account's settings subgroup and persist it. bApplPasswordValidated is
 * shared by the password listener and checkTab.
 */
package com.hp.ifc.ui.options;

import com.hp.ifc.bus.ps.IAppServerSession;
import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.rep.AppSettingsGroup;
import com.hp.ifc.sys.AppORB;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.sys.AppVersionInfo;
import com.hp.ifc.ui.AppAbstractForm;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppPropertyGroup;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IImageProvider;
import com.hp.ifc.ui.ILabelProvider;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppPasswordField;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppBase64;
import com.hp.ifc.util.AppCryptor;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AppApplAccountDialog extends AppAbstractForm {
    /**
     * Settings subgroup key of the account being edited: it is passed to getApplAccount, to the
     * uniqueness check and as userID to save, where null makes save allocate a new subgroup.
     */
    private String accountName;
    /**
     * Null for a new account; every use is guarded by a null check, so the fields then start
     * empty.
     */
    private AppApplAccount applAccount;
    private AppEditField eAccountName;
    private AppEditField eApplAccountName;
    private AppEditField eApplPassword;
    private AppEditField eApplServer;
    private AppBooleanField useOnlyThisServer;
    /**
     * True once the user has confirmed an empty password; any edit of the password field resets
     * it, so the question is asked again after editing.
     */
    private boolean bApplPasswordValidated;

    /**
     * Leaves accountName and applAccount null, so saving creates a new subgroup.
     */
    public AppApplAccountDialog(Shell parentShell) {
        super(parentShell);
    }

    public AppApplAccountDialog(Shell parentShell, String accountName) {
        super(parentShell);
        this.accountName = accountName;
        this.applAccount = AppApplAccount.getApplAccount(accountName);
    }

    @Override
    protected int getShellStyle() {
        // Adds maximize and resize to the inherited style so the dialog can grow beyond its
        // preferred size.
        return super.getShellStyle() | SWT.MAX | SWT.RESIZE;
    }

    @Override
    protected Point getPreferedSize() {
        return new Point(350, 400);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setImage(AppUIManager.getImageProvider().getImage("ClientSettings", 16));
        if (this.applAccount != null) {
            // The title is the account name followed by the caption; the account-name listener
            // rebuilds it the same way while typing.
            newShell.setText(this.applAccount.getAccountName() + ' ' + AppUIManager.getLabelProvider().getCaptionText(1000085L, false));
        } else {
            newShell.setText(AppUIManager.getLabelProvider().getCaptionText(1000085L, false));
        }
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        AppSession session = AppUIManager.getSession();
        final ILabelProvider lblProvider = AppUIManager.getLabelProvider();
        IImageProvider imgProvider = AppUIManager.getImageProvider();
        Composite panel = (Composite) super.createDialogArea(parent);
        RowLayout layout = new RowLayout();
        layout.marginLeft = 10;
        layout.marginRight = 10;
        layout.marginTop = 10;
        layout.marginBottom = 10;
        layout.spacing = 10;
        panel.setLayout(layout);

        AppPropertyGroup grpProfile = new AppPropertyGroup(panel, 0, 4814012418L, imgProvider.getImage("ClientSettings", 32));
        Label lblAccount = new Label(grpProfile.getControlPanel(), 16448);
        lblAccount.setText(AppUIManager.getLabelText(4814012419L));
        lblAccount.setToolTipText(lblAccount.getText());
        this.eAccountName = new AppEditField(session, grpProfile.getControlPanel(), -2147483648);

        AppPropertyGroup grpApplAccount = new AppPropertyGroup(panel, 0, 281479389840761L, imgProvider.getImage("Account", 32));
        this.eApplAccountName = new AppEditField(session, grpApplAccount.getControlPanel(), 0);
        this.eApplAccountName.setLabelText(4814012427L);
        this.eApplPassword = new AppPasswordField(session, grpApplAccount.getControlPanel(), 268435456);
        this.eApplPassword.setLabelText(4814012426L);

        AppPropertyGroup grpApplServer = new AppPropertyGroup(panel, 0, 4814012424L, imgProvider.getImage("ActiveServers", 32));
        this.eApplServer = new AppEditField(session, grpApplServer.getControlPanel(), 0);
        this.eApplServer.setLabelText(4814012425L);
        this.useOnlyThisServer = new AppBooleanField(session, grpApplServer.getControlPanel(), 0);
        this.useOnlyThisServer.setLabelText(281479173833178L);
        // The checkbox is hidden and also excluded from the RowLayout, so when hidden it takes no
        // space.
        this.useOnlyThisServer.setVisible(AppUserAccountsDialog.showUseOnlyThisServer);
        RowData data = new RowData();
        data.exclude = !AppUserAccountsDialog.showUseOnlyThisServer;
        this.useOnlyThisServer.setLayoutData(data);

        final Button testConnectionButton = new Button(grpApplServer.getControlPanel(), 8);
        testConnectionButton.setText(lblProvider.getLabelText(4814012428L));
        testConnectionButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                BusyIndicator.showWhile(testConnectionButton.getDisplay(), new Runnable() {
                    public void run() {
                        // Reads the field through its own getValueAsString, not the trimming
                        // helper below.
                        String address = AppApplAccountDialog.this.eApplServer.getValueAsString();
                        try {
                            // The default address is set before the proxy is created so the ping
                            // goes to the typed server; it stays set whether the ping succeeds or
                            // fails.
                            AppORB.setDefaultServerAddress(address);
                            ((IAppServerSession)AppORB.proxyOf(IAppServerSession.class)).ping();
                            AppMessageBox.showInformation(4461559809L, 4816699398L, new String[0]);
                        } catch (Throwable e) {
                            String message = AppUtilities.replace(lblProvider.getMessageText(4816699399L), "%1", address, true);
                            AppMessageBox.showMessage(lblProvider.getCaptionText(4461559809L, false), message + "\r\n\r\n" + e.getMessage(), AppMessageBox.Type.OK, AppMessageBox.Severity.CRITICAL);
                        }
                    }
                });
            }
        });
        if (this.applAccount != null) {
            this.eAccountName.setValue(this.applAccount.getAccountName());
            this.eApplAccountName.setValue(this.applAccount.getApplAccountName());
            String password = "";
            // A stored password is Base64-decoded and passed through AppCryptor.transform with the
            // same key save uses, reversing save's encoding; an empty stored value leaves the
            // field blank.
            if (!AppApplAccount.isPasswordEmpty(this.applAccount.getApplPassword())) {
                password = AppUtilities.toString(AppCryptor.transform("CRYPTOR_KEY_PLACEHOLDER", AppBase64.decode(this.applAccount.getApplPassword())));
            }
            this.eApplPassword.setValue(password);
            // A null server leaves the field at its default instead of setting null.
            if (this.applAccount.getApplServer() != null) {
                this.eApplServer.setValue(this.applAccount.getApplServer());
            }
            testConnectionButton.setEnabled(!getValueAsString(this.eApplServer).equals(""));
            this.useOnlyThisServer.setValue(new Boolean(this.applAccount.useOnlyThisServer()));
            this.useOnlyThisServer.setEnabled(testConnectionButton.getEnabled());
        }
        // Enabled only when the trimmed server text is non-empty, e.g. "  " leaves it disabled;
        // the checkbox below follows this state on every edit.
        testConnectionButton.setEnabled(!getValueAsString(this.eApplServer).equals(""));

        ((Text) this.eAccountName.getDelegate()).addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Keeps the title in step with the typed account name.
                AppApplAccountDialog.this.getShell().setText(AppApplAccountDialog.this.getValueAsString(AppApplAccountDialog.this.eAccountName) + ' ' + lblProvider.getCaptionText(1000085L, false));
                testConnectionButton.setEnabled(!AppApplAccountDialog.this.getValueAsString(AppApplAccountDialog.this.eApplServer).equals(""));
                AppApplAccountDialog.this.useOnlyThisServer.setEnabled(testConnectionButton.getEnabled());
            }
        });

        ((Text) this.eApplServer.getDelegate()).addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                testConnectionButton.setEnabled(!AppApplAccountDialog.this.getValueAsString(AppApplAccountDialog.this.eApplServer).equals(""));
                AppApplAccountDialog.this.useOnlyThisServer.setEnabled(testConnectionButton.getEnabled());
            }
        });

        ((Text) this.eApplPassword.getDelegate()).addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent event) {
                // Any password edit invalidates an earlier confirmation of an empty password.
                AppApplAccountDialog.this.bApplPasswordValidated = false;
            }
        });
        return panel;
    }

    /**
     * Reads the underlying Text widget directly and trims it, mapping null to "", so all emptiness
     * checks compare against "".
     */
    private String getValueAsString(AppEditField field) {
        String text = ((Text) field.getDelegate()).getText();
        return text != null ? text.trim() : "";
    }

    protected void createButtonsForButtonBar(Composite parent) {
        // Button ids 0 and 1 are the values buttonPressed tests; 0 is created as the default
        // button.
        createButton(parent, 0, AppUIManager.getLabelText(1000058L), true);
        createButton(parent, 1, AppUIManager.getLabelText(1000059L), false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Id 1 closes without validation; id 0 closes only when saveData returns true; any other
        // id is passed straight on.
        if (buttonId == 1) {
            super.buttonPressed(buttonId);
        } else if (buttonId != 0 || saveData()) {
            super.buttonPressed(buttonId);
        }
    }

    /**
     * Stores only the password: it is trimmed, transformed by AppCryptor, Base64-encoded and
     * stored as bytes under the acronym-prefixed key; a null userID creates a new subgroup first,
     * and a null pwd throws NullPointerException at trim.
     */
    public static void save(String userID, String pwd) {
        if (userID == null) {
            userID = AppApplAccount.getNewUserAccountID();
            AppSettings.getCUAccounts().createSubGroup(userID);
        }
        AppSettings.getCUAccounts().getSubGroup(userID, false).setProperty(AppVersionInfo.getApplAcronym() + " Password", AppUtilities.toByteArray(AppBase64.encode(AppCryptor.transform("CRYPTOR_KEY_PLACEHOLDER", AppUtilities.toByteArray(pwd.trim())))));
    }

    /**
     * Writes every property of the account subgroup; ID "0", version 0 and type 2 are fixed, and
     * the string arguments are trimmed, so a null one throws NullPointerException.
     */
    public static void save(String userID, String accountName, String serverAddress, String applAccountName, String pwd, boolean bUseThisServer) {
        if (userID == null) {
            userID = AppApplAccount.getNewUserAccountID();
            AppSettings.getCUAccounts().createSubGroup(userID);
        }
        AppSettingsGroup settings = AppSettings.getCUAccounts().getSubGroup(userID, false);
        settings.setProperty("Account Name", accountName.trim());
        settings.setProperty("Account ID", "0");
        settings.setProperty("Account Version", new Integer(0));
        settings.setProperty("Account Type", new Integer(2));
        settings.setProperty("UseOnlyThisServer", new Boolean(bUseThisServer));
        settings.setProperty(AppVersionInfo.getApplAcronym() + " Server", serverAddress.trim());
        settings.setProperty(AppVersionInfo.getApplAcronym() + " Account Name", applAccountName.trim());
        settings.setProperty(AppVersionInfo.getApplAcronym() + " Password", AppUtilities.toByteArray(AppBase64.encode(AppCryptor.transform("CRYPTOR_KEY_PLACEHOLDER", AppUtilities.toByteArray(pwd.trim())))));

        // The first account saved when no default exists becomes the default; later saves leave it
        // unchanged.
        if (AppSettings.getCUAccounts().getProperty("default") == null) {
            AppSettings.getCUAccounts().setProperty("default", userID);
        }
        // Persists the whole accounts group after all properties are set.
        AppSettings.getCUAccounts().save();
    }

    private boolean saveData() {
        // Nothing is written unless every check passes.
        if (!checkTab()) {
            return false;
        }
        save(this.accountName,
                getValueAsString(this.eAccountName),
                getValueAsString(this.eApplServer),
                getValueAsString(this.eApplAccountName),
                getValueAsString(this.eApplPassword),
                this.useOnlyThisServer.getValueAsBoolean());
        return true;
    }

    private boolean checkTab() {
        try {
            // Checks in order: non-empty name, unique name, non-empty application account name,
            // then password. Each failure focuses the offending field before throwing.
            String newAccountName = getValueAsString(this.eAccountName);
            if (newAccountName.equals("")) {
                this.eAccountName.getDelegate().forceFocus();
                throw AppMsg.create(3940810790L);
            }
            // The key being edited is passed alongside the new name.
            if (!AppUserAccountsDialog.isUniqueAccountName(newAccountName, this.accountName)) {
                this.eAccountName.getDelegate().forceFocus();
                throw AppMsg.create(281478245056514L);
            }
            if (getValueAsString(this.eApplAccountName).equals("")) {
                this.eApplAccountName.getDelegate().forceFocus();
                throw AppMsg.create(3940810787L, AppSystem.getVersionInfo().getProductName());
            }
            // A non-empty password, or one already confirmed empty, passes without a prompt.
            if (this.bApplPasswordValidated || !getValueAsString(this.eApplPassword).equals("")) {
                return true;
            }
            // An empty password is accepted once the user has confirmed it
            if (AppMessageBox.showConfirm(4461559809L, 4816699396L, new Object[]{AppSystem.getVersionInfo().getProductName()}) != 4) {
                // Remembered so pressing OK again does not ask twice unless the password changes.
                this.bApplPasswordValidated = true;
                return true;
            }
            // Declining returns focus to the password field and keeps the dialog open.
            this.eApplPassword.getDelegate().forceFocus();
            return false;
        } catch (AppException e) {
            // Messages thrown above are shown in an error box, and false keeps the dialog open.
            AppMessageBox.showError(4461559809L, e);
            return false;
        }
    }
}
