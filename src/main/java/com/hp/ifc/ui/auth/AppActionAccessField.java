/*
 * Lets a user choose which actions of the current entity a role may access, as one of the access
 * tabs that AppItemAccessForm builds. The constructor sets the inherited attribute OIDs that the
 * base field works with. getAttributeSelection requests the same object, item and role attributes.
 * fillNotSelectedItems offers every action whose entity matches iEntityID, and the five-argument
 * addItem drops any action of another entity. addRow and modifyRow open a data window on an action
 * entity picked from the action type, and a newly saved action is added to the list when its
 * window closes.
 */
package com.hp.ifc.ui.auth;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.actions.AppActionTypeEnum;
import com.hp.ifc.rep.actions.AppActions;
import com.hp.ifc.rep.actions.IAppActionInfo;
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
 * This class implements the ui and behavior for the action ownership/access fields
 * 
 */
class AppActionAccessField
    extends AppAccessField {

  /**
   * Constructor
   */
  public AppActionAccessField(AppSession sn, Composite parent, int style) {
    super(sn, parent, style);
    lObjectIDAttribute = 21L;
    lItemAttribute = 2857959521L;
    lRoleAttribute = 2857959519L;
    lItemAccessAttribute = 2858090501L;
    // The default attribute is zero here, and getAttributeSelection requests only three
    // attributes, unlike the form field, which also requests its default attribute.
    lDefaultAttribute = 0L;
  }

  /**
   * Add the columns to the not selected and selected tables
   */
  protected void addColumns() {
    addColumn(AppUIManager.getCaptionText(20L, false), 300, IColumn.Alignment.LEFT);
    addColumn(AppUIManager.getCaptionText(20740L, false), 100, IColumn.Alignment.LEFT);
  }

  /**
   * Add a row
   */
  protected void addRow(SelectionEvent e) {
    try {
      AppCursor.openWaitCursor(getShell());
      NewActionDialog dlg = new NewActionDialog(getShell());
      // 0 means the dialog was confirmed
      if (dlg.show() == 0) {
        long itemEntityName = 416361L;
        // Type 1 from the dialog opens the other action entity; every other type keeps entity
        // 416361.
        if (dlg.getActionType() == 1) itemEntityName = 2720202755L;

        final IAppDataWindow dw = AppUIManager.createDataWindow(getShell(),
            AppObjectModel.getEntityInfo(new AppOID(itemEntityName)));
        dw.setOnlyTransferChangesWhenSave(false);
        if (dw.openNew(null, new AppOID(416189L), iEntityID, null, null)) {
          // The new action's ID exists only after the user saves, so it is added from the closing
          // listener, and only when the window was saved and the ID is set.
          dw.addOnClosing(new Listener() {
            public void handleEvent(Event event) {
              if (dw.isSaved()) {
                AppOID actionID = dw.getEntity().getID();
                if (actionID != null) addItem(actionID);
              }
            }
          });
          dw.show();
        }
        else {
          // The window is released when opening the new record fails.
          dw.close();
        }
      }
    }
    catch (Throwable t) {
      AppMessageBox.showError(t);
    }
    finally {
      // Runs on success, cancel or error, so the wait cursor opened above is always closed.
      AppCursor.closeWaitCursor(getShell());
    }
  }

  /**
   * Add an item
   */
  protected void addItem(AppOID actionID, AppOID actionTypeID, boolean appItemAccess, String appItemAccessText,
      String roleOID) {
    IAppActionInfo actionInfo = AppActions.getAction(actionTypeID);
    // The row is added only when the action is known and belongs to the entity being edited; any
    // other action is dropped silently.
    if (actionInfo != null) if (actionInfo.getEntityID().equals(iEntityID)) addItem(actionID, actionTypeID,
        appItemAccess, actionInfo.getEntityInfo(), appItemAccessText, roleOID);
  }

  /**
   * modify a row
   */
  protected void modifyRow(TypedEvent te) {
    try {
      AppCursor.openWaitCursor(getShell());
      AppListView.ListItem[] items = oField.getSelectedItems();
      if (items != null && items.length == 1) {
        // The selected row's fourth sub-item holds the action OID as a string; a null or empty
        // value opens nothing.
        String sID = (String) items[0].getSubItem(3);
        if (sID != null && sID.length() > 0) {
          long itemEntityName = 416361L;
          int type = AppActions.getAction(new AppOID(sID)).getType();
          // Example: type 1 opens entity 2720202755, type 2 opens 416361, and any other type, such
          // as 3, opens 2873688069.
          if (type == 1) itemEntityName = 2720202755L;
          else if (type == 2) itemEntityName = 416361L;
          else
            itemEntityName = 2873688069L;
          IAppDataWindow dw = AppUIManager.createDataWindow(getShell(), AppObjectModel.getEntityInfo(new AppOID(
              itemEntityName)));

          if (dw.open(new AppOID(sID), false)) dw.show();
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
    return AppActions.getAction(itemID).toString();
  }

  /**
   * return the type for an item id
   */
  protected String getType(AppOID itemID) {
    return AppActionTypeEnum.toString(AppActions.getAction(itemID).getType());
  }

  /**
   * Fill the not selected items with the actions of the current entity that are not already in the list
   */
  protected void fillNotSelectedItems() {
    IAppActionInfo[] actions = AppActions.getActions();
    for (int i = 0; i < actions.length; i++) {
      if (actions[i].getEntityID().equals(iEntityID)) {
        // The contains check keeps an action from being listed twice when this runs again.
        if (!vNotSelectedItems.contains(actions[i].getID())) vNotSelectedItems.addElement(actions[i].getID());
      }
    }
  }

  /**
   * return the attribute selection for an action access
   */
  public static AppAttributeSelection getAttributeSelection() {
    AppAttributeSelection as = new AppAttributeSelection();
    as.putValue(21L);
    as.putValue(2857959521L);
    as.putValue(2857959519L);
    return as;
  }
}
