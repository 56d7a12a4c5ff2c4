/*
 * Extends the form-choosing dialog with a lookup field that names one existing object of the
 * currently chosen entity type, and getItemID returns its OID. OK is enabled only while the lookup
 * holds an OID, and every path that enables the button checks this same condition. When the chosen
 * entity type changes, the lookup field is retyped and pre-filled only if the given entity is of
 * that type.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.fld.AppLookupField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.wf.IAppEntity;

import javax.swing.event.ChangeEvent;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 
 * Dialog for opening an existing entity. Basically it's a SelectObjectDialog which
 * allows you to enter the oid of the object your looking for.
 */
public class AppOpenDialog extends AppChooseFormDialog
{

    /**
     * Entity to preselect; may be null, and it is used only when its entity info ID matches the
     * chosen type.
     */
    protected IAppEntity entity;
    protected AppLookupField lookupField;

    /**
     * Constructor for OpenDialog.
     * @param parent
     */
    public AppOpenDialog(Shell parent, AppEntityInfo entityInfo, IAppEntity entity)
    {
        this(parent, entityInfo, entity, true);
    }

    /**
     * Constructor for OpenDialog.
     * @param parent
     */
    public AppOpenDialog(Shell parent, AppEntityInfo entityInfo, IAppEntity entity, boolean showOpenInNewWindow)
    {
        super(parent, entityInfo, showOpenInNewWindow);
        this.entity = entity;
        // The dialog title is set from a label ID.
        setText(1000076L);
    }

    /* (non-Javadoc)
     * @see com.hp.ifc.ui.AppChooseFormDialog#isEntityInfoVisible(com.hp.ifc.rep.AppEntityInfo)
     */
    @Override
    protected boolean isEntityInfoVisible(AppEntityInfo entityInfo)
    {
        return AppUIManager.getSession().getRoleInfo().isShowInConsole(entityInfo);
    }

    
    public boolean getReadonly()
    {
        return false;
    } 
    
    /**
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed()
    {
        // The dialog closes only when the lookup field's content validates.
        if (lookupField.validate())
        {            
            super.okPressed();
        }
    }

    /**
     * @see com.hp.ifc.ui.AppDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {

        Composite composite = (Composite) super.createDialogArea(parent);

        // The lookup field is created after the parent's controls, so it is the last child of the
        // composite.
        lookupField = new AppLookupField(AppUIManager.getSession(), composite, SWT.NONE);
        lookupField.setLabelText(entityInfo.getText());
        lookupField.setEntityInfo(entityInfo);
        lookupField.setValue(entity);

        lookupField.addChangeListener(new ChangeListener()
        {
            public void valueChanged(ChangeEvent e)
            {
                // Focus moves to OK on each change, and OK is enabled only when the entered value
                // resolves to an OID.
                getButton(IDialogConstants.OK_ID).setEnabled(lookupField.getValueAsOID() != null);
                getButton(IDialogConstants.OK_ID).setFocus();
            }
        });

        Control[] children = composite.getChildren();
        // Takes the child just before the lookup field, which must be the last control the
        // parent's dialog area creates; its bottom is then anchored 5 pixels above the lookup
        // field.
        Control hline = children[children.length - 2];

        FormData fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        fd.bottom = new FormAttachment(100, 0);
        lookupField.setLayoutData(fd);

        fd = (FormData) hline.getLayoutData();
        fd.bottom = new FormAttachment(lookupField, -5);

        lookupField.focusToDelegate();
        return composite;
    }

    /**
     * Returns the Id of the item.
     * @return Id
     */
    public AppOID getItemID()
    {
        return lookupField.getValueAsOID();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        super.createButtonsForButtonBar(parent);
        // Buttons are created after the dialog area, so lookupField exists here and OK starts
        // disabled when no entity was given.
        getButton(IDialogConstants.OK_ID).setEnabled(lookupField.getValueAsOID() != null);
    }

    /**
     * @see com.hp.ifc.ui.AppChooseFormDialog#fillItems()
     */
    @Override
    protected void fillItems()
    {
        super.fillItems();
        // The null check skips retyping when the lookup field has not been created yet.
        if (lookupField != null)
        {
            AppEntityInfo entityInfo = getEntityInfo();
            lookupField.setLabelText(entityInfo.getText());
            lookupField.setEntityInfo(entityInfo);
            if (entity != null && Utils.equals(entity.getEntityInfo().getID(), entityInfo.getID()))
            {
                lookupField.setValue(entity);
            }
            else
            {
                lookupField.setValue(null);
            }
            getButton(IDialogConstants.OK_ID).setEnabled(lookupField.getValueAsOID() != null);
        }

    }

    @Override
    protected void setOKButtonEnabled(StructuredSelection selection, boolean selectionValid)
    {
        // The parent's own validity flag is ignored: OK follows only whether the lookup field has
        // a value.
        super.setOKButtonEnabled(selection, lookupField != null && lookupField.getValue() != null);
    }

}
