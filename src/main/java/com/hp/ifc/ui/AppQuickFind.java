/*
 * Picks one or more items of an entity from a table. The caller first sets the entity, an optional
 * where clause, multi select and an item to preselect, then opens the dialog. createDialogArea
 * builds the table, and afterShow fills it from a copy of the entity's default view. okPressed
 * stores the current and selected ids in fields, and the getters return them once the dialog has
 * closed.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Quick find of a lookup field: lists the items of the field's entity that
 * match the where clause in the default view of the entity; OK or a double
 * click chooses the selected item(s).
 */
public class AppQuickFind extends AppDialog implements IAppChooser
{
    private AppTableView dataViewer;
    private AppEntityInfo entityInfo;
    private AppWhere where;
    private boolean multiSelect = false;
    private AppOID selectedID;
    /**
     * Starts as an empty array, so getSelectedItems gives an empty array rather than null until OK
     * is pressed.
     */
    private AppOID[] selectedItems = new AppOID[0];

    /**
     * @param parentShell the parent shell
     * @param title the title, null for the name of the entity
     */
    public AppQuickFind(Shell parentShell, String title)
    {
        super(parentShell);
        if (title != null)
        {
            setText(title);
        }
        // Resizable and application modal, so the caller is blocked until an item is chosen or the
        // dialog is cancelled.
        setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL | getDefaultOrientation());
    }

    protected Control createDialogArea(Composite parent)
    {
        Composite container = (Composite) super.createDialogArea(parent);
        dataViewer = new AppTableView(container);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.widthHint = 500;
        data.heightHint = 300;
        dataViewer.setLayoutData(data);
        // Multi select is only read here, so setMultiSelect must be called before the dialog is
        // opened.
        dataViewer.setMultiSelect(multiSelect);
        dataViewer.addDoubleClick(new IDoubleClickListener()
        {
            public void doubleClick(DoubleClickEvent event)
            {
                // A double click goes through okPressed, so the selection is stored exactly as it
                // is for the OK button.
                okPressed();
            }
        });
        return container;
    }

    protected void afterShow()
    {
        super.afterShow();
        try
        {
            AppCursor.openWaitCursor(getShell());
            // A title given to the constructor is kept; otherwise the entity's name is used, so
            // entityInfo must be set before the dialog is shown.
            if (getText() == null || getText().length() == 0)
            {
                setText(entityInfo.getText());
            }
            // The groups are cleared on the clone, not on the object that the view manager
            // returns.
            IAppViewInfo vi = (IAppViewInfo) AppUIManager.getDataViewManager().getDefaultView(entityInfo).clone();
            vi.setGroups(null);
            dataViewer.setViewInfo(vi);
            dataViewer.setWhere(where);
            dataViewer.load();
            // A preselected id takes priority; with none, the first row becomes current, and an
            // empty result leaves no current row.
            if (selectedID != null)
            {
                dataViewer.moveToID(selectedID);
            }
            else if (dataViewer.getItemCount() > 0)
            {
                dataViewer.moveFirst();
            }
        }
        catch (CloneNotSupportedException e)
        {
            // unable to clone
        }
        finally
        {
            // The wait cursor is closed in finally, so it is also reset when cloning or loading
            // throws.
            AppCursor.closeWaitCursor(getShell());
        }
    }

    protected void okPressed()
    {
        // Both values are read from the table before the base dialog handles OK, so the getters
        // can be used after the dialog has closed.
        selectedID = dataViewer.getSelectedID();
        selectedItems = dataViewer.getSelectedItems();
        super.okPressed();
    }

    public void setEntityInfo(AppEntityInfo entityInfo)
    {
        this.entityInfo = entityInfo;
    }

    public void setWhere(AppWhere where)
    {
        this.where = where;
    }

    public void setMultiSelect(boolean multiSelect)
    {
        this.multiSelect = multiSelect;
    }

    public AppOID getSelectedID()
    {
        return selectedID;
    }

    public void setSelectedID(AppOID id)
    {
        selectedID = id;
    }

    public AppOID[] getSelectedItems()
    {
        return selectedItems;
    }

    public IAppEntitySet getResultSet()
    {
        return dataViewer.getEntitySet();
    }
}
