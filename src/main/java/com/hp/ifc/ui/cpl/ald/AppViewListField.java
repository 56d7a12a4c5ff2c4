package com.hp.ifc.ui.cpl.ald;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppViewTypeEnum;
import com.hp.ifc.rep.views.AppViews;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.rep.views.IAppViewTypeInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppButton;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataViewCustomizer;
import com.hp.ifc.ui.AppDefineViewsDialog;
import com.hp.ifc.ui.AppStringDialog;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.util.AppIntList;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Combo listing the views of the current entity, with New, Modify and Rename buttons below it.
 * Only views whose type is in viewTypes are listed, and each item's data holds the view ID.
 */
public class AppViewListField extends AppComboBoxField
{
    private static final String USERVIEWICON="userview";
    private static final String SYSTEMVIEWICON="systemview";
    private static final String CUSTOMIZEDSYSTEMVIEWICON="customizedsystemview";

    // This field can be used to modify the system views or user views. If it is
    // used to modify the system views, the user may have the right to create,
    // modify and delete new system views. In this case the sysmode flag must be
    // set to true.
    //
    private boolean sysMode = true;


    /**
     * Component containing the buttons.
     */
    private Composite buttonPanel;


    /**
     * Button to add new views.
     */
    private Button bNew;

    /**
     * Button to modify views.
     */
    private Button bModify;

    /**
     * Button to rename a user view.
     */
    private Button bRename;


    /**
     * Type of views to be displayed and created.
     */
    private AppIntList viewTypes;
    private boolean    bReadonly;
    private boolean    bViewsReadonly = false;

    /**
     * Revision string.
     */
    public static final String REVISION = "$Revision: 20 $";

    /**
     * Constructs system mode AppViewListField.
     */
    public AppViewListField (AppSession sess, Composite parent, int label)
    {
        this (sess, parent, label, true);
    }

    /**
     * Constructs an AppViewListField in user or system view mode. In user mode
     * no rename operations are possible and only user views are shown.
     */
    public AppViewListField (AppSession sess, Composite parent, int label, boolean sysMode)
    {
        // Call base class constructor
        //
        super (sess, parent, label);
        // Field initializers run only after the super constructor returns, so the mode is settled
        // here. updateButtons runs afterwards so that the Rename button's visibility and width
        // match the mode.
        this.sysMode = sysMode;
        updateButtons();
    }

    // Initialize the object
    //
    protected void initialize ()
    {
        super.initialize();

        // Default type filter, used by fillListBox and offered by the new-view dialog until
        // setViewTypes replaces it.
        viewTypes = new AppIntList (1, 1);
        viewTypes.add (1);
        viewTypes.add (4);
        viewTypes.add (6);
    }

    /**
     * Sets this field to system mode or user mode. In system mode the current
     * user may modify or delete system views.
     */
    public void setSysMode (boolean sysMode)
    {
        // The mode selects where views come from (entity views or the data view manager), so the
        // list is rebuilt only on a real change.
        if (this.sysMode != sysMode)
        {
            this.sysMode = sysMode;
            fillListBox();
            updateButtons();
        }
    }


    /**
     * Stores the view ID rather than the view object when a view info is selected. Validation
     * never rejects.
     */
    protected boolean onValidate()
    {
        Object view = getSelectedDataValue();

        if (view instanceof IAppViewInfo)
            setValue (((IAppViewInfo)view).getID());
        else
            setValue (view);

        return true;
    }

    // Creates the display item.
    //
    protected Control createField (Composite parent)
    {
        // We implement that field, we create a new parent here
        //
        Composite container = new Composite(parent, SWT.NONE);
        fieldContainer = container;
        container.setLayout(new FormLayout());

        Composite comboComp = new Composite(container, SWT.NONE);
        comboComp.setLayout(new FillLayout());
        // The combo, not the container, is returned as the field control.
        Control cb = super.createField(comboComp);

        buttonPanel = new Composite(container, 0);
        buttonPanel.setLayout (new FormLayout());
        bNew = AppButton.createButton(buttonPanel, 1000036L,
                                      true);
        bNew.addSelectionListener
            (new SelectionAdapter()
             {
                 public void widgetSelected (SelectionEvent ev)
                 {
                    addRow();
                 }
             });


        bModify = AppButton.createButton(buttonPanel, 2245L,
                                         true);
        bModify.addSelectionListener
            (new SelectionAdapter()
             {
                 public void widgetSelected (SelectionEvent ev)
                 {
                     modifyRow();
                 }
             });

        bRename = AppButton.createButton(buttonPanel, 1000042L, true);

        bRename.addSelectionListener
            (new SelectionAdapter()
             {
                 public void widgetSelected (SelectionEvent ev)
                 {
                     renameRow();
                 }
             });



        // One common width keeps the three buttons the same size.
        int width = SWTUtils.getMaximumWidth (new Control[] { bNew, bModify, bRename });


        FormData cbfd = new FormData();
        cbfd.top   = new FormAttachment(0, 0);
        cbfd.left  = new FormAttachment(0, 0);
        cbfd.right = new FormAttachment(100, 0);
        comboComp.setLayoutData(cbfd);

        FormData bpfd = new FormData();
        // The button panel sits 2 pixels below the combo.
        bpfd.top   = new FormAttachment(comboComp, 2);
        bpfd.left  = new FormAttachment(0, 0);
        bpfd.right = new FormAttachment(100, 0);
        buttonPanel.setLayoutData(bpfd);

        FormData fd = new FormData();
        fd.top = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        fd.width = width;
        // Buttons are chained right to left: Rename is anchored to the right edge, Modify to
        // Rename and New to Modify, each with a 3 pixel gap. updateButtons relies on Modify's
        // right attachment pointing at Rename.
        bRename.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(0, 0);
        fd.right = new FormAttachment(bRename, -3);
        fd.width = width;
        bModify.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(0, 0);
        fd.right = new FormAttachment(bModify, -3);
        fd.width = width;
        bNew.setLayoutData(fd);

        // create and return the new Control.
        //
        return cb;
    }

    /**
     * The value may be a view entity, a bare ID or anything else. Only an entity whose parent is
     * an entity switches the entity info, which may refill the list.
     */
    protected void onFormat()
    {
        Object o = getValue();

        if (o instanceof IAppEntity)
        {
            IAppEntity viewData = (IAppEntity) o;
            iId = viewData.getID();

            if (viewData.getParent() instanceof IAppEntity)
            {
                IAppEntity entity = (IAppEntity)viewData.getParent();

                // Get the EntityInfo using the entityId of the given entity
                // from the AppObjectModel.
                //
                AppEntityInfo ei = AppObjectModel.getEntityInfo (entity.getID());
                if (ei != null)
                    setEntityInfo (ei);
            }
        }
        else
        if (o instanceof AppOID)
        {
            iId = (AppOID)o;
        }
        else iId = null;

        // With no usable ID the combo shows no selection.
        if (iId != null)
            setSelectedItem (iId);
        else
            getCombo().deselectAll();
    }

    public void setEntityInfo (AppEntityInfo ei)
    {
        // Nothing happens when the entity info is unchanged. Otherwise the value is kept across
        // the switch and the list is rebuilt for the new entity.
        if (Utils.equals (getEntityInfo(), ei) != true)
        {
            Object o = getValue();
            super.setEntityInfo (ei);
            setValue (o);

            // Fill combo list
            fillListBox();
        }
    }

    /**
     * Enter is ignored; selection is handled by onValidate.
     */
    protected void onEnter()
    {
        // Do nothing.
    }

    public void setReadonly(boolean readonly)
    {
        if (getReadonly() != readonly)
        {
            bReadonly = readonly;
            if (getLabel() != null)
                getLabel().setEnabled (!readonly);
            getDelegate().setEnabled (!readonly);
            updateButtons();
        }
    }

    /**
     * When set all buttons are hidden, if false the buttons are shown.
     */
    public void setViewsReadonly (boolean readonly)
    {
        if (readonly != bViewsReadonly)
        {
            bViewsReadonly = readonly;
            bModify.setVisible (!bViewsReadonly);
            bNew.setVisible(!bViewsReadonly);
            bRename.setVisible (!bViewsReadonly);
            ((FormData)buttonPanel.getLayoutData()).height = bViewsReadonly ? 0 : SWT.DEFAULT;
            buttonPanel.getParent().update();
        }
    }

    /**
     * Sets the view types.
     */
    public void setViewTypes (AppIntList viewTypes)
    {
        // Takes effect at the next fillListBox or addRow. The list is not refilled here.
        this.viewTypes = viewTypes;
    }

    /**
     * Convenience method to set the view types. The new view type
     * is always added to the list.
     *
     * @param navigationViewsOnly toggles the view types to some
     *                            special view types.
     * @param baseViewsOnly       toggles the view types to some
     *                            special view types.
     */
    public void setViewTypes (boolean navigationViewsOnly, boolean baseViewsOnly)
    {
        // Type 8 is always allowed. navigationViewsOnly takes precedence over baseViewsOnly, and
        // with both false only type 8 remains. The list is not refilled here.
        int[] iPrivate = null;

        if (getEntityInfo() != null)
            iPrivate = AppViews.getAllowedViewTypes (getEntityInfo());
        else
            iPrivate = AppViewTypeEnum.getAllTypes();

        viewTypes = new AppIntList (iPrivate.length, 1);
        viewTypes.add (8);

        for (int i=0; i<iPrivate.length; i++)
        {
            IAppViewTypeInfo vi = AppViews.getViewTypeInfo(iPrivate[i]);
            if (navigationViewsOnly)
            {
                if (vi.getNavigation())
                    viewTypes.add (iPrivate[i]);
            }
            else
            if (baseViewsOnly)
                if (vi.getBase())
                    viewTypes.add(iPrivate[i]);
        }
    }

    // Enables the modify button if a view is selected.
    //
    private void updateButtons()
    {
        // The value may be an ID or an entity. For any other value viewID stays null.
        Object o = getValue();

        AppOID viewID = null;
        if (o instanceof AppOID)
            viewID = (AppOID)o;
        else
        if (o instanceof IAppEntity)
            viewID = ((IAppEntity)o).getID();

        IAppViewInfo viewInfo = AppUIManager.getDataViewManager().getView (viewID);
        // viewInfo == null means that no valid user or system view is selected.

        boolean bSystemView = viewInfo != null &&
            AppUIManager.getDataViewManager().isSystemView (viewInfo);

        bNew.setEnabled (getEnabled());
        // Modify needs a known view and, for a system view, system mode. Rename additionally
        // requires a non-system view.
        bModify.setEnabled (getEnabled() && (!bSystemView || sysMode) && viewInfo!=null);
        bRename.setEnabled (bModify.getEnabled() && !bSystemView);

        FormData fd = (FormData)bModify.getLayoutData();

        if (sysMode)
        {
            // In system mode the rename button is not visible. If we only change
            // the visibility the buttons are misaligned since the location of the
            // buttons is anchored to the rename button. To align the buttons we make
            // the width of the invisible rename button 0 and move the right edge
            // of the modify button onto the right edge of the rename button.


            FormData fd0 = new FormData();
            fd0.top = new FormAttachment (0, 0);
            fd0.right = new FormAttachment (100, 0);
            fd0.width = 0;
            bRename.setLayoutData(fd0);
            // Modify's right edge moves onto the zero-width Rename button, so no 3 pixel gap is
            // left at the right.
            fd.right.offset = 0;
        }
        else
        {
            // Align edge of modify button after showing the rename button.
            //
            FormData fd0 = new FormData();
            fd0.top = new FormAttachment(0, 0);
            fd0.right = new FormAttachment(100, 0);
            // Rename takes Modify's width so all visible buttons line up.
            fd0.width = fd.width;
            bRename.setLayoutData(fd0);
            fd.right.offset = -3;
        }
        bRename.setVisible (!sysMode);
        buttonPanel.update();
    }

    protected void onSelectedIndexChanged()
    {
        super.onSelectedIndexChanged();
        updateButtons();
    }


    /**
     * Adds a new row to the list of views.
     */
    private void addRow()
    {
        // Create a list of valid viewTypes.
        //
        AppDefineViewsDialog.NewViewDialog nvd = new AppDefineViewsDialog.NewViewDialog (getShell(), sysMode);

        nvd.setViewTypes (viewTypes.toIntArray());

        // A result of 0 is taken as confirmation.
        if (nvd.show() == 0)
        {
            IAppViewInfo viewInfo = AppViews.create (
                nvd.getViewType(), getEntityInfo(), AppUIManager.getSession().getRoleInfo());

            // If no view could be created, nothing happens.
            if (viewInfo != null)
            {
                viewInfo.setName (nvd.getViewName());
                // The new view goes straight into the customizer and is listed and selected only
                // if that dialog is confirmed.
                modifyView (viewInfo);
            }
        }
    }

    private void modifyRow()
    {
        Object id = getSelectedDataValue();

        if (id != null)
        {
            // The cast holds because fillListBox stores view IDs as item data.
            IAppViewInfo viewInfo = AppUIManager.getDataViewManager().getView ((AppOID)id);
            modifyView (viewInfo);
        }
    }

    private void renameRow()
    {
        Object id = getSelectedDataValue();

        if (id != null)
        {
            IAppViewInfo viewInfo = AppUIManager.getDataViewManager().getView ((AppOID)id);
            AppStringDialog dlg = new AppStringDialog (getShell());
            dlg.setText (AppUIManager.getLabelText (1000042L));
            dlg.setString (viewInfo.toString());

            if (dlg.open() == Window.OK)
            {
                viewInfo.setName (dlg.getString());
                setChanged (true);
                // Refilling rebuilds the items, so the renamed view is selected again by its ID.
                fillListBox ();
                iId = viewInfo.getID();
                setValue (iId);
            }
        }
    }

    // Activates the view customizer with the selected view.
    //
    private void modifyView (IAppViewInfo viewInfo)
    {
        AppDataViewCustomizer adc = new AppDataViewCustomizer (getShell(), this.sysMode);
        adc.setViewInfo (viewInfo);

        if (adc.show() == 0)
        {
            AppCursor.openWaitCursor(this);
            setChanged(true);
            fillListBox();
            iId = viewInfo.getID();
            setValue(iId);
            setChanged(true);
            // Runs after reselecting, so onValidate takes the value from the new selection.
            validate();
            AppCursor.closeWaitCursor(this);
        }
    }

    /**
     * The argument is ignored; items always come from the views of the entity.
     */
    protected void popItems(Object[] i)
    {
        fillListBox();
        select(getValue());
    }


    /**
     * Returns no entity items; the list is filled by fillListBox.
     */
    protected ListItem[] getEntityItems()
    {
        // no items for this kind of field
        return null;
    }


    // Read list of entities and update list box.
    //
    private void fillListBox()
    {
        // no entityinfo, so handling makes no sense
        if (getEntityInfo() == null) return;

        Combo cb = (Combo)getDelegate();
        // Item data is keyed by the item index as a string. With no selection the key is "-1",
        // which this method never sets.
        Object id = cb.getData (String.valueOf(cb.getSelectionIndex()));

        try
        {
            cb.removeAll();

            IAppViewInfo[] views;
            if (this.sysMode)
                views = AppViews.getEntityViews (getEntityInfo().getID());
            else
                views = AppUIManager.getDataViewManager().getViews (getEntityInfo());

            // Sort only if requested
            //
            if (isSorting())
            {
                AppViewListField.this.sort(views);
            }

            // Keys are counted over the added items only. For example, the third view that passes
            // the filter gets the key "2", whatever its position in the views array.
            for (int i = 0; i < views.length; i++)
                if (viewTypes.contains(views[i].getType()))
                {
                    cb.add(views[i].toStringEx());
                    cb.setData(String.valueOf(cb.getItemCount()-1), views[i].getID());
                }

            if (id != null) select(id);
        }
        finally
        {
            // Buttons are updated even if loading the views throws.
            updateButtons();
        }
    }
}
