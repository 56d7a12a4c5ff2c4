/*
 * Shows the entities of one entity type in a table and lets the user open one of them or create a
 * new one. The rows are chosen once, on the first afterShow, either by a where clause built from
 * the command-line criteria or by a primary-key condition built from the given entity ids. The
 * table is created in createDialogArea and is then used by the F5 key handler, the Open and New
 * buttons and the loading step. New entities are filled from the criteria's fill criteria before
 * their window is shown.
 */
package com.hp.ifc.ui.cli;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppHelpManager;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTableView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class AppCmdLineListDialog extends AppDialog
{
    private static final int NEW_ID = 10;
    private static final int OPEN_ID = 11;

    private boolean firstActivate=true;
    private AppTableView dataViewer;
    private AppEntityInfo ei;
    private AppCmdLineCriteria criteria;
    private AppOID[] entityIds = null;

    public AppCmdLineListDialog(Shell topWin, AppEntityInfo ei, AppCmdLineCriteria criteria)
    {
        this(topWin, ei, criteria, null);
    }
    /**
     * If entityIds is null or holds more than one id, the command-line criteria decide the rows;
     * if it holds zero or one id, afterShow uses a primary-key lookup.
     */
    public AppCmdLineListDialog(Shell topWin, AppEntityInfo ei, AppCmdLineCriteria criteria, AppOID[] entityIds)
    {
        super(topWin);
        // Failures while setting the icon, title and style are shown in a message box instead of
        // being thrown, so the dialog object is still returned.
        try
        {
            this.ei = ei;
            this.criteria = criteria;
            this.entityIds = entityIds;
            setIcon(this.ei.getIconName());
            setText(this.ei.getText());
            
            int style = SWT.DIALOG_TRIM | SWT.MIN | SWT.MAX | SWT.RESIZE | getDefaultOrientation();
            setShellStyle( style);
            addKeyListener(new Listener()
            {
               	public void handleEvent(Event e)
            	{
            		// F5 asks the table to refresh.
            		if (e.keyCode == SWT.F5)
            			dataViewer.refresh();
            	}
            });
        }
        catch (Throwable t)
        {
            AppMessageBox.showError(t);
        }
    }
    protected Control createDialogArea(Composite parent)
    {
        Composite container = (Composite) super.createDialogArea(parent);

        dataViewer = new AppTableView(container);
        GridData layout = new GridData();
        layout.horizontalAlignment = GridData.FILL;
        layout.grabExcessHorizontalSpace = true;
        layout.verticalAlignment = GridData.FILL;
        layout.grabExcessVerticalSpace = true;
        // The size hints give the table an initial area of 500 by 300.
        layout.widthHint = 500;
        layout.heightHint = 300;

        dataViewer.setLayoutData(layout);

        return container;
    }
    protected void createButtonsForButtonBar(Composite parent)
    {
        // create New, Open and Cancel buttons
        createButton(parent, NEW_ID, AppUIManager.getLabelText(2246L), false);// New Button
        // Open is the default button, so Enter opens the selected row.
        createButton(parent, OPEN_ID, AppUIManager.getLabelText(1000076L), true);
        createButton(parent, IDialogConstants.CANCEL_ID, AppUIManager.getLabelText(222877L), false);
    }
    protected void buttonPressed(int buttonID)
    {
        // NEW_ID and OPEN_ID are handled here; any other id, including Cancel, goes to the base
        // dialog.
        if (buttonID == NEW_ID)
            newClick();
        else if (buttonID == OPEN_ID)
            openClick();
        else
            super.buttonPressed(buttonID);
    }
    private void openClick()
    {
            IAppDataWindow win = AppUIManager.createDataWindow(getShell(), ei);
            // If the selected entity cannot be opened, the window created above is closed again.
            if (win.open(dataViewer.getSelectedID(), false))
            {
                win.show();
            }
            else
            {
                win.close();
            }
    }
    private void newClick()
    {
        // add a new entity to the database
        // sets the values of the entity so that it matches the fill criteria
            IAppDataWindow win = AppUIManager.createDataWindow(getShell(), ei);
            // The table is passed to openNew. On success, the new entity gets the fill criteria
            // values before the window appears; on failure, the window is closed.
            if (win.openNew(dataViewer))
            {
                new AppCmdLineFillers(win.getEntity(), criteria.getFillCriteria());
                win.show();
            }
            else
            {
                win.close();
            }
    }
    protected void afterShow()
    {
        super.afterShow();
        try
        {
            AppCursor.openWaitCursor(getShell());
            // Loading runs only once. firstActivate is cleared only after a successful load, so a
            // CloneNotSupportedException leaves it true and the next afterShow tries again.
            if (firstActivate)
            {
                try
                {
                    AppWhere wh = null;
                    // use the command line criteria unless at most one entity id was given
                    if (entityIds == null || entityIds.length > 1)
                    {
                        // get find criteria from parse of command line
                        wh = criteria.getWhere();
                    }
                    else
                    {
                        AppCriterium idCrit = null;
                        long idAttrID = ei.getPrimaryKeyID().longValue();
                        if (entityIds.length == 0)
                        {
                            // no ids given: look for a non-existent id so that nothing is listed
                            idCrit = new AppCriterium(idAttrID, new AppOID(-999L));
                        }
                        else
                        {
                            // This branch is reached only with exactly one id. For example,
                            // entityIds = {oid} gives a where clause with one primary-key
                            // criterion for that oid, stored under key 1.
                            idCrit = new AppCriterium(idAttrID, entityIds);
                        }
                        // construct a where clause so it it can be applied to data viewer
                        wh = new AppWhere();
                        wh.putValue(1, idCrit);
                    }
                    // The filter and groups are cleared on the clone that this table uses.
                    IAppViewInfo vi = (IAppViewInfo) AppUIManager.getDataViewManager().getDefaultView(ei)
                    .clone();
                    // get rid of the filter info in the view so there are no unexpected results
                    vi.setFilterInfo(null);
                    vi.setGroups(null);
                    dataViewer.setViewInfo(vi);
                    dataViewer.setWhere(wh);
                    dataViewer.load();
                    if (dataViewer.getEntityInfo() != null)
                    {
                        setHelpContextID(AppHelpManager.getContextID(dataViewer.getEntityInfo()
                        .getDataViewsContextTopicString()));
                    }
                    // With no rows there is nothing to open, so Open is disabled while New stays
                    // available; otherwise the first row is selected.
                    if (dataViewer.getItemCount() > 0)
                        dataViewer.moveFirst();
                    else
                    {
                        getButton(OPEN_ID).setEnabled(false);
                    }
                    firstActivate = false;
                }
                catch (CloneNotSupportedException cnse)
                {
                    // unable to clone
                }
            }
        }
        finally
        {
            // The wait cursor is closed in finally, so it is reset even when loading throws or has
            // already been done.
            AppCursor.closeWaitCursor(getShell());
        }
    }
}
