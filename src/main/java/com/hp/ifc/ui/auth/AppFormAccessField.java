/*
 * Lets a user choose which forms of the current entity a role may access, as the form tab of
 * AppItemAccessForm. The constructor sets the inherited attribute OIDs, including a non-zero
 * default attribute that getAttributeSelection requests along with the object, item and role
 * attributes. fillNotSelectedItems offers the entity's forms except sub-forms, and the
 * five-argument addItem keeps only forms whose entity matches iEntityID. addRow creates a form
 * record in a data window and adds it once it is saved; modifyRow reopens the selected form.
 */
package com.hp.ifc.ui.auth;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * This class implements the ui and behavior for the value of the form ownerships
 * 
 */
class AppFormAccessField
    extends AppAccessField {

  /**
   * Constructor
   */
  public AppFormAccessField(AppSession sn, Composite parent, int style) {
    super(sn, parent, style);
    lObjectIDAttribute = 21L;
    lItemAttribute = 2845376631L;
    lRoleAttribute = 2842427414L;
    lItemAccessAttribute = 2845376638L;
    // Unlike in the action field, this value is non-zero, and the same OID is the fourth attribute
    // put in getAttributeSelection.
    lDefaultAttribute = 281478444154990L;
  }

  /**
   * Add the columns to the not selected and selected tables
   */
  protected void addColumns() {
    addColumn(AppUIManager.getCaptionText(20L, false), 300, IColumn.Alignment.LEFT);
    addColumn(AppUIManager.getCaptionText(281478447890526L, false), 100, IColumn.Alignment.LEFT);
  }

  /**
   * Add a row
   */
  protected void addRow(SelectionEvent e) {
    try {
      AppCursor.openWaitCursor(getShell());
      final IAppDataWindow dw = AppUIManager.createDataWindow(getShell(), AppObjectModel.getEntityInfo(new AppOID(208L)));
      // Creates a new record of entity 208 for the current entity; if that fails, the window is
      // closed instead of shown.
      if (dw.openNew(null, new AppOID(2083L), iEntityID, null, null)) {
        dw.addOnClosing(new Listener() {
          public void handleEvent(Event event) {
            if (dw.isSaved()) {
              AppOID formID = dw.getEntity().getID();
              // The form is added only once it is saved and has an ID, since an unsaved window
              // yields nothing to list.
              if (formID != null) addItem(formID);
            }
          }
        });
        dw.show();
      }
      else
        dw.close();
    }
    catch (Throwable t) {
      AppMessageBox.showError(t);
    }
    finally {
      AppCursor.closeWaitCursor(getShell());
    }
  }

  /**
   * Add an item
   */
  protected void addItem(AppOID formID, AppOID entityID, boolean appItemAccess, String appItemAccessText, String roleOID) {
    AppFormInfo formInfo = AppForms.getFormInfo(entityID);
    // A form ID with no form info, or a form of another entity, adds no row.
    if (formInfo != null) {
      if (formInfo.getEntityInfoID().equals(iEntityID)) addItem(formID, entityID, appItemAccess, formInfo.getEntityInfo(),
          appItemAccessText, roleOID);
    }
  }

  /**
   * modify a row
   */
  protected void modifyRow(TypedEvent te) {
    try {
      AppCursor.openWaitCursor(getShell());
      AppListView.ListItem[] items = oField.getSelectedItems();
      if (items != null && items.length == 1) {
        // The selected row's fourth sub-item holds the form OID as a string; every form opens in
        // the entity 208 window, with no per-type choice as in the action field.
        String formID = (String) items[0].getSubItem(3);
        if (formID != null && formID.length() > 0) {
          IAppDataWindow dw = AppUIManager.createDataWindow(getShell(), AppObjectModel.getEntityInfo(new AppOID(208L)));
          if (dw.open(new AppOID(formID), false))
            dw.show();
          else
            dw.close();
        }
      }
    }
    catch (Throwable t) {
      AppMessageBox.showError(t);
    }
    finally {
      AppCursor.closeWaitCursor(getShell());
    }
  }

  /**
   * return the name for an item id
   */
  protected String getName(AppOID itemID) {
    return AppForms.getFormInfo(itemID).toString();
  }

  /**
   * return the type for an item id
   */
  protected String getType(AppOID itemID) {
    // Returns null for every form, unlike the action field, which gives the action type's text.
    return null;
  }

  /**
   * Fill the not selected items with the non-sub forms of the current entity that are not already in the list
   */
  protected void fillNotSelectedItems() {
    AppFormInfo[] forms = AppForms.getForms();
    for (int i = 0; i < forms.length; i++) {
      // Sub-forms are never offered, and forms already listed are skipped, so repeated calls add
      // no duplicates.
      if (forms[i].getEntityInfoID().equals(iEntityID) && !forms[i].isSubForm())
        if (!vNotSelectedItems.contains(forms[i].getID())) vNotSelectedItems.addElement(forms[i].getID());
    }
  }

  /**
   * return the attribute selection for a form access
   */
  public static AppAttributeSelection getAttributeSelection() {
    AppAttributeSelection as = new AppAttributeSelection();
    as.putValue(21L);
    as.putValue(2845376631L);
    as.putValue(2842427414L);
    as.putValue(281478444154990L);
    return as;
  }
}
