/*
 * Lists the application accounts of the current user's settings and lets the user add, modify and
 * remove them and choose the default one. Every change is written to the accounts settings group
 * and saved, and then fill rebuilds the list from that group. fill calls updateControls, which
 * enables the buttons from the selected row. The list and buttons created in createDialogArea have
 * to exist before fill or updateControls runs. Each list row carries its account's sub-group name
 * as data, and the "default" property of the group holds the id of the default account.
 */
package com.hp.ifc.ui.options;

import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.rep.AppSettingsGroup;
import com.hp.ifc.sys.AppVersionInfo;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.util.SWTUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog listing the application accounts of the user settings: new, modify,
 * remove and choose the default account (the one the console logs on with).
 */
public class AppUserAccountsDialog extends AppDialog
{
    /** Whether the account dialog offers the "use only this server" option */
    public static boolean showUseOnlyThisServer = true;

    private AppListView lvAccounts;

    /**
     * Buttons that need a selected account; updateControls enables and disables them.
     */
    private Button bModify, bSetAsDefault, bRemove;

    /**
     * @param parentShell The parent shell.
     */
    public AppUserAccountsDialog(Shell parentShell)
    {
        super(parentShell);
        setResizable();
        setOnlyCloseButton();
        setText(988610562L);
        setIcon("Account"); //$NON-NLS-1$
    }

    /**
     * @param name The account name to check.
     * @param userID The id of the account that will carry the name, null for a new account.
     * @return whether no other account of the user settings has the name (case ignored).
     */
    public static boolean isUniqueAccountName(String name, String userID)
    {
        // Every sub-group of the accounts group is one account, and its name is the account id.
        AppSettingsGroup accounts = AppSettings.getCUAccounts();
        String[] ids = accounts.getSubGroupNames();
        for (int i = 0; i < ids.length; i++)
        {
            // The account that will carry the name is skipped, so saving an account under its own
            // name still counts as unique.
            if (ids[i].equals(userID))
                continue;
            String other = accounts.getSubGroup(ids[i], false).getProperty("Account Name"); //$NON-NLS-1$
            // Names are compared trimmed and ignoring case: " Prod " and "prod" clash. Accounts
            // without a name never clash.
            if (other != null && other.trim().equalsIgnoreCase(name.trim()))
                return false;
        }
        return true;
    }

    protected Point getPreferedSize()
    {
        return new Point(500, 300);
    }

    protected Control createDialogArea(Composite parent)
    {
        Composite c = (Composite)super.createDialogArea(parent);
        FormLayout layout = new FormLayout();
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        c.setLayout(layout);

        Button bNew = AppUIManager.createAppButton(c, 1000036L, "...", SWT.PUSH); //$NON-NLS-1$
        bNew.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                edit(null);
            }
        });
        bModify = AppUIManager.createAppButton(c, 2245L, "...", SWT.PUSH); //$NON-NLS-1$
        bModify.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                edit(getSelectedID());
            }
        });
        bSetAsDefault = AppUIManager.createAppButton(c, 4461559844L, SWT.PUSH);
        bSetAsDefault.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // The default is saved right away. fill keeps the row selected, and updateControls
                // then disables this button, because the selected account is now the default.
                AppSettings.getCUAccounts().setProperty("default", getSelectedID()); //$NON-NLS-1$
                AppSettings.getCUAccounts().save();
                fill(getSelectedID());
            }
        });
        bRemove = AppUIManager.createAppButton(c, 1000037L, SWT.PUSH);
        bRemove.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                remove();
            }
        });

        lvAccounts = new AppListView(c, SWT.FULL_SELECTION | SWT.BORDER);
        lvAccounts.addColumn(AppUIManager.getLabelText(4814012419L), 180, SWT.LEFT);
        lvAccounts.addColumn(AppUIManager.getLabelText(4814012425L), 150, SWT.LEFT);
        AppListView.ListColumn column = new AppListView.ListColumn(AppUIManager.getLabelText(281478447890526L));
        column.setCheckable(true);
        column.setSortable(false);
        lvAccounts.addColumn(column);
        lvAccounts.getDelegate().addDoubleClickListener(new IDoubleClickListener()
        {
            public void doubleClick(DoubleClickEvent event)
            {
                // A double click on empty space selects nothing, so nothing opens.
                if (getSelectedID() != null)
                    edit(getSelectedID());
            }
        });
        lvAccounts.getDelegate().addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event)
            {
                updateControls();
            }
        });

        // All four buttons get one common width so their column has a straight left edge.
        int width = SWTUtils.getMaximumWidth(75, new Control[] { bNew, bModify, bSetAsDefault, bRemove });
        Control above = null;
        Button[] buttons = new Button[] { bNew, bModify, bSetAsDefault, bRemove };
        for (int i = 0; i < buttons.length; i++)
        {
            FormData data = new FormData();
            // The first button is at the top, and each of the others sits 3 pixels below the one
            // above it, all against the right edge.
            data.top = above == null ? new FormAttachment(0, 0) : new FormAttachment(above, 3);
            data.right = new FormAttachment(100, 0);
            data.width = width;
            buttons[i].setLayoutData(data);
            above = buttons[i];
        }
        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 0);
        // The list fills the rest of the area, ending 5 pixels left of the button column; bNew is
        // used because all the buttons have the same width.
        data.right = new FormAttachment(bNew, -5);
        data.bottom = new FormAttachment(100, 0);
        lvAccounts.getDelegate().getTable().setLayoutData(data);

        // Opening the dialog selects the default account, if there is one.
        fill(AppSettings.getCUAccounts().getProperty("default")); //$NON-NLS-1$
        return c;
    }

    /**
     * Lists the accounts, selecting the one with the id.
     */
    private void fill(String selectedID)
    {
        AppSettingsGroup accounts = AppSettings.getCUAccounts();
        String defaultID = accounts.getProperty("default"); //$NON-NLS-1$
        String[] ids = accounts.getSubGroupNames();
        List<AppListView.ListItem> items = new ArrayList<AppListView.ListItem>();
        // Stays -1 when no account has the id, null included, and the list then has no selection.
        int selected = -1;
        for (int i = 0; i < ids.length; i++)
        {
            AppSettingsGroup account = accounts.getSubGroup(ids[i], false);
            AppListView.ListItem item = new AppListView.ListItem(account.getProperty("Account Name", ""), //$NON-NLS-1$ //$NON-NLS-2$
                AppUIManager.getImageProvider().getImage("Account", 16)); //$NON-NLS-1$
            item.setSubItems(new Object[] {
                account.getProperty(AppVersionInfo.getApplAcronym() + " Server", ""), //$NON-NLS-1$ //$NON-NLS-2$
                Boolean.valueOf(ids[i].equals(defaultID)) });
            item.setData(ids[i]);
            // Every id gets a row in the same order, so i is also the row index of the account in
            // the list model.
            if (ids[i].equals(selectedID))
                selected = i;
            items.add(item);
        }
        lvAccounts.getDelegate().setModel(items);
        if (selected != -1)
            lvAccounts.getDelegate().setSelectedIndex(new int[] { selected });
        updateControls();
    }

    private String getSelectedID()
    {
        AppListView.ListItem[] items = lvAccounts.getSelectedItems();
        return items.length == 0 ? null : (String)items[0].getData();
    }

    private void updateControls()
    {
        String id = getSelectedID();
        bModify.setEnabled(id != null);
        bRemove.setEnabled(id != null);
        // Making the default account the default again is pointless, so the button is disabled for
        // it.
        bSetAsDefault.setEnabled(id != null && !id.equals(AppSettings.getCUAccounts().getProperty("default"))); //$NON-NLS-1$
    }

    /**
     * Opens the account dialog on the account (null: a new one).
     */
    private void edit(String userID)
    {
        // The ids before the dialog opens, so that a newly created account can be found
        // afterwards.
        List<String> before = Arrays.asList(AppSettings.getCUAccounts().getSubGroupNames());
        // A cancelled dialog leaves the list as it was.
        if (new AppApplAccountDialog(getShell(), userID).open() != OK)
            return;
        String selected = userID;
        String[] ids = AppSettings.getCUAccounts().getSubGroupNames();
        // For a new account, selects the first id that was not there before: with a and b before
        // and a, b and c after, c is selected. When editing, the loop does not run.
        for (int i = 0; selected == null && i < ids.length; i++)
        {
            if (!before.contains(ids[i]))
                selected = ids[i];
        }
        fill(selected);
    }

    private void remove()
    {
        String id = getSelectedID();
        // The confirmation shows the selected account's name. Any answer other than 1 leaves the
        // accounts unchanged. The button is enabled only while a row is selected, so
        // getSelectedItems has an element here.
        if (AppMessageBox.showConfirm(lvAccounts.getSelectedItems()[0].getText(), 281478245056513L,
            new Object[] { AppMessageBox.Type.OKCANCEL }) != 1)
            return;
        AppSettingsGroup accounts = AppSettings.getCUAccounts();
        accounts.deleteSubGroup(id);
        // When the default account is removed, the first account left becomes the default, or the
        // property is removed when no accounts are left, so it never names an account that no
        // longer exists.
        if (id.equals(accounts.getProperty("default"))) //$NON-NLS-1$
        {
            String[] ids = accounts.getSubGroupNames();
            if (ids.length > 0)
                accounts.setProperty("default", ids[0]); //$NON-NLS-1$
            else
                accounts.deleteProperty("default"); //$NON-NLS-1$
        }
        accounts.save();
        // After a removal nothing is selected, so updateControls disables modify, remove and set
        // as default.
        fill(null);
    }
}
