/*
 * Lets the user set new values for a chosen set of attributes and then apply them in one step to
 * every object whose OID was selected in an entity set control. The constructor builds an
 * attribute selection, and from it a single multi-update entity, before any UI exists.
 * createDialogArea then lists each eligible attribute as a grid row, and a double-click opens the
 * nested ValueDialog to edit that row. Each edited value is kept in the row's
 * MultipleUpdateAttribute and written into the shared multi-update entity. okPressed passes that
 * entity and the selected OIDs to the entity set's multiUpdate. isAttributeForMultipleUpdate is
 * the single filter, and both getAttributeSelection and populateData walk attributes through it in
 * the same order.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.ui.widgets.list.AbstractFormatProvider;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * MultipleUpdateData Dialog.
 */

public class AppMultipleUpdateDataDialog extends AppDialog
{
    /**
     * Source of the entity info (title, icon, attribute list) and of the entity set that builds
     * the multi-update entity and performs the update.
     */
    private final IAppEntitySetControl esControl;
    /**
     * Targets of the update; its length appears in the title and the whole array is handed to
     * multiUpdate in okPressed.
     */
    private final AppOID[] selectedOids;
    /**
     * Shared template entity: every value chosen in a ValueDialog is written here, and okPressed
     * applies its contents to all selected objects at once.
     */
    private final IAppEntity entity;
    private AppListView attributesGrid;
    public static final String REVISION = "$Revision: 32 $";

    /**
     * Constructor for Dialog.
     * 
     * @see org.eclipse.swt.widgets.Dialog#Dialog(org.eclipse.swt.widgets.Shell)
     */
    public AppMultipleUpdateDataDialog (Shell parent, IAppEntitySetControl esControl, AppOID[] selectedOids)
    {
        super (parent);
        this.esControl = esControl;
        this.selectedOids = selectedOids;

        String entityName = esControl.getEntityInfo ().getText ();
        // The title is a label text, a dash, the entity's display text and the selection count
        // followed by a second label text, e.g. three selected objects give "<label> - <entity> (3
        // <label>)".
        String title = AppUIManager.getLabelText (243291L) + " - " + entityName + " (" + selectedOids.length + " " + AppUIManager.getLabelText (70821L) + ")";
        setText (title);
        setHelpContextID (39);
        setResizable ();
        setIcon (this.esControl.getEntityInfo ().getIconName ());

        // Both calls run in the constructor, so the multi-update entity already exists when
        // createDialogArea, openItem or okPressed use it.
        AppAttributeSelection attributeSelection = getAttributeSelection (esControl.getEntityInfo ());
        entity = esControl.getEntitySet ().getMultiUpdateEntity (attributeSelection);
    }

    /**
     * Creates the UI.
     * @param parent
     * @return Control
     */
    @Override
    protected Control createDialogArea (Composite parent)
    {
        Composite composite = (Composite) super.createDialogArea (parent);

        FillLayout layout = new FillLayout ();
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        composite.setLayout (layout);

        // SWT.SINGLE allows only one selected row, which is why the double-click handler reads
        // just the first element.
        attributesGrid = new AppListView (composite, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        attributesGrid.addColumn ("Show Attribute");
        attributesGrid.addColumn ("Show Value");

        // The rows are loaded before auto-fitting column 0 so that the column width is computed
        // from the real attribute captions.
        populateData ();

        attributesGrid.getDelegate ().setColumnAutoFit (0);
        attributesGrid.getDelegate ().getTable ().setHeaderVisible (false);

        attributesGrid.getDelegate ().addDoubleClickListener (new IDoubleClickListener ()
        {
            public void doubleClick (DoubleClickEvent event)
            {
                StructuredSelection sel = (StructuredSelection) event.getSelection ();
                // A double-click can arrive with nothing selected; returning early avoids a null
                // first element.
                if (sel.isEmpty ())
                    return;

                AppListView.ListItem item = (AppListView.ListItem) sel.getFirstElement ();
                MultipleUpdateAttribute attribute = (MultipleUpdateAttribute) item.getData ();
                openItem (item, attribute);
            }
        });

        // Rows whose attribute isRequired get the required-field font and colour, and a null
        // return leaves the default for the others; getFont and getForeground both read the row's
        // MultipleUpdateAttribute from item data.
        AbstractFormatProvider formatProvider = new AbstractFormatProvider ()
        {
            public Font getFont (Object element)
            {
                AppListView.ListItem item = (AppListView.ListItem) element;
                MultipleUpdateAttribute attribute = (MultipleUpdateAttribute) item.getData ();
                return attribute.isRequired () ? AppUIManager.getRequiredFieldFontSWT () : null;
            }

            public Color getForeground (Object element)
            {
                AppListView.ListItem item = (AppListView.ListItem) element;
                MultipleUpdateAttribute attribute = (MultipleUpdateAttribute) item.getData ();
                return attribute.isRequired () ? AppUIManager.getRequiredFieldColorSWT () : null;
            }
        };
        attributesGrid.getDelegate ().setFormatProvider (formatProvider);

        return composite;

    }

    private void openItem (AppListView.ListItem item, MultipleUpdateAttribute attribute)
    {
        // The editor starts from the row's current value; if it is cancelled, getValue returns
        // that same starting value, so the row and the entity end up unchanged.
        ValueDialog dialog = new ValueDialog (getShell (), entity, attribute.getEntityInfo (), attribute.getAttributeInfo (), attribute.isRequired (), attribute.getValue ());
        dialog.open ();
        Object value = dialog.getValue ();
        attribute.setValue (value);
        // Rows without aggrId are set directly on the multi-update entity; child rows go through
        // the sub-entity that the entity holds under the aggrId attribute.
        if (attribute.getAggrAttribute () == null)
        {
            entity.setValue (attribute.getAttribute (), value);
        }
        else
        {
            IAppEntity e = (IAppEntity) entity.getValue (attribute.getAggrAttribute ());
            // When no sub-entity is present, the child value is stored in the row but not written
            // anywhere; transferChanges is called only after a successful set.
            if (e != null)
            {
                e.setValue (attribute.getAttribute (), value);
                e.transferChanges ();
            }
        }
        // Sub-item 0 is the "Show Value" column, so only the value text is refreshed before the
        // row is redrawn.
        item.setSubItem (0, attribute.getShowValue ());
        attributesGrid.getDelegate ().updateSelected (new AppListView.ListItem[] { item });
    }

    private void populateData ()
    {
        AppEntityInfo entityInfo = esControl.getEntityInfo ();
        // Row numbers run 0, 1, 2… across top-level and child rows in list order; e.g. plain
        // attribute A, then a dependent attribute B with children C and D, gives A=0, "B, C"=1,
        // "B, D"=2.
        int id = 0;

        List<AppListView.ListItem> data = new ArrayList<AppListView.ListItem> ();

        AppAttributeInfo[] attributes = entityInfo.getAttributes ();
        for (int i = 0; i < attributes.length; i++)
        {
            AppAttributeInfo attrId = attributes[i];
            AppOID aggrId = null;
            if (!isAttributeForMultipleUpdate (entityInfo, attrId))
                continue;

            long sysType = attrId.getSystemType ();
            // A dependent attribute of system type 372965377L is not listed itself; it is expanded
            // into one row per eligible child attribute, each remembering the parent's ID as
            // aggrId.
            if (sysType == 372965377L && attrId.isDependent ())
            {

                if (sysType == 372965377L && attrId.isDependent ())
                {
                    AppEntityInfo childEntityInfo = attrId.getEntityToInfo ();
                    AppAttributeInfo[] childAttributes = childEntityInfo.getAttributes ();
                    aggrId = attrId.getID ();
                    for (int k = 0; k < childAttributes.length; k++)
                    {
                        attrId = childAttributes[k];

                        if (!isAttributeForMultipleUpdate (entityInfo, attrId))
                            continue;

                        long sysType2 = attrId.getSystemType ();

                        // Nested dependent attributes of the same type inside a child entity are
                        // skipped, so expansion goes exactly one level deep.
                        if ((sysType2 == 372965377L) && (attrId.isDependent ()))
                            continue;

                        addToList (data, new MultipleUpdateAttribute (entityInfo, id++, attrId.getID (), aggrId));
                    }
                }
            }
            else
            {
                addToList (data, new MultipleUpdateAttribute (entityInfo, id++, attrId.getID (), null));
            }

        }

        // The list model is replaced in one call once all rows are built.
        attributesGrid.getDelegate ().setModel (data);

    }

    private void addToList (List<AppListView.ListItem> list, MultipleUpdateAttribute attribute)
    {
        Image image = AppUIManager.getImageProvider ().getImage (attribute.getIconName (), 16);
        AppListView.ListItem item = new AppListView.ListItem (attribute.getShowAttribute (), image);
        // The sub-items hold the display value, the required flag and the row number, in that
        // order; openItem later rewrites index 0.
        item.setSubItems (new Object[] { attribute.getShowValue (), Boolean.valueOf (attribute.isRequired ()), Integer.valueOf (attribute.getRowNum ()) });
        item.setData (attribute);
        list.add (item);
    }

    /**
     * Performs the multiple update of the selected objects.
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed ()
    {
        try
        {
            // The wait cursor is opened before the update and closed in finally, so it is reset
            // even when multiUpdate throws.
            AppCursor.openWaitCursor (getShell ());
            // multiUpdate returns an entity set of per-object errors, or null when there are none;
            // only a non-null result opens the error box.
            IAppEntitySet errors = esControl.getEntitySet ().multiUpdate (selectedOids, entity);
            if (errors != null)
            {
                new AppMultiUpdateErrorBox (getShell (), errors).open ();
            }
        }
        catch (Throwable e)
        {
            AppMessageBox.showError (getText (), e);
        }
        finally
        {
            AppCursor.closeWaitCursor (getShell ());
        }

        // Runs after the try block on every path, including after an error message, so the dialog
        // closes once OK has been pressed.
        super.okPressed ();
    }

    /**
     * Shows Multiple Update Entity dialog.
     * 
     * @param esControl
     * @param selectedItems
     */
    public static void open (IAppEntitySetControl esControl, AppOID[] selectedItems)
    {
        // The dialog's parent shell is the shell of the entity set control's widget.
        new AppMultipleUpdateDataDialog (esControl.getControl ().getShell (), esControl, selectedItems).open ();
    }

    /**
     * Returns whether the attribute can be used for Multiple Update.
     * 
     * @param entityInfo
     * @param attr
     * @return boolean
     */
    public static boolean isAttributeForMultipleUpdate (AppEntityInfo entityInfo, AppAttributeInfo attr)
    {
        if (attr == null)
            return false;

        int sysType = attr.getSystemType ();

        // Because && binds tighter than ||, the attribute qualifies either when it passes the
        // templatable check and every type, visibility, computed, permission and excluded-ID
        // check, or when the entity home reports it as usable for rules but not templates,
        // regardless of the other checks.
        return (AppTemplates.isTemplatable (attr, AppUIManager.getEntityHome (entityInfo.getID ())) &&
               ((sysType != 372965378L) &&
                    (sysType != 372965382L) &&
                    (sysType != 157308L) &&
                    (sysType != 372965379L) &&
                    (sysType != 372965381L) &&
                    (attr.isShowInFieldSelector ()) &&
                    (!attr.isComputed ()) &&
                    (AppUIManager.getSession ().getRoleInfo ().modifyAllowed (entityInfo, attr)) &&
                    (!attr.getID ().equals (entityInfo.getTemplateAttributeID ())) && 
                    (attr.getID ().longValue () != 899743748L) &&
                    (attr.getID ().longValue () != 555024388L) &&
                    (attr.getID ().longValue () != 645332993L) &&
                    (attr.getID ().longValue () != 555024389L) &&
                    (attr.getID ().longValue () != 647823361L))) ||
               AppUIManager.getEntityHome (entityInfo.getID ()).isAttributeForRuleButNotForTemplate (attr.getID ().longValue ());
    }

    /**
     * Finds MultipleUpdate attributes
     * @param entityInfo
     * @return AppAttributeSelection indexed by attribute OID. If attribute is
     *         aggregation - it's value is another AppAttributeSelection
     */
    public static AppAttributeSelection getAttributeSelection (AppEntityInfo entityInfo)
    {
        // Builds the structure that shapes the multi-update entity: a plain eligible attribute
        // becomes a key, and an expandable dependent attribute becomes a key whose value is a
        // nested selection of its eligible child IDs, following the same rules as populateData.
        AppAttributeSelection selection = new AppAttributeSelection ();
        AppAttributeInfo[] attributes = entityInfo.getAttributes ();
        for (int i = 0; i < attributes.length; i++)
        {
            AppAttributeInfo attrId = attributes[i];
            if (!isAttributeForMultipleUpdate (entityInfo, attrId))
            {
                continue;
            }

            long sysType = attrId.getSystemType ();

            if ((sysType == 372965377L) && (attrId.isDependent ()))
            {
                if ((sysType == 372965377L) && (attrId.isDependent ()))
                {
                    AppAttributeSelection aggrSelection = new AppAttributeSelection ();
                    AppEntityInfo childEntityInfo = attrId.getEntityToInfo ();
                    AppAttributeInfo[] childAttributes = childEntityInfo.getAttributes ();
                    for (int k = 0; k < childAttributes.length; k++)
                    {
                        AppAttributeInfo childAttrId = childAttributes[k];

                        if (!isAttributeForMultipleUpdate (entityInfo, childAttrId))
                        {
                            continue;
                        }

                        long sysType2 = childAttrId.getSystemType ();

                        if ((sysType2 == 372965377L) && (childAttrId.isDependent ()))
                            continue;

                        aggrSelection.putValueIfNotExists (childAttrId.getID ());

                    }
                    // The nested selection is stored even when none of its children qualified, so
                    // the parent key may map to an empty selection.
                    selection.putValueIfNotExists (attrId.getID (), aggrSelection);
                }
            }
            else
                selection.putValueIfNotExists (attrId.getID ());
        }

        return selection;
    }

    /**
     * Value dialog
     */
    public static class ValueDialog extends AppDialog
    {
        /**
         * Binds the data field to the root multi-update entity; it is disposed in close.
         */
        private final AppDataBinder binder = new AppDataBinder ();
        private AppAttributeInfo attributeInfo;
        private boolean required;
        private Object value;
        /**
         * The editor created by AppUIManager.createDataField; it is later cast from the returned
         * Control, so that call must return a control implementing IAppDataField.
         */
        private IAppDataField dAttribute;
        private Button rbMakeEmpty;
        private Button rbStandard;

        /**
         * @see org.eclipse.swt.widgets.Dialog#Dialog(org.eclipse.swt.widgets.Shell)
         */
        public ValueDialog (Shell parent, IAppEntity rootEntity, AppEntityInfo entityInfo, AppAttributeInfo attribute, boolean required, Object value)
        {
            super (parent);
            this.attributeInfo = attribute;
            this.required = required;
            this.value = value;
            setText (AppUtilities.toCaptionWithoutAmpersand (attribute.toString ()));
            binder.setEntity (rootEntity, false);
            setResizable ();

            setHelpContextID (39);
        }

        /* (non-Javadoc)
         * @see com.hp.ifc.ui.AppDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
         */
        @Override
        protected Control createDialogArea (Composite parent)
        {
            Composite composite = (Composite) super.createDialogArea (parent);
            // The two radio buttons decide whether the result is the field value or the
            // AppEntity.makeAttributeEmpty marker; each selection change updates the field's
            // read-only state.
            rbMakeEmpty = new Button (composite, SWT.RADIO);
            rbMakeEmpty.setText (AppUIManager.getLabelProvider ().getLabelText (281478934495233L));
            rbMakeEmpty.addSelectionListener (new SelectionAdapter ()
            {
                public void widgetSelected (SelectionEvent e)
                {
                    valueTypeChanged ();
                };
            });
            
            rbStandard = new Button (composite, SWT.RADIO);
            rbStandard.setText (AppUIManager.getLabelProvider ().getLabelText (2784100355L));
            rbStandard.addSelectionListener (new SelectionAdapter ()
            {
                public void widgetSelected (SelectionEvent e)
                {
                    valueTypeChanged ();
                };
            });
            rbStandard.setText ("");

            Class overridenFieldClass = null;
            // For attributes of primitive type 3, the field class is overridden with
            // AppBooleanField instead of the default chosen by createDataField.
            if (attributeInfo.getPrimitiveType () == 3)
                overridenFieldClass = AppBooleanField.class;
            
            Control attributeControl = AppUIManager.createDataField (composite, attributeInfo, binder, overridenFieldClass);

            dAttribute = (IAppDataField) attributeControl;

            // The field itself is never marked required; for a required attribute the radios are
            // disabled instead, so the user cannot switch to the empty option.
            dAttribute.setRequired (false);
            rbMakeEmpty.setEnabled (!required);
            rbStandard.setEnabled (!required);
            dAttribute.getControl ().setFocus ();

            FormLayout layout = new FormLayout ();
            layout.marginHeight = 10;
            layout.marginWidth = 10;
            composite.setLayout (layout);

            FormData fd = new FormData ();
            fd.left = new FormAttachment (0, 0);
            fd.top = new FormAttachment (0, 0);
            rbMakeEmpty.setLayoutData (fd);
            
            fd = new FormData ();
            fd.left = new FormAttachment (0, 0);
            fd.top = new FormAttachment (rbMakeEmpty, 10);
            rbStandard.setLayoutData (fd);
            
            fd = new FormData ();
            // The data field sits to the right of the standard radio button on the same row and
            // stretches to the right edge.
            fd.left = new FormAttachment (rbStandard, 2);
            fd.right = new FormAttachment (100, 0);
            fd.top = new FormAttachment (rbMakeEmpty, 10);
            attributeControl.setLayoutData (fd);
                        
            // Called last because it needs both the radio buttons and the data field to exist.
            setValue (value);
            return composite;
        }

        @Override
        protected void afterShow ()
        {
            super.afterShow ();
        }
        
        private void valueTypeChanged ()
        {
            // The field is editable only while the standard option is selected.
            dAttribute.setReadonly (rbStandard.getSelection () ? false : true);
        }

        protected void setValue (Object value)
        {
            // Selecting a radio through setSelection does not fire widgetSelected in SWT, so the
            // read-only state is set here directly rather than through valueTypeChanged.
            if (value !=null && value.equals (AppEntity.makeAttributeEmpty)) 
            { 
                rbMakeEmpty.setSelection(true); 
                dAttribute.setReadonly(true);
            }
            else 
            {                
                dAttribute.setValue (value);
                rbStandard.setSelection (true);
            }
        }

        @Override
        public boolean close ()
        {
            // Disposes the binder before closing, on every way the dialog closes.
            binder.dispose ();
            return super.close ();
        }

        /**
         * @see org.eclipse.jface.dialogs.Dialog#okPressed()
         */
        @Override
        public void okPressed ()
        {
            try
            {
                // If validate or getValue throws, the error is shown and super.okPressed is
                // skipped, so the dialog stays open with the previous value kept.
                dAttribute.validate ();
                if (rbStandard.getSelection ()) value = dAttribute.getValue ();
                else value = AppEntity.makeAttributeEmpty;
                super.okPressed ();
            }
            catch (Throwable e)
            {
                AppMessageBox.showError (e);
            }
        }

        public Object getValue ()
        {
            return value;
        }
    }

    /**
     * One grid row: an attribute ID, the ID of the parent attribute it was expanded from (null for
     * top-level rows), a row number and the value chosen so far (null until edited).
     */
    public static class MultipleUpdateAttribute
    {
        private final AppEntityInfo entityInfo;
        private final int rownum;
        private final AppOID attribute;
        private final AppOID attrAggr;
        private Object value;

        public MultipleUpdateAttribute (AppEntityInfo entityInfo, int rownum, AppOID attributeId, AppOID aggregationId)
        {
            this.rownum = rownum;
            this.attrAggr = aggregationId;
            this.attribute = attributeId;
            this.entityInfo = entityInfo;
        }

        /**
         * @return Returns the attribute.
         */
        public AppOID getAttribute ()
        {
            return attribute;
        }

        /**
         * @return Returns the entityInfo.
         */
        public AppEntityInfo getEntityInfo ()
        {
            return entityInfo;
        }

        /**
         * @return Returns the attribute info.
         */
        public AppAttributeInfo getAttributeInfo ()
        {
            // The attribute info is looked up from the object model on each call instead of being
            // stored.
            return AppObjectModel.getAttributeInfo (attribute);
        }

        /**
         * @return Returns the aggregation attribute.
         */
        public AppOID getAggrAttribute ()
        {
            return attrAggr;
        }

        /**
         * @return Returns the rownum.
         */
        public int getRowNum ()
        {
            return rownum;
        }

        /**
         * @return show value
         */
        public String getShowValue ()
        {
            if (value != null)
            {
                // A null value shows as empty text, and the empty marker shows the same label text
                // as the make-empty radio button; any other value is formatted through the
                // attribute's valueToString with the current session.
                if (value.equals (AppEntity.makeAttributeEmpty)) return AppUIManager.getLabelText (281478934495233L);
                else return getAttributeInfo ().valueToString (AppUIManager.getSession (), value);
            }

            return "";
        }

        /**
         * @return show attribute
         */
        public String getShowAttribute ()
        {
            // Child rows are captioned "Parent, Child", e.g. "B, C", and top-level rows show just
            // their own text; ampersands are stripped in both cases.
            return AppUtilities.toCaptionWithoutAmpersand (attrAggr != null ? (AppObjectModel.getAttributeInfo (attrAggr).getText () + ", " + getAttributeInfo ().getText ()) :
                                                                              getAttributeInfo ().getText ());
        }

        /**
         * @return Returns the value.
         */
        public Object getValue ()
        {
            return value;
        }

        /**
         * @param value The value to set.
         */
        public void setValue (Object value)
        {
            this.value = value;
        }

        /**
         * @return Returns the required.
         */
        public boolean isRequired ()
        {
            AppAttributeInfo attr = getAttributeInfo ();
            // For child rows, the required rule comes from the child attribute's own entity info
            // instead of the dialog's top-level entity.
            AppEntityInfo entityInfo = (attrAggr != null) ? attr.getEntityInfo () : this.entityInfo;
            // Required means always required, or required by that entity info; attributes of
            // primitive type 3 are never treated as required.
            return ((attr.isAllwaysRequired ()) || ((entityInfo != null) && (entityInfo.isRequired (attr)))) &&
                    (attr.getPrimitiveType () != 3);
        }

        /**
         * @return String
         */
        public String getIconName ()
        {
            AppEntityInfo entityInfo;
            // The icon is named after the entity the attribute points to, and null is returned
            // when the attribute points to no entity.
            if ((entityInfo = getAttributeInfo ().getEntityToInfo ()) != null)
                return entityInfo.getName ();

            return null;
        }
    }

}
