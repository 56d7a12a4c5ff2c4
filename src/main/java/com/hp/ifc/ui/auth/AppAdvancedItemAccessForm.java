package com.hp.ifc.ui.auth;

import com.hp.ifc.rep.AppItemFolderAccess;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppDataPane;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.FormEvent;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * The detail permissions of an item access (entity 224) on the items of an
 * entity or a folder: view and modify when the item is assigned to the user
 * or to the user's workgroups, the rights on the history lines of the items
 * and the range of statuses in which items may be modified. The assignment
 * rights can only be set for an entity with an assignment, the history line
 * rights only for one with history lines. A right the parent folder gives
 * is in force here anyway and cannot be changed.
 */
public class AppAdvancedItemAccessForm extends AppDataDialog {

  /** The rights on assigned items: view and modify, when assigned to the user or to a workgroup. */
  private static final long[] ASSIGNMENT = { 281481166520354L, 281481166520361L, 281481166520368L, 281481166520375L };

  /** The history line rights: view, insert, modify (any, created by the user or a workgroup), delete (likewise). */
  private static final long[] HISTORY = { 281481166520323L, 281481166520330L, 281481166520340L, 281481166520396L,
      281481166520403L, 281481166520347L, 281481166520382L, 281481166520389L };

  private AppItemFolderAccess parentAccess;

  public AppAdvancedItemAccessForm(Shell p) {
    super(p, AppObjectModel.getEntityInfo(new AppOID(224L)), new AppAttributeSelection(), AppUIManager.getLabelText(985726978L));
    addOnFormEvent(new Listener() {
      public void handleEvent(Event event) {
        // 7: the bound entity changed
        if (((FormEvent) event).type == 7) enableRights();
      }
    });
  }

  /**
   * @param access the access of the parent folder, or null for an entity or a root folder
   */
  public void setParentAccess(AppItemFolderAccess access) {
    parentAccess = access;
  }

  protected Control createDataPane(Composite parent, AppDataBinder selection) {
    AppDataPane pane = new AppDataPane(parent);
    RowLayout rl = new RowLayout();
    rl.marginWidth = 5;
    rl.marginHeight = 5;
    rl.spacing = 5;
    pane.setLayout(rl);

    addToPane(pane, 2243L, selection);
    addToPane(pane, 281481166520321L, selection);
    addGroup(pane, ASSIGNMENT, selection);
    addGroup(pane, HISTORY, selection);
    addToPane(pane, 281484113871527L, selection);
    addToPane(pane, 281484113871530L, selection);

    createBaseSelection(getAttributeSelection(), getEntityInfo());
    return pane;
  }

  private void addGroup(Composite pane, long[] attributes, AppDataBinder selection) {
    Group group = new Group(pane, SWT.NONE);
    group.setLayoutData(new RowData(true));
    RowLayout rl = new RowLayout();
    rl.marginWidth = 5;
    rl.marginHeight = 5;
    group.setLayout(rl);
    for (int i = 0; i < attributes.length; i++)
      addToPane(group, attributes[i], selection);
  }

  /**
   * Enables the assignment rights when the entity has an assignment, the
   * history line rights when it has history lines, and neither where the
   * parent folder gives the right.
   */
  private void enableRights() {
    AppOID entityID = getEntity().getSubOID(2243L);
    if (entityID == null) return;
    boolean assignment = AppUIManager.getEntityHome(entityID).getAssignmentAttributeID() != null;
    boolean history = AppObjectModel.getEntityInfo(entityID).getHistoryLineAttributeID() != null;
    AppItemFolderAccess p = parentAccess;
    enable(ASSIGNMENT[0], assignment && (p == null || !p.viewWhenAssignedToUser()));
    enable(ASSIGNMENT[1], assignment && (p == null || !p.viewWhenAssignedToWG()));
    enable(ASSIGNMENT[2], assignment && (p == null || !p.modifyWhenAssignedToUser()));
    enable(ASSIGNMENT[3], assignment && (p == null || !p.modifyWhenAssignedToWG()));
    enable(HISTORY[0], history && (p == null || !p.historyLineViewAllowed()));
    enable(HISTORY[1], history && (p == null || !p.historyLineInsertAllowed()));
    enable(HISTORY[2], history && (p == null || !p.historyLineModifyAllowed()));
    enable(HISTORY[3], history && (p == null || !p.historyModifyWhenCreatedByUser()));
    enable(HISTORY[4], history && (p == null || !p.historyModifyWhenCreatedByWG()));
    enable(HISTORY[5], history && (p == null || !p.historyLineDeleteAllowed()));
    enable(HISTORY[6], history && (p == null || !p.historyDeleteWhenCreatedByUser()));
    enable(HISTORY[7], history && (p == null || !p.historyDeleteWhenCreatedByWG()));
  }

  private void enable(long attributeID, boolean enabled) {
    IAppDataField field = getDataField(new AppOID(attributeID));
    if (field != null) field.setEnabled(enabled && !getReadonly());
  }
}
