package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Shown when an item cannot be deleted because other items depend on it:
 * the message of the error and the dependent items. OK deletes the item
 * anyway, Cancel keeps it.
 */
public class AppRemoveErrorDialog extends AppDialog
{
    private final IAppEntitySet dependencies;

    private final String message;

    /**
     * @param parentShell the parent shell
     * @param dependencies the items depending on the item to delete
     * @param message the message of the referential integrity error
     * @param entityText the name of the entity of the item to delete
     */
    public AppRemoveErrorDialog(Shell parentShell, IAppEntitySet dependencies, String message, String entityText)
    {
        super(parentShell);
        this.dependencies = dependencies;
        this.message = message;
        setText(entityText);
    }

    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite) super.createDialogArea(parent);

        Label label = new Label(composite, SWT.WRAP);
        label.setText(message);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 400;
        label.setLayoutData(data);

        Table table = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        data = new GridData(GridData.FILL_BOTH);
        data.heightHint = 200;
        table.setLayoutData(data);
        new TableColumn(table, SWT.LEFT).setText(AppUIManager.getCaptionText(20L, false));
        new TableColumn(table, SWT.LEFT).setText("ID"); //$NON-NLS-1$

        AppOID[] ids = dependencies.getIdList();
        for (int i = 0; i < ids.length; i++)
        {
            AppEntityInfo info = AppObjectModel.getEntityInfo(dependencies.getEntity(ids[i]));
            if (info == null)
            {
                info = dependencies.getEntityInfo();
            }
            Object value = null;
            AppOID attr = (info.getFunctionalIDAttributeID() != null) ? info.getFunctionalIDAttributeID()
                    : info.getSearchAttributeID();
            if (attr != null)
            {
                value = dependencies.getAttributeValue(ids[i], attr.longValue());
            }
            TableItem item = new TableItem(table, SWT.NONE);
            item.setImage(AppUIManager.getImageProvider().getImage(info, 16));
            item.setText(new String[] { info.getText(), String.valueOf((value != null) ? value : ids[i]) });
        }
        table.getColumn(0).pack();
        table.getColumn(1).pack();
        return composite;
    }
}
