package com.hp.ifc.ui.cli;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppTableView;
import com.hp.ifc.ui.AppUIManager;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Lets the user choose the item a reference attribute of a command line is
 * filled with, among the items matching the criteria: OK (0) takes the
 * selected item, New (100) creates one, Advanced find (101) looks for one.
 */
public class AppCmdLineSelectDialog extends AppDialog
{
    private static final int NEW_ID = 100;
    private static final int FIND_ID = 101;

    private AppTableView dataViewer;
    private AppEntityInfo ei;
    private AppCmdLineCriteria criteria;
    private boolean advancedFill;
    private AppOID selectedID = null;

    /**
     * @param topWin the parent shell
     * @param ai the reference attribute to fill
     * @param criteria the criteria of the referenced item
     * @param advancedFill true if there are values to fill a new item with
     */
    public AppCmdLineSelectDialog(Shell topWin, AppAttributeInfo ai, AppCmdLineCriteria criteria, boolean advancedFill)
    {
        super(topWin);
        this.ei = ai.getEntityToInfo();
        this.criteria = criteria;
        this.advancedFill = advancedFill;
        setIcon(ei.getIconName());
        setText(ai.getText());
        setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | getDefaultOrientation());
    }

    protected Control createDialogArea(Composite parent)
    {
        Composite container = (Composite) super.createDialogArea(parent);
        dataViewer = new AppTableView(container);
        dataViewer.setLayoutData(new GridData(GridData.FILL_BOTH));
        return container;
    }

    protected void createButtonsForButtonBar(Composite parent)
    {
        createButton(parent, IDialogConstants.OK_ID, AppUIManager.getLabelText(1000058L), !advancedFill);
        createButton(parent, NEW_ID, AppUIManager.getLabelText(2246L), advancedFill);
        createButton(parent, FIND_ID, AppUIManager.getLabelText(1000295L), false);
        createButton(parent, IDialogConstants.CANCEL_ID, AppUIManager.getLabelText(1000059L), false);
    }

    protected void buttonPressed(int buttonID)
    {
        if (buttonID == NEW_ID || buttonID == FIND_ID)
        {
            setReturnCode(buttonID);
            close();
        }
        else
            super.buttonPressed(buttonID);
    }

    protected void okPressed()
    {
        selectedID = dataViewer.getSelectedID();
        super.okPressed();
    }

    protected void afterShow()
    {
        super.afterShow();
        try
        {
            AppCursor.openWaitCursor(getShell());
            IAppViewInfo vi = (IAppViewInfo) AppUIManager.getDataViewManager().getDefaultView(ei).clone();
            vi.setFilterInfo(null);
            vi.setGroups(null);
            dataViewer.setViewInfo(vi);
            dataViewer.setWhere(criteria.getWhere());
            dataViewer.load();
            if (dataViewer.getItemCount() > 0)
                dataViewer.moveFirst();
            else
                getButton(IDialogConstants.OK_ID).setEnabled(false);
        }
        catch (CloneNotSupportedException cnse)
        {
            // unable to clone
        }
        finally
        {
            AppCursor.closeWaitCursor(getShell());
        }
    }

    /**
     * @return the chosen item, null if none
     */
    public AppOID getSelectedID()
    {
        return selectedID;
    }
}
