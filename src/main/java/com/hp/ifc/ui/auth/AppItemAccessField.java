package com.hp.ifc.ui.auth;

import com.hp.idk.rep.EntityInfo;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppItemFolderAccess;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTreeView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.FormEvent;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.fld.AppAbstractEntitySetRefField;
import com.hp.ifc.ui.fld.IExpandable;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This class can be used to create a field, which has a visual tree display
 * of all Workflow Entities. The tree is checkable to allow setting access on
 * entities. Also the tree has buttons as 'Advanced' to load the
 * standard form; showing all access details.
 */

public class AppItemAccessField extends AppAbstractEntitySetRefField implements IExpandable
{
    private final static long servicecallOid	= 563019801;

    private final static String sIconFolder	= "Folder";
    private final static String sIconEmpty	= "Empty";

    private final static int lView		= 1;
    private final static int lInsert	= 2;
    private final static int lModify	= 3;
    private final static int lDelete	= 4;
    private final static int lTemplate	= 5;

    /**
     * The access tree used in this field.
     */
    private ItemTree oField;

    /**
     * The three dots buttons.
     */
    private Button bAdvanced;
    private Button bPermissions;
    
    public static final String REVISION = "$Revision: 43 $";

    /**
     * Constructor.
     * 
     * @param	session	the session.
     * @param	pParent	the composite which is parent of this field.
     * @param	pStyle	the display style.
     */
    public AppItemAccessField(AppSession session, Composite pParent, int pStyle)
    {
        // Adds the highest style bit to the given style
        super(session, pParent, pStyle | 0x80000000);
    }

    /**
     * Initializer.
     */
    protected void initialize()
    {
        lazyMenu = false;
        super.initialize();
    }

    /**
     * Creates the field to display the item access.
     * 
     * @param	pParent	the parent composite.
     * @return	the control.
     */
    protected Control createField(Composite pParent)
    {
        Composite c = new Composite(pParent, 0);
        fieldContainer = c;
        FormLayout f = new FormLayout();
        f.marginHeight = 5;
        f.marginWidth = 5;
        c.setLayout(f);

        // Create the tree itself
        this.oField = new ItemTree(c);
        this.oField.addSelectionChangedListener(new ISelectionChangedListener()
        { public void selectionChanged(SelectionChangedEvent e) { afterSelect(); } });
        this.oField.getTreeViewer().getControl().setMenu(this.getMenu());

        // Create the "3 dots" buttons
        this.bAdvanced = AppUIManager.createAppButton(c, 1000080L, "...", SWT.PUSH);
       	SelectionAdapter advListener = new SelectionAdapter()
        { public void widgetSelected(SelectionEvent e) { advancedPermissions(); } };
        this.bAdvanced.addSelectionListener(advListener);
        this.bAdvanced.setEnabled(false);

        this.bPermissions = AppUIManager.createAppButton(c, 985726978L, "...", SWT.PUSH);
       	SelectionAdapter permListener = new SelectionAdapter()
        { public void widgetSelected(SelectionEvent e) { detailPermissions(); } };
        this.bPermissions.addSelectionListener(permListener);
        this.bPermissions.setEnabled(false);

        // Layout....
        FormData fd = new FormData();
        fd = new FormData();
        fd.top = new FormAttachment(0,0);
        fd.left = new FormAttachment(0,0);
        fd.right = new FormAttachment(100,0);
        fd.bottom = new FormAttachment(this.bAdvanced,-5);
        this.oField.setLayoutData(fd);

        // Base the size of the Buttons on the maximum of the two buttons
        int iWith = SWTUtils.getMaximumWidth(new Control[] {bAdvanced, bPermissions});

        fd = new FormData();
        fd.left = new FormAttachment(0,0);
        fd.bottom = new FormAttachment(100,0);
        fd.width = iWith;
        bAdvanced.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(bAdvanced,5);
        fd.width = iWith;
        fd.bottom = new FormAttachment(100,0);
        bPermissions.setLayoutData(fd);
        
        return oField;
    }

    /**
     * Invoked after a selection has been made in the tree. The button are
     * switched accordingly.
     */
    private void afterSelect()
    {
        AppTreeView.TreeViewModelElement oElement = this.oField.getSelectedNode();
        this.bAdvanced.setEnabled(oElement != null && oElement.getParent() != null);
        if (oElement != null && oElement.getParent() == null)
            this.bPermissions.setEnabled(false);
        else {
            AppOID oID = this.oField.getSelectedEntityID();

            boolean bHistory = oID != null && (AppObjectModel.getEntityInfo(oID).getHistoryLineAttributeID() != null);
            boolean bAssign = oID != null && (AppUIManager.getEntityHome(oID).getAssignmentAttributeID() != null);

            this.bPermissions.setEnabled(bHistory || bAssign);
        }
    }

    /**
     * Switches this field on or off.
     */
    public void setEnabled(boolean flag)
    {
        super.setEnabled(flag);
        this.afterSelect(); // To set the buttons, just in case...
    }

    /**
     * Sets the value of this field.
     * 
     * @param	pValue	the new value.
     */
    public void setValue(Object pValue)
    {
        if (pValue instanceof IAppEntitySet)
        {
            this.oField.setEntitySet((IAppEntitySet)pValue);
            this.afterSelect();
        }
    }

    /**
     * Gets the value of this field.
     * 
     * @return	the value.
     */
    public Object getValue()
    {
        return this.oField.getEntitySet();
    }

    /**
     * Invoked when this form is left. Does nothing.
     */
    protected void onLeave() { }

    /**
     * Shows the advanced form for user assignment.
     */
    private void detailPermissions()
    {
        try
        {
            AppCursor.openWaitCursor(this);
            AppOID oOID = this.oField.getSelectedID();
            if (oOID == null)
            {
                IAppEntity oEntity = this.oField.addRecord();
                oOID = oEntity.getID();
            }
            
            if (oOID != null)
            {
                AppAdvancedItemAccessForm oForm = new AppAdvancedItemAccessForm(getShell());
                oForm.setParentAccess(this.oField.getParentFolderAccess());
                oForm.setOnlyTransferChangesWhenSave(true);
                if (oForm.open(oField, this.getReadonly(),oOID))
                {
                    int iReturn = oForm.open();
                    if (0 == iReturn)
                    {
                        this.oField.checkForEmptyRecord(this.oField.getEntitySet(),oForm.getEntity(),this.oField.getSelectedNode());
                        this.oField.setEntitySet(this.oField.getEntitySet());
                    }
                }
                else
                {
                    oForm.close();
                }
            }
        }
        catch (Throwable oTrouble)
        {
            AppMessageBox.showError(oTrouble);
        }
        finally
        {
            AppCursor.closeWaitCursor(this);
        }
    }

    /**
     * Invoked when the user assignment form is closed.
     * 
     * @param	pEvent	that occurred.
     */
    private void closingAdvancedForm(FormEvent pEvent)
    {
        if (pEvent.type == 5)
        {
            this.oField.setEntitySet(this.oField.getEntitySet());
        }
    }
    
    /**
     * Shows the standard form for editing an access record.
     * 
     */
    private void advancedPermissions()
    {
        
        AppOID oOID = this.oField.getSelectedEntityID();
        if (oOID != null)
        {
            oOID = this.oField.getID(oOID);
            if (oOID != null)
            {
                IAppDataWindow oWindow = AppUIManager.createDataWindow(this.getShell(), 
                        AppObjectModel.getEntityInfo(new AppOID(224L)));
                oWindow.setOnlyTransferChangesWhenSave(true);
                if (oWindow.open(this.oField, this.getReadonly(), oOID))
                    oWindow.show();
                else
                    oWindow.close();
            }
            else
                AppDebug.println("Dit kan niet");
        }
    }

    /**
     * Gets the subselection for all attributes or relation.
     * 
     * @return	the selection used to open the access records.
     */
    public AppAttributeSelection getSubSelection(AppAttributeInfo pInfo)
    {
        return ItemTree.getSelection();
    }

    /**
     * Changes the readonly state of this field.
     * 
     * @param	readonly	true when readonly; false when enabled for changes.
     */
    public void setReadonly(boolean readonly)
    {
        super.setReadonly(readonly);
        this.oField.setReadOnly(readonly);
    }

    ////// Internal class which represents the access tree.

    protected static class ItemTree extends AppTreeView
    {
        /**
         * Flag whether this method is called first.
         */
        private boolean firstTime = true;

        /**
         * Flag whether the tree is built for the SP role.
         */
        private boolean spRole;

        /**
         * Constructor.
         * 
         * @param	pParent	the parent compopsite.
         */
        public ItemTree(Composite pParent)
        {
            super(pParent, SWT.CHECK | SWT.BORDER);
            
            ((CheckboxTreeViewer)this.treeviewer).addCheckStateListener(new ICheckStateListener()
            { public void checkStateChanged(CheckStateChangedEvent pEvent) { afterCheck(pEvent); } });
        }

        /**
         * Fills the tree. First all nodes are build and later the access is
         * added. For example a record can be set as readonly for an entity;
         * in the build phase, there is also a node which represents this
         * access; in the later phase this node is checked.
         * 
         */
        private void buildTree()
        {
            try
            {
                // If the tree is once build for this kind of role, don't do this...
                if (!this.firstTime && this.spRole == this.isSPRole())
                    return;
                this.firstTime = true;
                this.spRole = this.isSPRole();
                this.htNodesRelations.clear();
                ItemTreeViewElement oElement = new ItemTreeViewElement(null);
                oElement.setShowText(AppUIManager.getCaptionText(1000030L,false));
                oElement.setSIconName("User-Security");
                this.createNode(oElement);
                
                boolean bShowFolders = AppGeneralSettings.getValueAsBoolean(281480611561473L);

                // Open the entity table
                AppEntityInfo[] oList = AppObjectModel.getAllEntities();
                for (int i = 0; i < oList.length; i++)
                {
                    AppEntityInfo Info = oList[i];
                    // Only add Entities which are authorizable
                    if (Info.isAuthorizable()) 
                    {
                        // Don't check when the user is not licensed
                        if (AppUIManager.getSession().getRoleInfo().isLicensedForThisEntity(Info))
                        {
                            // For the SP role only Service Calls are added.
                            if (Info.getID().longValue() == servicecallOid || !this.isSPRole())
                            {                           
                                AppItemFolderAccess oIFA = new AppItemFolderAccess(new AppOID(0L));
                                oIFA.entityID = Info.getID();
                                
                                // Create the node for the entity
                                ItemTreeViewElement oEntity = new ItemTreeViewElement(new NodeID(Info.getID(), null, -1));
                                oEntity.setShowText(Info.getText());
                                oEntity.setSIconName(Info.getName());
                                this.createNode(oEntity);
                                oEntity.setParent(oElement);
                                oElement.addChild(oEntity);

                                // Add the sub nodes; view, insert, modify, delete
                                this.buildCRUDTree(oEntity);

                                // Add a node for the template
                                if (Info.getID().longValue() != 81687)
                                {
                                    ItemTreeViewElement oTemplate = new ItemTreeViewElement(new NodeID(Info.getID(), null, lTemplate));
                                    oTemplate.setShowText(AppUIManager.getCaptionText(281478735659010L, false));
                                    oTemplate.setSIconName(sIconEmpty);
                                    this.createNode(oTemplate);
                                    oEntity.addChild(oTemplate);
                                    oTemplate.setParent(oEntity);
                                }

                                // Now also add the folders (if general setting is enabled)
                                if (bShowFolders)
                                {
                                    if (Info.getFolderAttributeID() != null)
                                    {
                                        this.buildFolderTree(oEntity);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch (Throwable t)
            {
                AppMessageBox.showError(t);
            }
        }

        /**
         * Builds the folder part of the tree.
         * @param parent the entity node below which the folders are added.
         */
        private void buildFolderTree(TreeViewModelElement parent)
        {
            // The entity info of the folders
            AppEntityInfo oEntity = AppObjectModel.getEntityInfo(new AppOID(396748L));

            // Only load required and needed attributes
            AppAttributeSelection oSel = new AppAttributeSelection();
            oSel.putValue(oEntity.getPrimaryKeyID());
            oSel.putValue(oEntity.getDefaultShowAttributeID());
            oSel.putValue(oEntity.getParentAttributeID());
            
            // Only load the folder records for which the attribute is false
            Map mParentRelation = new HashMap();
            AppWhere oWhere = new AppWhere(281480895201284L,Boolean.FALSE);
            AppRecordset oRS = AppUIManager.getEntityHome(oEntity.getID()).load(oSel, oWhere);
            
            // Sort on the names
            oRS.setSort(new int[] {1});
            if (oRS.getRecordCount() > 0)
            {
                oRS.moveFirst();
                
                // Folder id, name and parent
                AppField fld0 = oRS.getField(0);
                AppField fldName = oRS.getField(1);
                AppField fldParent = oRS.getField(2);
                
                // For each (sub) folder record
                for (int i = 0; i < oRS.getRecordCount(); i++)
                {
                    // Get parent folder id (0 when root)
                    long nParentFolder = fldParent.getLong();
                    
                    // Save access for current folder
                    AppItemFolderAccess oIFA = new AppItemFolderAccess(new AppOID(0L));
                    oIFA.entityID = ((NodeID)parent.getKey()).getEntityID();
                    oIFA.folderID = fld0.getLong() > 0? new AppOID(fld0.getLong()) : null;
    
                    // Create a new node for the folder
                    ItemTreeViewElement elmFolder = new ItemTreeViewElement(new NodeID(oIFA.entityID, oIFA.folderID, -1));
                    elmFolder.setShowText(fldName.getString());
                    elmFolder.setSIconName(sIconFolder);
                    elmFolder.setData(oIFA);
                    this.createNode(elmFolder);
    
                    // Now add subnodes
                    this.buildCRUDTree(elmFolder);
    
                    if (nParentFolder == 0)
                    {
                        parent.addChild(elmFolder);
                        elmFolder.setParent(parent);
                    }
                    else
                    {
                        NodeID oNodeID = new NodeID(oIFA.entityID, new AppOID(nParentFolder), -1);
                        
                        // If the parent is already added
                        TreeViewModelElement elmParent = this.getNode(oNodeID);
                        if (elmParent != null)
                        {
                            elmParent.addChild(elmFolder);
                            elmFolder.setParent(elmParent);
                        }
                        // Otherwise, remember for later    
                        else
                            mParentRelation.put(elmFolder,oNodeID);
                    }
    
                    // Navigate to the next record
                    oRS.moveNext();
                }
            }

            // Resolve the parent relation... now all parents are added.
            Object[] oSet = mParentRelation.entrySet().toArray();
            for (int i=0; i<oSet.length; i++)
            {
                ItemTreeViewElement child = (ItemTreeViewElement)((Map.Entry)oSet[i]).getKey();
                TreeViewModelElement parent2 = this.getNode((NodeID)((Map.Entry)oSet[i]).getValue());
                
                if (parent2 != null)
                {
                    parent2.addChild(child);
                    child.setParent(parent2);
                }
            }
        }

        /**
         * Creates the different nodes below a folder or an entity: for CRUD.
         * 
         * @param	element	the parent node.
         */
        private void buildCRUDTree(TreeViewModelElement element)
        {
            NodeID ID = (NodeID)element.getKey();

            ItemTreeViewElement view = new ItemTreeViewElement(new NodeID(ID.getEntityID(), ID.getFolderID(), lView));
            view.setShowText(AppUIManager.getCaptionText(2244L, false));
            view.setSIconName(sIconEmpty);
            this.createNode(view);
            view.setParent(element);
            element.addChild(view);

            ItemTreeViewElement insert = new ItemTreeViewElement(new NodeID(ID.getEntityID(), ID.getFolderID(), lInsert));
            insert.setShowText(AppUIManager.getCaptionText(2246L, false));
            insert.setSIconName(sIconEmpty);
            this.createNode(insert);
            insert.setParent(element);
            element.addChild(insert);

            ItemTreeViewElement modify = new ItemTreeViewElement(new NodeID(ID.getEntityID(), ID.getFolderID(), lModify));
            modify.setShowText(AppUIManager.getCaptionText(2245L, false));
            modify.setSIconName(sIconEmpty);
            this.createNode(modify);
            modify.setParent(element);
            element.addChild(modify);

            ItemTreeViewElement delete = new ItemTreeViewElement(new NodeID(ID.getEntityID(), ID.getFolderID(), lDelete));
            delete.setShowText(AppUIManager.getCaptionText(1000037L, false));
            delete.setSIconName(sIconEmpty);
            this.createNode(delete);
            delete.setParent(element);
            element.addChild(delete);
        }

        /**
         * Retrieves the entity for an element. When the parent entity is
         * opened, all subentities are <b>beginEdit</b> called.
         * 
         * @param	element	the node (e.g. TREE node).
         * @return	the entity.
         */
        private IAppEntity getRecord(ItemTreeViewElement element)
        {
            AppOID oOID = null;

            // The node is an Entity Element
            if (element.getData() instanceof AppItemFolderAccess)
            {
                oOID = ((AppItemFolderAccess)element.getData()).getID();
            }
            
            // The node is a sub element, so search on the parent data
            else if (element.getParent() != null && element.getParent().getData() instanceof AppItemFolderAccess)
            {
                oOID = ((AppItemFolderAccess)element.getParent().getData()).getID();
            }
            
            // An id of 0 means there is no record
            if (oOID != null && oOID.longValue() == 0)
                oOID = null;
            
            if (oOID != null && oEntitySet.containsOID(oOID))
            {
                IAppEntity oEntity = oEntitySet.open(oOID, getSelection());
                oEntity.beginEdit();
                return oEntity;
            }
            
            return null;
        }

        /**
         * Gets the <b>AppOID</b> of the record which is connected to the
         * provided entity.
         * 
         * @param	pSrcOID	the ID of the entity.
         * @return	the ID of the object row.
         */
        private AppOID getID(AppOID pSrcOID)
        {
            if (pSrcOID == null)
                return null;

            long nSrcOID = pSrcOID.longValue();

            AppRecordset oRS = this.oEntitySet.getRecordset();
            oRS.moveFirst();
            AppField AI = oRS.getField(0);
            AppField EI = oRS.getField(1);
            AppField FI = oRS.getField(2);
            for (int i = 0; i < oRS.getRecordCount(); i++)
            {
                if (EI.getLong() == nSrcOID && FI.getLong() == 0)
                    return new AppOID(AI.getLong());
                oRS.moveNext();
            }

            return null;
        }

        /**
         * Adds a new access record for the selected entity and folder.
         * 
         * @return	the new entity.
         */
        private IAppEntity addRecord()
        {
            return this.addRecord(this.getSelectedEntityID(),this.getSelectedFolderID());
        }
        
        /**
         * Adds a new access record for the provided entity AND folder.
         * 
         * @return	the new entity.
         */
        private IAppEntity addRecord(AppOID pEntityID, AppOID pFolderID)
        {
            if (this.oEntitySet != null)
            {
                IAppEntity oEntity = this.oEntitySet.addNew(this.getSelection());
                oEntity.setValue(2243L,pEntityID,false);
                oEntity.setValue(281481166520321L,pFolderID,false);
                oEntity.transferChanges();
                return oEntity;
            }
            
            return null;
        }

        /**
         * Stores the changed check state of a node in its access record.
         * 
         * @param	pEvent	the check event.
         */
        protected void afterCheck(CheckStateChangedEvent pEvent)
        {
            try
            {
                ItemTreeViewElement pNode = (ItemTreeViewElement)pEvent.getElement();
                // If the control is readonly, undo this action..
                if (this.getReadOnly())
                {
                    ((CheckboxTreeViewer) this.treeviewer).setChecked(pNode, !pEvent.getChecked());
                    return;
                }
                
                if (pNode == null)
                    return;
                boolean bCheck = pEvent.getChecked();
                
                boolean bRoot = pNode.getParent() == null;
                
                if (bRoot) 
                {
                    ((CheckboxTreeViewer) this.treeviewer).setChecked(pNode, false);
                    return;
                }
                               
                // Checks whether the parent node the node with the 'same type' is checked.
                // When this parent node is checked, then this cannot be checked.
                TreeViewModelElement oParent = this.getParentWithSameType(pNode);
                if (oParent != null)
                {
                    if (((CheckboxTreeViewer) this.treeviewer).getChecked(oParent))
                    {
                        ((CheckboxTreeViewer) this.treeviewer).setChecked(pNode, !pEvent.getChecked());
                        return;
                    }
                }
                
                // Entity record exists?
                IAppEntity oEntity = this.getRecord(pNode);
                if (oEntity == null)
                    oEntity = this.addRecord(this.getEntityID(pNode),this.getFolderID(pNode));
                
                // A simple node was clicked
                switch (this.getType(pNode))
                {
                    case lView:
                        oEntity.setValue(2244L,Boolean.valueOf(bCheck));
                        // No automatic other checks or uncheck...
                        break;
                    case lInsert:
                        oEntity.setValue(2246L,Boolean.valueOf(bCheck));
                        if (!bCheck)
                        {
                            oEntity.setValue(281481166520330L,Boolean.valueOf(bCheck));
                        }
                        break;
                    case lModify:
                        oEntity.setValue(2245L,Boolean.valueOf(bCheck));
                        if (!bCheck)
                        {
                            oEntity.setValue(281481166520340L,Boolean.valueOf(bCheck));
                        }
                        break;
                    case lDelete:
                        if (!bCheck)
                        {
                            oEntity.setValue(281481166520347L,Boolean.valueOf(bCheck));
                        }
                        oEntity.setValue(2247L,Boolean.valueOf(bCheck));
                        break;
                    case lTemplate:
                        oEntity.setValue(281478735659009L,Boolean.valueOf(bCheck));
                        break;

                    // An entity or folder node is clicked
                    default:
                        oEntity.setValue(2244L,Boolean.valueOf(bCheck));
                        oEntity.setValue(2246L,Boolean.valueOf(bCheck));
                        oEntity.setValue(2245L,Boolean.valueOf(bCheck));
                        oEntity.setValue(2247L,Boolean.valueOf(bCheck));
                        oEntity.setValue(281481166520323L,Boolean.valueOf(bCheck));
                        oEntity.setValue(281481166520330L,Boolean.valueOf(bCheck));
                        oEntity.setValue(281481166520340L,Boolean.valueOf(bCheck));
                        oEntity.setValue(281481166520347L,Boolean.valueOf(bCheck));
                        break;
                }
                oEntity.transferChanges();
                
                this.checkForEmptyRecord(this.oEntitySet, oEntity, pNode);
                
                // The first time the whole tree is refreshed
                if (firstTime)
                    this.setEntitySet(this.oEntitySet);
                else
                {
                    // Back to the new recordset
                    this.afterCheckImpl(oEntity.getSubOID(2243L),
                            this.getSubParentNode(pNode));
                }
            }
            catch (Throwable t)
            {
                AppMessageBox.showError(t);
            }
        }
        
        /**
         * Refreshes the access data and the check boxes below the passed
         * parent node element only.
         * 
         */
        private void afterCheckImpl(AppOID pEntityID, TreeViewModelElement pParent)
        {
            if (this.oEntitySet != null)
            {
                AppRecordset oRS = this.oEntitySet.getRecordset();
                this.clearData(pParent);
                
                if (oRS.getRecordCount() > 0)
                {
                    oRS.moveFirst();
                    
                    // Place all record attributes in AppFields
                    AppField fldAccess = oRS.getField(0);
                    AppField fldEntity = oRS.getField(1);
                    AppField fldFolder = oRS.getField(2);
                    AppField fldView = oRS.getField(3);
                    AppField fldInsert = oRS.getField(4);
                    AppField fldModify = oRS.getField(5);
                    AppField fldDelete = oRS.getField(6);
                    AppField fldTemplate = oRS.getField(7);
                    AppField fldUserModify = oRS.getField(8);
                    AppField fldWGModify = oRS.getField(9);
                    AppField fldUserView = oRS.getField(10);
                    AppField fldWGView = oRS.getField(11);
                    AppField fldHistDel  = oRS.getField(12);
                    AppField fldHistUserDel  = oRS.getField(13);
                    AppField fldHistWGDel  = oRS.getField(14);
                    AppField fldHistUpd  = oRS.getField(15);
                    AppField fldHistUserUpd  = oRS.getField(16);
                    AppField fldHistWGUpd  = oRS.getField(17);
                    AppField fldHistIns = oRS.getField(18);
                    AppField fldHistView  = oRS.getField(19);
                    AppField fldFrom  = oRS.getField(20);
                    AppField fldTo  = oRS.getField(21);
                    
                    // For each record
                    for (int i = 0; i < oRS.getRecordCount(); i++)
                    {
                        // Convert to AppOID's
                        AppOID oEntityID = new AppOID(fldEntity.getLong());
                        AppOID oFolderID = fldFolder.getLong() > 0? new AppOID(fldFolder.getLong()): null;
                        
                        TreeViewModelElement oNode = this.getNode(new NodeID(oEntityID,
                                oFolderID,
                                            -1));

                        if (oNode != null && this.getSubParentNode(oNode) == pParent)
                        {
                            // Remember access record
                            AppItemFolderAccess oIFA = new AppItemFolderAccess(new AppOID(fldAccess.getLong()));
                            oIFA.entityID = oEntityID;
                            oIFA.folderID = oFolderID;
                            
                            // Place the values in the access record
                            oIFA.setDeleteAllowed(fldDelete.getBoolean());
                            oIFA.setInsertAllowed(fldInsert.getBoolean());
                            oIFA.setModifyAllowed(fldModify.getBoolean());
                            oIFA.setModifyTemplateAllowed(fldTemplate.getBoolean());
                            oIFA.setModifyWhenAssignedToUser(fldUserModify.getBoolean());
                            oIFA.setModifyWhenAssignedToWG(fldWGModify.getBoolean());
                            oIFA.setViewAllowed(fldView.getBoolean());
                            oIFA.setViewWhenAssignedToUser(fldUserView.getBoolean());
                            oIFA.setViewWhenAssignedToWG(fldWGView.getBoolean());

                            oIFA.setHistoryLineDeleteAllowed(fldHistDel.getBoolean());
                            oIFA.setHistoryDeleteWhenCreatedByUser(fldHistUserDel.getBoolean());
                            oIFA.setHistoryDeleteWhenCreatedByWG(fldHistWGDel.getBoolean());
                            oIFA.setHistoryLineModifyAllowed(fldHistUpd.getBoolean());
                            oIFA.setHistoryModifyWhenCreatedByUser(fldHistUserUpd.getBoolean());
                            oIFA.setHistoryModifyWhenCreatedByWG(fldHistWGUpd.getBoolean());
                            oIFA.setHistoryLineInsertAllowed(fldHistIns.getBoolean());
                            oIFA.setHistoryLineViewAllowed(fldHistView.getBoolean());
                            
                            oIFA.setStatusFrom(fldFrom.getLong() > 0? new AppOID(fldFrom.getLong()): null);
                            oIFA.setStatusTo(fldTo.getLong() > 0? new AppOID(fldTo.getLong()): null);
                            
                            // Set the access record in the node data
                            oNode.setData(oIFA);
                        }
                        // Navigate to the next record
                        oRS.moveNext();
                    }
                }
                
                // Check the boxes
                this.setCheckedToChildren(pParent, null, true);
            }
        }
        
        /**
         * Check for deleting 'empty' records.
         * 
         */
        private void checkForEmptyRecord(IAppEntitySet pEntitySet, IAppEntity pEntity, TreeViewModelElement pNode)
        {
            if (
                (
                    !pEntity.getValueAsBoolean(2247L) &&
                    !pEntity.getValueAsBoolean(281481166520347L)&&
                    !pEntity.getValueAsBoolean(281481166520382L)&&
                    !pEntity.getValueAsBoolean(281481166520389L)&&
                    !pEntity.getValueAsBoolean(281481166520340L)&&
                    !pEntity.getValueAsBoolean(281481166520396L)&&
                    !pEntity.getValueAsBoolean(281481166520403L)&&
                    !pEntity.getValueAsBoolean(281481166520330L)&&
                    !pEntity.getValueAsBoolean(281481166520323L)&&
                    !pEntity.getValueAsBoolean(2245L)&&
                    !pEntity.getValueAsBoolean(281481166520368L)&&
                    !pEntity.getValueAsBoolean(281481166520375L)&&
                    !pEntity.getValueAsBoolean(281478735659009L)&&
                    !pEntity.getValueAsBoolean(2246L)&&
                    !pEntity.getValueAsBoolean(2244L)&&
                    !pEntity.getValueAsBoolean(281481166520354L)&&
                    !pEntity.getValueAsBoolean(281481166520361L)&&
                    pEntity.getSubOID(281484113871527L) == null&&
                    pEntity.getSubOID(281484113871530L) == null
                )
              )
            {
               // Remember NodeID for later usage...
                AppOID entId = this.getEntityID(pNode);
                
                // Get the target folderid.
                AppOID folderId = this.getFolderID(pNode);
                
                // Delete the 'empty' record in the set.
                if (folderId != null)
                {
                    pEntitySet.delete(pEntity.getID());
                    // Also change the data in the node. It is now like there was no record...
                    ((AppItemFolderAccess)this.getNode(new NodeID(entId,folderId,-1)).getData()).setID(new AppOID(0L));
                }
            }
        }
        
        /**
         * {@inheritDoc}
         */
        public void setEntitySet(IAppEntitySet pEntity)
        {
            try
            {
                this.oEntitySet = pEntity;
                // Build the nodes of the tree
                this.buildTree();
                // If there is an entityset, set access settings to nodes in the tree...
                if (this.oEntitySet != null)
                {
                    AppRecordset oRS = this.oEntitySet.getRecordset();
                    // Before fill again with data, first clear the current data.
                    this.clearData();
                    
                    if (oRS.getRecordCount() > 0)
                    {
                        oRS.moveFirst();
                        
                        // Place all record attributes in AppFields
                        AppField fldAccess = oRS.getField(0);
                        AppField fldEntity = oRS.getField(1);
                        AppField fldFolder = oRS.getField(2);
                        AppField fldView = oRS.getField(3);
                        AppField fldInsert = oRS.getField(4);
                        AppField fldModify = oRS.getField(5);
                        AppField fldDelete = oRS.getField(6);
                        AppField fldTemplate = oRS.getField(7);
                        AppField fldUserModify = oRS.getField(8);
                        AppField fldWGModify = oRS.getField(9);
                        AppField fldUserView = oRS.getField(10);
                        AppField fldWGView = oRS.getField(11);
                        AppField fldHistDel  = oRS.getField(12);
                        AppField fldHistUserDel  = oRS.getField(13);
                        AppField fldHistWGDel  = oRS.getField(14);
                        AppField fldHistUpd  = oRS.getField(15);
                        AppField fldHistUserUpd  = oRS.getField(16);
                        AppField fldHistWGUpd  = oRS.getField(17);
                        AppField fldHistIns = oRS.getField(18);
                        AppField fldHistView  = oRS.getField(19);
                        AppField fldFrom  = oRS.getField(20);
                        AppField fldTo  = oRS.getField(21);
                        
                        // For each record
                        for (int i = 0; i < oRS.getRecordCount(); i++)
                        {
                            // Convert to AppOID's
                            AppOID oEntityID = new AppOID(fldEntity.getLong());
                            AppOID oFolderID = fldFolder.getLong() > 0? new AppOID(fldFolder.getLong()): null;
                            
                            TreeViewModelElement oNode = this.getNode(new NodeID(oEntityID,oFolderID,-1));
                            if (oNode != null)
                            {
                                // Remember access record
                                AppItemFolderAccess oIFA = new AppItemFolderAccess(new AppOID(fldAccess.getLong()));
                                oIFA.entityID = oEntityID;
                                oIFA.folderID = oFolderID;
                                
                                // Place the values in the access record
                                oIFA.setDeleteAllowed(fldDelete.getBoolean());
                                oIFA.setInsertAllowed(fldInsert.getBoolean());
                                oIFA.setModifyAllowed(fldModify.getBoolean());
                                oIFA.setModifyTemplateAllowed(fldTemplate.getBoolean());
                                oIFA.setModifyWhenAssignedToUser(fldUserModify.getBoolean());
                                oIFA.setModifyWhenAssignedToWG(fldWGModify.getBoolean());
                                oIFA.setViewAllowed(fldView.getBoolean());
                                oIFA.setViewWhenAssignedToUser(fldUserView.getBoolean());
                                oIFA.setViewWhenAssignedToWG(fldWGView.getBoolean());
    
                                oIFA.setHistoryLineDeleteAllowed(fldHistDel.getBoolean());
                                oIFA.setHistoryDeleteWhenCreatedByUser(fldHistUserDel.getBoolean());
                                oIFA.setHistoryDeleteWhenCreatedByWG(fldHistWGDel.getBoolean());
                                oIFA.setHistoryLineModifyAllowed(fldHistUpd.getBoolean());
                                oIFA.setHistoryModifyWhenCreatedByUser(fldHistUserUpd.getBoolean());
                                oIFA.setHistoryModifyWhenCreatedByWG(fldHistWGUpd.getBoolean());
                                oIFA.setHistoryLineInsertAllowed(fldHistIns.getBoolean());
                                oIFA.setHistoryLineViewAllowed(fldHistView.getBoolean());
                                
                                oIFA.setStatusFrom(fldFrom.getLong() > 0? new AppOID(fldFrom.getLong()): null);
                                oIFA.setStatusTo(fldTo.getLong() > 0? new AppOID(fldTo.getLong()): null);
                                
                                // Set the access record in the node data
                                oNode.setData(oIFA);
                            
                                // Fill the TEXT icons
                                this.fillItemNode(oNode);
                            }
                            // Navigate to the next record
                            oRS.moveNext();
                        }
                    }
                                    
                    TreeViewModel oRoot = this.buildModel(this.htNodesRelations);
                    this.treeviewer.setInput(oRoot);
                    
                    // Set all checkboxes
                    TreeViewModelElement oNode = this.getNode(new NodeID(new AppOID(0L),new AppOID(0L),0));
                    List vChecked = null;
                    if (this.firstTime)
                        vChecked = new ArrayList();
                    this.setCheckedToChildren(oNode, vChecked);
                    if (this.firstTime && vChecked != null && vChecked.size() > 0)
                    {
                        ((CheckboxTreeViewer)this.treeviewer).setCheckedElements(vChecked.toArray(new Object[vChecked.size()]));
                    }

                    // Select the first node
                    if (this.firstTime)
                    {
                        this.treeviewer.expandToLevel(2);
                        this.treeviewer.getTree().setSelection(this.treeviewer.getTree().getItem(0));
                        this.firstTime = false;
                    }
                }
            }
            catch (Throwable t)
            {
                AppMessageBox.showError(t);
            }
        }
        
        /**
         * Unchecks all nodes and clears the access data of all nodes.
         */
        private void clearData()
        {
            // Pass through all info...
            ((CheckboxTreeViewer)this.treeviewer).setAllChecked(false);
            
            Object[] oSet = this.htNodesRelations.entrySet().toArray();
            for (int i=0;i<oSet.length;i++)
            {
                TreeViewModelElement oElm = (TreeViewModelElement)((List)((Map.Entry)oSet[i]).getValue()).get(0);
                
                if (oElm.getData() instanceof AppItemFolderAccess)
                {
                    // When emtity or folder level, clear data...
                    AppItemFolderAccess oAcess = (AppItemFolderAccess)oElm.getData();
                    if (oAcess != null)
                        oAcess.clear();
                }
            }
        }
        
        /**
         * Recursively clear all data from the elements below this element.
         * 
         * @param element the element to start with.
         */
        private void clearData(TreeViewModelElement element)
        {
            AppItemFolderAccess oAcess = (AppItemFolderAccess)element.getData();
            if (oAcess != null)
                oAcess.clear();
            ((CheckboxTreeViewer)this.treeviewer).setChecked(element,false);
            
            // Get its child nodes
            TreeViewModelElement[] children = (element).getChildren();
            for (int i = 0; i < children.length; i++)
            {
                this.clearData(children[i]);
            }
        }

        
        /**
         * Recursively sets which checkboxes are checked and what the
         * labels for the record functions are. For example if the readonly
         * record is permitted for an entity, then the readonly checkbox is
         * checked and the text is showed.
         * 
         * @param	pElement	the current element.
         */
        private void setCheckedToChildren(TreeViewModelElement pElement, List pChecked, boolean pCheckParent)
        {
            if (pCheckParent)
            {
                // Also handle the element itself
                if (pElement.getParent() != null)
                {
                    AppItemFolderAccess oParentFolderItemAccess = (AppItemFolderAccess)pElement.getParent().getData();
                    TreeViewModelElement oParentElement = pElement;
                    
                    // Folder - Check
                    // If the parent data is the access record
                    if (oParentFolderItemAccess != null && sIconFolder.equals(oParentElement.getSIconName()))
                    {
                        // Merge the permissions into the folder ACCESS record
                        // in order to display the correct check boxes for this node
                        ((AppItemFolderAccess)oParentElement.getData()).merge(
                                AppUIManager.getSession(), oParentFolderItemAccess);
            
                        // Update checkboxes and labels
                        if (!sIconEmpty.equals(oParentElement.getSIconName()))
                            this.fillItemNode(oParentElement);
                        this.updateItemCheckStatus(oParentElement,pChecked);
                    }
                    // Root - Check - Entity
                    // Only update the checkboxes
                    else if (!sIconEmpty.equals(oParentElement.getSIconName()))
                    {
                        if (oParentElement.getData() != null)
                        {
                            this.fillItemNode(oParentElement);
                            this.updateItemCheckStatus(oParentElement,pChecked);
                        }
                    }
                    
                    // Handle the parent...
                    this.setCheckedToChildren(oParentElement,pChecked);
                }
            }
            
            // Get the access record from current element
            AppItemFolderAccess oParentFolderItemAccess = (AppItemFolderAccess)pElement.getData();
            
            // Get its child nodes
            TreeViewModelElement[] children = (pElement).getChildren();

            // For each child, check the checkbox and get on with the world.
            for (int i = 0; i < children.length; i++)
            {
                TreeViewModelElement oChildElement = children[i];
                // Folder - Check
                // If the parent data is the access record
                if (oParentFolderItemAccess != null && sIconFolder.equals(oChildElement.getSIconName()))
                {
                    // Merge the permissions into the folder ACCESS record
                    // in order to display the correct check boxes for this node
                    ((AppItemFolderAccess)oChildElement.getData()).merge(
                            AppUIManager.getSession(), oParentFolderItemAccess);
        
                    // Update checkboxes and labels
                    if (!sIconEmpty.equals(oChildElement.getSIconName()))
                        this.fillItemNode(oChildElement);
                    this.updateItemCheckStatus(oChildElement,pChecked);
                }
                // Root - Check - Entity
                // Only update the checkboxes
                else if (!sIconEmpty.equals(oChildElement.getSIconName()))
                {
                    if (oChildElement.getData() != null)
                    {
                        this.fillItemNode(oChildElement);
                        this.updateItemCheckStatus(oChildElement,pChecked);
                    }
                }
                this.setCheckedToChildren(oChildElement, pChecked);
            }
        }

        /**
         * Recursively sets which checkboxes are checked and what the
         * labels for the record functions are. For example if the readonly
         * record is permitted for an entity, then the readonly checkbox is
         * checked and the text is showed.
         * 
         * @param	pElement	the current element.
         */
        private void setCheckedToChildren(TreeViewModelElement pElement, List pChecked)
        {
            setCheckedToChildren(pElement, pChecked,false);
        }

        /**
         * Updates the status of the checkboxes in the list.
         * 
         * @param	pElement	the node that is checked.
         */
        private void updateItemCheckStatus(TreeViewModelElement pElement, List pChecked)
        {
            AppItemFolderAccess oAccess = (AppItemFolderAccess)pElement.getData();
            AppOID oEntityID = oAccess.entityID;
            AppOID oFolderID = oAccess.folderID;

            TreeViewModelElement node = this.getNode(new NodeID(oEntityID,oFolderID,lView));
            boolean bView = oAccess.viewAllowed()||
                            oAccess.viewWhenAssignedToUser()||
                            oAccess.viewWhenAssignedToWG();
            if (this.firstTime && pChecked != null)
            {
                if (bView)
                    pChecked.add(node);
            }
            else
                ((CheckboxTreeViewer) this.treeviewer).setChecked(node, bView);
            

            node = this.getNode(new NodeID(oEntityID,oFolderID,lModify));
            boolean bModify = oAccess.modifyAllowed()||
                oAccess.modifyWhenAssignedToUser()||
                oAccess.modifyWhenAssignedToWG();
            if (this.firstTime && pChecked != null)
            {
                if (bModify)
                    pChecked.add(node);
            }
            else
                ((CheckboxTreeViewer) this.treeviewer).setChecked(node, bModify);
            
            
            node = this.getNode(new NodeID(oEntityID,oFolderID,lTemplate));
            if (node != null)
            {
                boolean bChecked = oAccess.modifyTemplateAllowed();
                if (this.firstTime && pChecked != null)
                {
                    if (bChecked)
                        pChecked.add(node);
                }
                else
                    ((CheckboxTreeViewer) this.treeviewer).setChecked(node, bChecked);
            }
            
            
            node = this.getNode(new NodeID(oEntityID,oFolderID,lInsert)); 
            boolean bInsert = oAccess.insertAllowed();
            if (this.firstTime && pChecked != null)
            {
                if (bInsert)
                    pChecked.add(node);
            }
            else
                ((CheckboxTreeViewer) this.treeviewer).setChecked(node, bInsert);
            
            
            node = this.getNode(new NodeID(oEntityID,oFolderID,lDelete));
            boolean bDelete = oAccess.deleteAllowed();
            if (this.firstTime && pChecked != null)
            {
                if (bDelete)
                    pChecked.add(node);
            }
            else
                ((CheckboxTreeViewer) this.treeviewer).setChecked(node, bDelete);
            
            
            if (bView && bModify && bInsert && bDelete)
            {
                if (this.firstTime && pChecked != null)
                    pChecked.add(pElement);
                else
                    ((CheckboxTreeViewer) this.treeviewer).setChecked(pElement, true);
            }
        }
        
        /**
         * Updates the status of the labels as readonly, empty...
         * 
         * @param	pElement	the node that is checked.
         */
        private void fillItemNode(TreeViewModelElement pElement)
        {
            AppItemFolderAccess oAccess = (AppItemFolderAccess)pElement.getData();
            AppOID oEntityID = oAccess.entityID;
            AppOID oFolderID = oAccess.folderID;
            
            TreeViewModelElement node = this.getNode(new NodeID(oEntityID,oFolderID,lView));
            if (oAccess.viewAllowed())
                node.setShowText(AppUIManager.getCaptionText(2244L, false));
            else if (oAccess.viewWhenAssignedToWG())
                node.setShowText(AppUIManager.getCaptionText(2244L, false) +": "+
                        AppUIManager.getLabelText(281481166520362L));
            else if (oAccess.viewWhenAssignedToUser())
                node.setShowText(AppUIManager.getCaptionText(2244L, false)+": "+
                        AppUIManager.getLabelText(281481166520355L));
                
            node = this.getNode(new NodeID(oEntityID,oFolderID,lModify));
            if (oAccess.modifyAllowed())
                node.setShowText(AppUIManager.getCaptionText(2245L, false));
            else if (oAccess.modifyWhenAssignedToWG())
                node.setShowText(AppUIManager.getCaptionText(2245L, false)+": "+
                        AppUIManager.getLabelText(281481166520376L));
            else if (oAccess.modifyWhenAssignedToUser())
                node.setShowText(AppUIManager.getCaptionText(2245L, false)+": "+
                        AppUIManager.getLabelText(281481166520369L));
            
        }
        
        /**
         * Retrieves the first parent (first node below the top level)
         * 
         */
        private static TreeViewModelElement getSubParentNode(TreeViewModelElement pElement)
        {
            TreeViewModelElement oSub = pElement;
            TreeViewModelElement oParent = pElement.getParent();
            while (oParent != null)
            {
                if (oParent.getParent() == null)
                    return oSub;
                oSub = oParent;
                oParent = oParent.getParent();
            }
            return pElement;
        }
        
        /**
         * Retrieves the node one level up which has the same type as this
         * node, or the parent for a non empty node.
         * 
         */
        private static TreeViewModelElement getParentWithSameType(TreeViewModelElement pElement)
        {
            // When a folder node, cannot have a parent with same view, modify, delete buttons
            if (!pElement.getSIconName().equals(sIconEmpty))
                return  pElement.getParent();

            // When a empty node (button) is clicked...
            // For one level up pass trough all nodes of the same type.
            long nType = getType(pElement);
            if (pElement.getParent() != null && pElement.getParent().getParent()!= null)
            {
                // Parent folder
                TreeViewModelElement oElm = pElement.getParent().getParent();
                // Get all child nodes of the parent...
                TreeViewModelElement[] children = oElm.getChildren();

                // For each of this child nodes...
                for (int i = 0; i < children.length; i++)
                {
                    // Same type?
                    if (getType(children[i]) == nType)
                        return children[i];
                }
            }
            // No parent found
            return null;
        }

        /**
         * Gets the ID of the selected node.
         * 
         * @return	the ID of the record behind this node.
         */
        public final AppOID getSelectedID()
        {
            AppOID oID = null;
            TreeViewModelElement oElmItem = (TreeViewModelElement) 
            ((StructuredSelection)this.treeviewer.getSelection()).getFirstElement();
            if (oElmItem.getData() != null && oElmItem.getData() instanceof AppItemFolderAccess)
                oID = ((AppItemFolderAccess)oElmItem.getData()).getID();
            else if (oElmItem.getParent() != null && oElmItem.getParent().getData() instanceof AppItemFolderAccess)
                oID = ((AppItemFolderAccess)oElmItem.getParent().getData()).getID();
            
            // An id of 0 means there is no record
            if (oID != null && oID.longValue() == 0)
                    oID = null;
            
            return oID;
        }
        /**
         * Gets the (first) selected entity within the tree.
         * 
         * @return	the entity of child node (or this node).
         */
        private TreeViewModelElement getSelectedNode()
        {
            TreeViewModelElement oElmItem = (TreeViewModelElement) 
            ((StructuredSelection)this.treeviewer.getSelection()).getFirstElement();
           return oElmItem;
        }
        /**
         * Gets the ID of the selected entity within the tree.
         * 
         * @return	the ID of the entity of child node (or this node).
         */
        private final AppOID getSelectedEntityID()
        {
            return getEntityID(this.getSelectedNode());
        }
        /**
         * Retrieves the nodeid from pNode and gets the entitid
         * 
         * @param pNode the node.
         * @return the entity id or null when there is no node.
         */
        private final static AppOID getEntityID(TreeViewModelElement pNode)
        {
            if (pNode != null)
                return ((NodeID)pNode.getKey()).getEntityID();
            return null;
        }
        /**
         * Gets the ID of the selected folder within the tree.
         * 
         * @return	the ID of the folder of child node (or this node).
         */
        private final AppOID getSelectedFolderID()
        {
            return getFolderID(this.getSelectedNode());
        }
        
        /**
         * Retrieves the nodeid from pNode and gets the folderid
         * 
         * @param pNode the node.
         * @return the folder id or null when there is no node.
         */
        private final static AppOID getFolderID(TreeViewModelElement pNode)
        {
            if (pNode != null)
                return ((NodeID)pNode.getKey()).getFolderID();
            return null;
        }
        
        /**
         * Gets the access record of the parent of the selected folder.
         * 
         * @return	Access record of parent folder
         */
        private AppItemFolderAccess getParentFolderAccess()
        {
            TreeViewModelElement elm = this.getSelectedNode();
            if (elm != null)
            {
                // Empty node, get parent node
                if (sIconEmpty.equals(elm.getSIconName()))
                    elm = elm.getParent();
                // Only folders
                if (elm != null && sIconFolder.equals(elm.getSIconName()))
                {
                    // Not for root
                    if (elm.getParent() != null)
                        return (AppItemFolderAccess)elm.getParent().getData();
                }
            }
            return null;
        }
        
        /**
         * Gets the node type of the element.
         * 
         * @return	the type, or -1 when unknown.
         */
        private final static int getType(TreeViewModelElement pElment)
        {
            if (pElment != null && pElment.getKey() instanceof NodeID)
                return ((NodeID)pElment.getKey()).getType();
            return -1;
        }
        
        /**
         * Returns if current role is SP role.
         * 
         * @return true when the parent of the entity set is the SP role.
         */
        private boolean isSPRole()
        {
            if (this.getEntitySet() != null && this.getEntitySet().getParent() != null)
            {
                long roleId = this.getEntitySet().getParent().getID().longValue();
                return roleId == 3;
            }
            return false;
        }
        
        /**
         * Returns the selection to open the records of AppItemFolderAccess.
         * 
         * @return the selection.
         */
        public static AppAttributeSelection getSelection()
        {
            AppAttributeSelection oSelection = new AppAttributeSelection();
            oSelection.putValue(21L);
            oSelection.putValue(2243L);
            oSelection.putValue(281481166520321L);
            oSelection.putValue(2244L);
            oSelection.putValue(2246L);
            oSelection.putValue(2245L);
            oSelection.putValue(2247L);
            oSelection.putValue(281478735659009L);
            oSelection.putValue(281481166520368L);
            oSelection.putValue(281481166520375L);
            oSelection.putValue(281481166520354L);
            oSelection.putValue(281481166520361L);
            oSelection.putValue(281481166520347L);
            oSelection.putValue(281481166520382L);
            oSelection.putValue(281481166520389L);
            oSelection.putValue(281481166520340L);
            oSelection.putValue(281481166520396L);
            oSelection.putValue(281481166520403L);
            oSelection.putValue(281481166520330L);
            oSelection.putValue(281481166520323L);
            oSelection.putValue(281484113871527L);
            oSelection.putValue(281484113871530L);
            oSelection.putValue(29L);
            return oSelection;
        }
        
        /**
         * Retrieves the entity from the node the user has clicked on and
         * invokes <b>beginEdit</b> on it.
         * 
         * @param node the node the user has clicked on.
         * @return the current entity or null. 
         */
        private IAppEntity getRecord(TreeViewModelElement node)
        {
            AppOID oOID = null;
            
            // The node is an Entity Element
            if (node.getData() instanceof AppItemFolderAccess)
            {
                oOID = ((AppItemFolderAccess)node.getData()).getID();
            }
            
            // The node is a sub element, so search on the parent data
            else if (node.getParent() != null && node.getParent().getData() instanceof AppItemFolderAccess)
            {
                oOID = ((AppItemFolderAccess)node.getParent().getData()).getID();
            }
            
            // An id of 0 means there is no record
            if (oOID != null && oOID.longValue() == 0)
                    oOID = null;
            
            if (oOID != null && oEntitySet.containsOID(oOID))
            {
                IAppEntity oEntity = oEntitySet.open(oOID, getSelection());
                oEntity.beginEdit();
                return oEntity;
            }
            return null;
        }
        
        private static class ItemTreeViewElement extends TreeViewModelElement
        {
            public ItemTreeViewElement(NodeID pID)
            {
                super(pID == null ? new NodeID(new AppOID(0L),new AppOID(0L),0) : pID);
                this.setExpandOnDoubleClick(true);
            }
        }   
        
        private static class NodeID
        {
            private AppOID entityID;
            private AppOID folderID;
            private int nodeType;

            public NodeID(AppOID pEntityID, AppOID pFolderID, int pNodeType)
            {
                this.entityID = pEntityID;
                this.folderID = pFolderID;
                this.nodeType = pNodeType;
            }

            public AppOID getEntityID()
            {
                return this.entityID;
            }

            public AppOID getFolderID()
            {
                return this.folderID;
            }

            public int getType()
            {
                return nodeType;
            }

            public boolean equals(Object pObj)
            {
                if (pObj instanceof NodeID)
                {
                    NodeID OID = (NodeID)pObj;
                    return AppUtilities.equals(this.entityID, OID.entityID)
                            && AppUtilities.equals(this.folderID, OID.folderID)
                            && this.nodeType == OID.nodeType;
                }
                return false;
            }
    
            public int hashCode()
            {
                // Create a unique hashcode
                return ("" + 
                        this.nodeType + 
                        "." +
                        (entityID == null? "0": ""+entityID.longValue()) +
                        "." +
                        (folderID == null? "0": ""+folderID.longValue()) 
                ).hashCode();
            }
        }
    }
}
