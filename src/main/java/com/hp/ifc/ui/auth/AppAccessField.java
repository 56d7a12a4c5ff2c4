/*
 * An abstract list field that shows the entries of an access entity set and lets the user add, add
 * from a pick list, modify, delete and mark one entry as default. onFormat loads rows from the
 * set's recordset into the shared model list, while fillNotSelectedItems (subclass) fills
 * vNotSelectedItems with items that can still be added. Each row's sub-items hold three display
 * columns, then the item OID, the entry OID and a "DEFAULT" marker. Adding a row removes its item
 * from vNotSelectedItems, and deleting a row returns it. enableButtons recomputes every button's
 * state after each such change.
 */
package com.hp.ifc.ui.auth;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppAbstractEntityRefField;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.list.ListViewer;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/** Field displays the access roles from an access relation */

abstract class AppAccessField extends AppAbstractEntityRefField {
  /**
   * Cleared by a subclass or caller to disable all editing buttons; every state computed in
   * enableButtons requires it.
   */
  protected boolean bEnabled=true;
  protected AppListView oField;
  protected IAppEntitySet oEntitySet;
  /**
   * Items that are not yet rows and are offered by "Add existing"; addItem removes from it and
   * deleteRow adds back, so it mirrors the model.
   */
  protected final Vector<AppOID> vNotSelectedItems=new Vector<>();
  protected AppOID iEntityID;
  protected Button bNew,bAddExisting,bModify,bDelete,bSetAsDefault;
  /**
   * Attribute ids set by subclasses; a value of 0 for the default, folder or category attribute
   * turns off the matching column, recordset field and the set-as-default button.
   */
  protected long lObjectIDAttribute,
                 lItemAttribute,
                 lRoleAttribute,
                 lItemAccessAttribute,
                 lDefaultAttribute = 0L,
                 lFolderAttribute = 0L,
                 lCategoryAttribute = 0L;
  /**
   * Rows shown in the list; each change is pushed to the viewer by calling setModel again with
   * this same list.
   */
  protected final List<AppListView.ListItem> model=new ArrayList<>();

  /**
   * Constructor of the field.
   * @param oSession Current user session.
   * @param parent Parent composite.
   * @param iType SWT type mask.
   */
  public AppAccessField(AppSession oSession,Composite parent,int iType) {
    super(oSession,parent,iType);
    // oField is only assigned in createField, so the menu is attached only if the table was built
    // while the superclass constructor ran.
    if (oField!=null)
      oField.getDelegate().getTable().setMenu(getMenu());
  }

  protected void initialize() {
    // Set before super.initialize() so the superclass already sees the non-lazy menu setting while
    // it initializes.
    lazyMenu=false;
    super.initialize();
  }

  /**
   * This method creates and layouts the field.
   * @param parent Parent composite.
   * @return Created Composite of the field.
   */
  protected Control createField(Composite parent) {
    // *** create field container ***
    Composite container=new Composite(parent,SWT.NULL);
    // The container uses a FormLayout: toolbar at top right, table between toolbar and button
    // panel, button panel along the bottom.
    fieldContainer=container;
    FormLayout fl=new FormLayout();
    fl.marginRight=3;
    fl.marginTop=3;
    container.setLayout(fl);
    // *** create field ***
    oField=new AppListView(container);
    oField.addMouseListener(new MouseAdapter() {
      public void mouseDown(MouseEvent e) { afterSelect(e); }});
    // Double-click editing is wired only for system administrators, matching the admin check on
    // the Modify button in enableButtons.
    if (AppUIManager.getSession().getRoleInfo().isSystemAdministrator())
      oField.addMouseListener(new MouseAdapter() {
        public void mouseDoubleClick(MouseEvent e) { modifyRow(e); }});
    oField.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) { keyDown(e); }});

    addColumns();

    oField.getDelegate().setType(ListViewer.Type.LVS_REPORT);

    Composite toolbar=oField.getDelegate().createToolBar(container);
    // *** create buttons ***
    Composite buttonPanel=new Composite(container,SWT.NULL);
    // Five columns, one per button, so all buttons sit in a single row.
    GridLayout gl=new GridLayout(5,false);
    buttonPanel.setLayout(gl);
    // New button
    bNew=AppUIManager.createAppButton(buttonPanel,1000036L,"...",SWT.PUSH);
    bNew.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) { addRow(e); }});
    bNew.setEnabled(true);
    setWhatsThisHelpID(bNew,281478271074305L);
    // Add existing ...
    bAddExisting=AppUIManager.createAppButton(buttonPanel,985726977L,"...",SWT.PUSH);
    bAddExisting.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) { addExisting(e); }});
    bAddExisting.setEnabled(true);
    setWhatsThisHelpID(bAddExisting,281478271074308L);
    // the modify button
    bModify=AppUIManager.createAppButton(buttonPanel,2245L,"...",SWT.PUSH);
    bModify.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) { modifyRow(e); }});
    bModify.setEnabled(true);
    setWhatsThisHelpID(bModify,281478271074306L);
    // the delete button
    bDelete=AppUIManager.createAppButton(buttonPanel,985726979L,SWT.PUSH);
    bDelete.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) { deleteRow(e); }});
    bDelete.setEnabled(true);
    setWhatsThisHelpID(bDelete,281478271074307L);
    // the set as default button
    bSetAsDefault=AppUIManager.createAppButton(buttonPanel,4461559844L,SWT.PUSH);
    bSetAsDefault.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) { setAsDefault(e); }});
    bSetAsDefault.setEnabled(true);
    setWhatsThisHelpID(bModify,281478271074306L);
    // *** layout controls ***
    FormData formData=new FormData();
    formData.top=new FormAttachment(0,0);
    formData.right=new FormAttachment(100,0);
    toolbar.setLayoutData(formData);

    formData=new FormData();
    formData.left=new FormAttachment(0,0);
    formData.top=new FormAttachment(toolbar,3);
    formData.right=new FormAttachment(100,0);
    formData.bottom=new FormAttachment(buttonPanel,-3);
    oField.getDelegate().getTable().setLayoutData(formData);
    formData=new FormData();
    formData.left=new FormAttachment(0,0);
    formData.right=new FormAttachment(100,0);
    formData.bottom=new FormAttachment(100,0);
    buttonPanel.setLayoutData(formData);

    // Gives the first four buttons one common width, the widest of them; the set-as-default button
    // keeps its natural size.
    int maxSize=SWTUtils.getMaximumWidth(new Control[] { bNew, bAddExisting, bModify, bDelete });
    bNew.setLayoutData(new GridData(maxSize,-1));
    bAddExisting.setLayoutData(new GridData(maxSize,-1));
    bModify.setLayoutData(new GridData(maxSize,-1));
    bDelete.setLayoutData(new GridData(maxSize,-1));
    return container;
  }
  
  public void entityEvent(IAppEntity sender,AppEntityEvent e) {
    super.entityEvent(sender,e);
    switch (e.reason) {
      // Reason 3 reloads the whole list through onFormat after the superclass has handled the
      // event.
      case 3:
        onFormat();
        break;
    }
  }

  public int getPreferedHeight() {
    // Asks for the height of 25 text lines of the list control.
    return SWTUtils.getHeightByLines(oField.getDelegate().getControl(),25);
  }

  /**
   * True only when the set's parent has a non-null ID whose long value is 3; any null along the
   * chain gives false.
   */
  protected boolean isSProle() {
    return oEntitySet!=null
      && oEntitySet.getParent()!=null
      && oEntitySet.getParent().getID()!=null
      && oEntitySet.getParent().getID().longValue()==3L;
  }

  protected void addColumn(String title,int size,IColumn.Alignment alignment) {
    oField.addColumn(title,size,alignment.getValue());
  }

  protected abstract void addColumns();

  protected abstract void addRow(SelectionEvent e);

  /**
   * Creates and commits a new entry for the item, then shows it as a non-default row with empty
   * category and subcategory; a null itemID does nothing.
   */
  protected void addItem(AppOID itemID) {
    if (itemID!=null) {
      IAppEntity entry=oEntitySet.addNew(getAttributeSelection());
      entry.setValue(lItemAttribute,itemID);
      entry.transferChanges();
      addItem(entry.getID(),itemID,false,"","");
    }
  }

  /**
   * Column choice: with a folder attribute, columns are category, subcategory, default caption;
   * otherwise with a type, column 0 is the type and column 1 the default caption. Example: folder
   * on, category "A", subcategory "B", isDefault true gives "A", "B", caption, then itemID,
   * entityID, "DEFAULT".
   */
  protected void addItem(AppOID entityID,AppOID itemID,boolean isDefault,AppEntityInfo oi,String category,String subcategory) {
    String itemName=getName(itemID),
           col0=lFolderAttribute>0?category:getType(itemID)!=null?getType(itemID):lDefaultAttribute>0?isDefault?AppUIManager.getCaptionText(281478447890526L,false):"":"",
           col1=lFolderAttribute>0?subcategory:getType(itemID)!=null?isDefault?AppUIManager.getCaptionText(281478447890526L,false):"":"",
           col2=lDefaultAttribute>0||lFolderAttribute>0?isDefault?AppUIManager.getCaptionText(281478447890526L,false):"":"";
    Image img16=AppUIManager.getImageProvider().getImage(oi,16),
          img32=AppUIManager.getImageProvider().getImage(oi,32);

    AppListView.ListItem item=new AppListView.ListItem(itemName,itemName,img16,img32);

    item.setSubItems(new Object[] {
       col0, col1, col2,
       itemID.toString(),entityID.toString(),isDefault?"DEFAULT":""});
    // After the row is added the item is taken out of the pick list and button states are
    // refreshed, since Add existing depends on the pick list being non-empty.
    model.add(item);
    oField.getDelegate().setModel(model);
    vNotSelectedItems.removeElement(itemID);
    enableButtons();
  }

  protected abstract void addItem(AppOID entityID,AppOID itemID,boolean isDefault,String category,String subcategory);

  protected abstract String getName(AppOID oid);

  protected abstract String getType(AppOID oid);

  protected void addExisting(SelectionEvent e) {
    try {
      AppCursor.openWaitCursor(getShell());
      // create() must run before open(items), because AddDialog fills the checkable list built in
      // createDialogArea.
      AddDialog dialog=new AddDialog(getShell());
      dialog.setText(AppUIManager.getCaptionText(1000116L,false));
      Vector v=new Vector();
      AppOID id;
      // Each pick-list entry shows the subclass's name for the item and carries the AppOID as its
      // value, which is cast back below.
      for (int i=0;i<vNotSelectedItems.size();i++) {
        id=(vNotSelectedItems.elementAt(i));
        v.addElement(new AppComboBoxField.ListItem(getName(id),id));
      }
      AppComboBoxField.ListItem[] items=new AppComboBoxField.ListItem[v.size()];
      v.copyInto(items);
      dialog.create();
      items=dialog.open(items);
      // The dialog returns null on cancel; each checked item becomes a new committed entry through
      // addItem.
      if (items!=null && items.length>0)
        for (int i=0;i<items.length;i++)
          addItem((AppOID)items[i].getValue());
    } catch (Throwable t) {
      // Any failure, including one from a subclass, is shown to the user; the finally block always
      // restores the cursor.
      AppMessageBox.showError(t);
    } finally {
      AppCursor.closeWaitCursor(getShell());
    }
  }

  protected abstract void modifyRow(TypedEvent e);

  protected void setAsDefault(SelectionEvent e) {
    try {
      AppCursor.openWaitCursor(getShell());
      AppListView.ListItem[] items=oField.getSelectedItems();
      // clear the previous default entry
      for (AppListView.ListItem item:model) {
        if (item.getSubItem(5).equals("DEFAULT")) {
          String id=(String) item.getSubItem(4);
          IAppEntity entry=oEntitySet.open(new AppOID(id));
          entry.beginEdit();
          entry.setValue(lDefaultAttribute,new Boolean(false));
          entry.transferChanges();
          AppOID itemID=new AppOID((String) item.getSubItem(3));
          if (lFolderAttribute>0)
            item.setSubItem(2,"");
          else if (getType(itemID)!=null)
            item.setSubItem(1,"");
          else
            item.setSubItem(0,"");
          item.setSubItem(5,"");
        }
      }
      // A new default is set only when exactly one row is selected; with no selection or several,
      // the call just clears the old default.
      if (items!=null && items.length==1) {
        AppListView.ListItem item=items[0];
        String id=(String) item.getSubItem(4);
        IAppEntity entry=oEntitySet.open(new AppOID(id));
        entry.beginEdit();
        entry.setValue(lDefaultAttribute,new Boolean(true));
        entry.transferChanges();
        AppOID itemID=new AppOID((String) item.getSubItem(3));
        if (lFolderAttribute>0)
          item.setSubItem(2,AppUIManager.getCaptionText(281478447890526L,false));
        else if (getType(itemID)!=null)
          item.setSubItem(1,AppUIManager.getCaptionText(281478447890526L,false));
        else
          item.setSubItem(0,AppUIManager.getCaptionText(281478447890526L,false));
        item.setSubItem(5,"DEFAULT");
        // Only this branch refreshes the viewer, so the cleared captions above are redrawn
        // together with the new one.
        oField.getDelegate().refresh();
      }
    } catch (Throwable t) {
      AppMessageBox.showError(t);
    } finally {
      // Runs even after an error so the set-as-default button reflects whether the selected row is
      // now default.
      enableButtons();
      AppCursor.closeWaitCursor(getShell());
    }
  }

  protected void deleteRow(TypedEvent e) {
    // Read-only fields ignore the request, both from the Delete button and from the Delete key.
    if (!getReadonly())
      try {
        AppCursor.openWaitCursor(getShell());
        AppListView.ListItem[] items=oField.getSelectedItems();
        if (items!=null && items.length==1) {
          AppListView.ListItem item=items[0];
          String itemID=(String) item.getSubItem(3),
                 entryID=(String) item.getSubItem(4);
          // Rows without an entry OID are skipped; otherwise the entry is deleted, its item goes
          // back to the pick list and the row is removed.
          if (entryID != null && entryID.length()>0) {
            oEntitySet.delete(new AppOID(entryID));
            vNotSelectedItems.addElement(new AppOID(itemID));
            model.remove(item);
            oField.getDelegate().setModel(model);
            enableButtons();
          }
        }
     } catch (Throwable t) {
       AppMessageBox.showError(t);
     } finally {
       AppCursor.closeWaitCursor(getShell());
     }
  }

  private void keyDown(KeyEvent event) {
    // The Delete key goes through the same checks as the Delete button.
    if (event.keyCode==SWT.DEL)
      deleteRow(event);
  }

  public void activateList() {
  }

  protected abstract void fillNotSelectedItems();

  /**
   * Does nothing until an entity is attached; the access set is read from the grandparent of the
   * entity's parent set using lItemAccessAttribute.
   */
  protected void onFormat() {
    if (getEntity()!=null) {
      IAppEntity entity=getEntity();
      iEntityID=entity.getSubOID(2243L);
      oEntitySet=(IAppEntitySet) ((IAppEntitySet)entity.getParent()).getParent().getValue(lItemAccessAttribute);
      // Filled before rows are added so that each addItem call can remove its item from the pick
      // list.
      fillNotSelectedItems();
      
      if (oEntitySet!=null) {
        model.clear();
        oField.getDelegate().setModel(model);
        // show items from roles
        AppRecordset recordSet=oEntitySet.getRecordset();
        AppField[] fields=recordSet.getFields();
        // Fields are taken by position: 0 and 1 always, 3 only when a default attribute exists, 4
        // and 5 only with folder and category attributes, so the recordset's column order must
        // match these indexes.
        final AppField itemFld=fields[0],roleFld=fields[1],calcFld=lDefaultAttribute>0?fields[3]:null,
                       folderFld=lFolderAttribute>0?fields[4]:null,categoryFld=lCategoryAttribute>0?fields[5]:null;
        if (recordSet.getRecordCount()>0) {
          recordSet.moveFirst();
          while (!recordSet.getEOF()) {
            // Field 0 is passed as the entry id and field 1 as the item id; the folder field fills
            // the category argument and the category field the subcategory.
            addItem(new AppOID(itemFld.getLong()),new AppOID(roleFld.getLong()),
                    calcFld==null?false:calcFld.getBoolean(),
                    folderFld==null?"":folderFld.getString(),
                    categoryFld==null?"":categoryFld.getString());
            recordSet.moveNext();
          }
        }
        enableButtons();
      }
    }
  }

  private void afterSelect(MouseEvent e) {
    enableButtons();
  }

  protected boolean enableSetAsDefault() {
    // True only for a single selected row that is not already marked DEFAULT in sub-item 5.
    return oField.getSelectedItems()!=null && oField.getSelectedItems().length==1 && !oField.getSelectedItems()[0].getSubItem(5).equals("DEFAULT");
  }

  protected void enableButtons() {
    // New and Modify also require a system administrator; Modify, Delete and set-as-default
    // require exactly one selected row; Add existing requires a non-empty pick list.
    boolean bSelected=oField.getSelectedItems() != null && oField.getSelectedItems().length==1 && bEnabled,
            bNewState=!getReadonly() && bEnabled && AppUIManager.getSession().getRoleInfo().isSystemAdministrator();
    boolean bAddExistingState=!getReadonly() && vNotSelectedItems.size()>0 && bEnabled,
            bModifyState=bSelected && !getReadonly() && bEnabled && AppUIManager.getSession().getRoleInfo().isSystemAdministrator(),
            bDeleteState=bSelected && !getReadonly() && bEnabled;
    bNew.setEnabled(bNewState);
    bAddExisting.setEnabled(bAddExistingState);
    bModify.setEnabled(bModifyState);
    bDelete.setEnabled(bDeleteState);
    bSetAsDefault.setEnabled(bSelected && !getReadonly() && bEnabled && enableSetAsDefault());
    // The set-as-default button is hidden when no default attribute is configured, even though its
    // enabled state is still computed.
    bSetAsDefault.setVisible(lDefaultAttribute>0);
  }

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // Button states are recomputed after the superclass changes the field's enabled state.
    enableButtons();
  }

  /**
   * Names the attributes loaded for a newly added entry; the default attribute is included only
   * when one is configured.
   */
  private AppAttributeSelection getAttributeSelection() {
    AppAttributeSelection sel=new AppAttributeSelection();
    sel.putValue(lObjectIDAttribute);
    sel.putValue(lItemAttribute);
    sel.putValue(lRoleAttribute);
    if (lDefaultAttribute>0)
      sel.putValue(lDefaultAttribute);
    return sel;
  }

}
