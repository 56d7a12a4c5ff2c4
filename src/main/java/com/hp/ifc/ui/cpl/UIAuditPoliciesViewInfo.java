package com.hp.ifc.ui.cpl;

import com.hp.idk.rep.AuditPolicies;
import com.hp.idk.rep.AuditPolicy;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppOrderInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppPropertyGroup;
import com.hp.ifc.ui.AppPropertySheet;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppPropertyPage;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.widgets.CheckableList;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppList;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppAudit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Table view of the authorizable entities, from which the audit policy
 * of each entity can be edited.
 *
 * @see AppAbstractViewInfo
 */
public class UIAuditPoliciesViewInfo extends AppTableViewInfo {

  /**
   * Assignor person attribute ID.
   */
  private static final long iAssignorPerson = 2747334662L;

  /**
   * Assignor workgroup attribute ID.
   */
  private static final long iAssignorWorkgroup = 2747334667L;

  /**
   * Static, so every dialog shares these. They hold the checked field names and the audit switch
   * as of the last init or apply, and apply compares against them to decide what to log.
   */
  private static String auditPolicyInitString = null;
  private static boolean audit = false;

  /**
   * Constructor.
   */
  public UIAuditPoliciesViewInfo() {
    super(new AppOID(102L), new AppOID(3983933465L), AppUIManager.getSession().getRoleInfo());
    AppFieldInfo fl = new AppFieldInfo(new AppOID[] { new AppOID(281478647382017L)});
    AppFieldInfo fl1 = new AppFieldInfo(new AppOID[] {new AppOID(236781569L), new AppOID(281478465519712L)});
    setFields(new AppFieldInfo[] { fl, fl1});

    /**
     * Sort by the second field.
     */
    AppOrderInfo o1 = new AppOrderInfo(fl1, 1, 0);
    setSortKeys(new AppOrderInfo[] { o1});

    AppEntityInfo[] dis = AppObjectModel.getAllAuthorizableEntities();
    // A null result is treated as no entities, which leaves the filter list empty.
    int cnt = (null == dis) ? 0 : dis.length;
    AppList aryLst = new AppList();
    for (int i = 0; i < cnt; i++) {
        // Only entities without a history line attribute are listed.
        if (null == dis[i].getHistoryLineAttributeID()) {
            aryLst.addItem(dis[i].getID());
        }
    }

    // Restricts the table rows to the collected entity IDs.
    getFilterInfo().add(new AppConditionInfo(new AppOID[] { new AppOID(21L)}, 9, aryLst.getAllItems(AppOID.class)));
  }

  /**
   * Returns the view type.
   * @return The view type.
   */
  @Override
  public int getType() {
      return 8;
  }

  protected static class ItemTableView extends AppIconsViewInfo.ItemTableView {

    /**
     * This is the constructor.
     * @param parent The parent composite.
     */
    public ItemTableView(Composite parent) {
      super(parent);
      setShowContextMenu(true);
    }

    @Override
    public void openItems(int operationCode) {
        // A non-administrator gets the error from the dialog constructor, but the dialog is never
        // shown.
        AppEntityInfo displayDef = AppObjectModel.getEntityInfo(getSelectedID());
        if (displayDef != null) {
          AuditPoliciesDialog dlg = new AuditPoliciesDialog(getShell());
          if (AppUIManager.getSession().getRoleInfo().isSystemAdministrator()) {
            dlg.setEntityInfo(displayDef);
            dlg.show();
          }
        }
    }

    @Override
    public String getText() {
        return AppUIManager.getLabelProvider().getLabelText(3983933465L);
    }

    @Override
    public String getImage() {
        return "AuditRule";
    }

    @Override
    public int getHelpContextID() {
        return 16;
    }

    /**
     * Creates the context menu, which opens the audit policies viewer.
     * @return The context menu.
     */
    @Override
    protected MenuManager createContextMenu() {
        MenuManager menu = new MenuManager();
        IAction showPolicies = new Action() {
            @Override
            public void run() {
                // Opens regardless of the current selection.
                new AppAuditPoliciesViewerDialog(ItemTableView.this.getShell(), true).show();
            }
        };
        showPolicies.setText(AppUIManager.getLabelText(3983933465L));
        menu.add(showPolicies);
        return menu;
    }

    protected static class AuditPoliciesDialog extends AppPropertySheet {
       /**
       * This is a list of objects of type AuditPolicy.
       */
      private List<AuditPolicy> policies = new ArrayList<AuditPolicy>(Arrays.asList(AuditPolicies.getCopyOfAllAuditPolicies(true)));
      private AppEntityInfo currentDef;
      private AuditPolicy currentPolicy;

      /**
       * This is the constructor.
       * @param parent The shell.
       */
      public AuditPoliciesDialog(Shell parent) {
          super(parent, AppUIManager.getLabelText(1052639239L));
          if (! AppUIManager.getSession().getRoleInfo().isSystemAdministrator()) {
            AppMessageBox.showError(AppMsg.create(3L, new AppOID(1053032449L)));
          }
          setHelpContextID(16);
      }
      @Override
      protected IAppPropertyPage[] getInitialPages() {
          return new IAppPropertyPage[] {new GeneralPage()};
      }

      /**
       * Sets the entity into which the audit section shall start.
       * @param newEntity The entity display to be set.
       */
      public void setEntityInfo(AppEntityInfo newEntity) {
        currentDef = newEntity;
        // May add a default policy to this dialog's list, so policies can grow by one per new
        // entity.
        currentPolicy = getAuditPolicy(currentDef.getID());
        setImage(AppUIManager.getImageProvider().getImage(newEntity, 16));
      }

      /**
       * This returns the audit policy for this entity.
       * It creates an policy object if none exists now and attaches it to the internal list policies.
       * If no policy is found, it will create a new one.
       * @param entID The entity ID of the policy.
       * @return The audit policy.
       */
      private AuditPolicy getAuditPolicy(AppOID entID) {
          AuditPolicy retVal = null;
          // Linear search by entity ID. The first match wins.
          int size = policies.size();
          for (int i = 0; i < size; i ++) {
              AuditPolicy item = policies.get(i);
              if (item.getEntityID().equals(entID)) {
                  retVal = item;
                  break;
              }
          }
          /**
           * When there is no audit policy for this entity yet, create one
           * using default settings and add it to the internal list. Next time
           * this entity is selected, the policy that was created earlier will
           * be used.
           */
          if (retVal == null) {
              retVal = new AuditPolicy(entID, false, null);
              policies.add(retVal);
          }
          return retVal;
      }

      /**
       * Class that represent one checkbox item.
       */
      class CheckBoxItem {
        String text;
        AppOID entOID;
        int hashkey;

        /**
         * Constructor.
         * @param label The label text for this checkbox item.
         * @param entOID The entity this is about.
         * @param toggle The hash key of this item.
         */
        CheckBoxItem(String label, AppOID entOID, int toggle) {
          text = label;
          this.entOID = entOID;
          this.hashkey = toggle;
        }

        /**
         * This returns the label for this checkbox item.
         * @return The label to show in the view.
         */
        @Override
        public String toString() {
          return text;
        }
      }

      class GeneralPage implements IAppPropertyPage {

          private AppEditField eItems;
          private AppPropertyGroup groupBox;
          private Button rbDoNotAudit;
          private CheckableList clBox;

          /**
           * This method is called, when All changes made in the property sheet shall be applied.
           * @return If the apply was done right or not.
           */
          @Override
          public boolean apply() {
              // The policy is stored before any log entry is written, so the entries describe a
              // saved state.
              AuditPolicies.updateAuditPolicies(AppUIManager.getSession(),
            		  new AuditPolicy[] {currentPolicy});
              // Write the fields processed to the audit log
              String fldNames = checkedFieldNames();
              String listing = "Field '" +  AppAudit.removeAmpersand(AppUIManager.getLabelText(2432237770L)) +
                  "' of " + currentDef.getText() + " " +
                  AppUIManager.getCaptionText(3983933465L, false);
              boolean apl_aud = true;
              // Null and empty count as the same. Empty to non-empty logs "set to". Non-empty to
              // empty logs "cleared from". Two different non-empty lists log "changed from ...
              // to". Equal lists, or both empty, log nothing.
              if (
                  ((null == auditPolicyInitString) || (0 == auditPolicyInitString.length()))
                  &&
                  ((null != fldNames) && (0 < fldNames.length()))
              ) {
                listing += " set to '" + fldNames + "'.";
              } else if (
                  ((null != auditPolicyInitString) && (0 < auditPolicyInitString.length()))
                  &&
                  ((null == fldNames) || (0 == fldNames.length()))
              ) {
                listing += " cleared from '" + auditPolicyInitString + "'.";
              } else if (
                  ((null != auditPolicyInitString) && (0 < auditPolicyInitString.length())
                  &&
                  (null != fldNames) && (0 < fldNames.length())
                  && ! fldNames.equals(auditPolicyInitString))
              ) {
                listing += " changed from '" + auditPolicyInitString + "' to '" +
                    fldNames  + "'.";
              } else {
                apl_aud = false;
              }
              if (apl_aud) {
                   AppAudit.audit(
                      AppUIManager.getSession(), new AppOID(1053032449L),
                      currentDef.getID(), AppAudit.MODIFIED, listing);
              }
              // Write whether or not audit is on
              if (audit != currentPolicy.audit()) {
                listing = "Field '" +  AppAudit.removeAmpersand(AppUIManager.getLabelText(2432237853L)) +
                    "' of " + currentDef.getText() + " " +
                    AppUIManager.getCaptionText(3983933465L, false) +
                    " changed from '" + (!audit) + "' to '" +
                    (!currentPolicy.audit()) + "'.";
                 AppAudit.audit(
                    AppUIManager.getSession(), new AppOID(1053032449L),
                    currentDef.getID(), AppAudit.MODIFIED, listing);
              }
              // Move the baseline forward so a later apply in the same session logs only changes
              // made after this one.
              auditPolicyInitString = fldNames;
              audit = currentPolicy.audit();
              return true;
          }

          /**
           * This is called by the application framework for creation of the page.
           * @param parent The parent composite.
           */
          @Override
          public void createPage(Composite parent) {
              final RowLayout rLayout = new RowLayout();
              parent.setLayout(rLayout);
              rLayout.spacing = 10;
              rLayout.marginBottom = 10;
              rLayout.marginTop = 10;
              rLayout.marginLeft = 10;
              rLayout.marginRight = 10;

              eItems = new AppEditField(AppUIManager.getSession(), parent, SWT.NONE);
              eItems.setLabelText(1000030L);
              setWhatsThisHelpID(eItems, 281478274547713L);

              rbDoNotAudit = AppUIManager.createAppButton(parent, 2432237853L, SWT.RADIO);
              // Default until init sets both controls from the policy.
              rbDoNotAudit.setSelection(true);
              rbDoNotAudit.addSelectionListener(new SelectionAdapter() {
                @Override
              public void widgetSelected(SelectionEvent e) {
                  // Selecting "do not audit" unchecks the group. auditChanged then syncs the
                  // policy.
                  groupBox.setChecked(!rbDoNotAudit.getSelection());
                  auditChanged();
              }
              });
              setWhatsThisHelpID(rbDoNotAudit, 281478274547714L);

              groupBox = new AppPropertyGroup(parent, SWT.RADIO, AppUIManager.getLabelText(2432237770L), null);
              groupBox.addSelectionListener(new SelectionAdapter() {
                  @Override
                public void widgetSelected(SelectionEvent e) {
                      auditChanged();
                  }
              });
              groupBox.setLayoutData(new RowData(true));
              setWhatsThisHelpID(groupBox, 281478274547714L);
              clBox = new CheckableList(groupBox.getControlPanel(), SWT.BORDER);
              clBox.setLayoutData(new RowData(true));
              clBox.addSelectionListener(new SelectionAdapter() {
                  @Override
                public void widgetSelected(SelectionEvent e) {
                      auditCheck();
                  }
              });
              setWhatsThisHelpID(clBox, 281478274547714L);
          }

          @Override
          public String getText() {
              return AppUIManager.getLabelText(244514824L);
          }

          /**
           * Updates the model to the buttons.
           */
          private void auditChanged() {
              // Keeps the radio button and the group checkbox opposite, and copies the group's
              // state into the policy switch.
              rbDoNotAudit.setSelection(!groupBox.getChecked());
              currentPolicy.setAudit(groupBox.getChecked());
          }

          /**
           * Builds the list of checked field names as written to the audit log.
           * @return The checked field names.
           */
          private String checkedFieldNames() {
              String fldNames = "";
              int boxSize = clBox.getItemCount();
              for (int i = 0; i < boxSize; i ++) {
                if (clBox.isChecked(i)) {
                  String tmpField = "" + clBox.getItem(i);
                  // A label holding a comma comes from an aggregated entity, as in "Address,
                  // City". Parentheses keep it apart from the list separator: checking "Name" and
                  // "Address, City" yields "Name, (Address, City)".
                  if (-1 != tmpField.indexOf(",")) {
                    tmpField = "(" + tmpField + ")";
                  }
                  tmpField = AppAudit.removeAmpersand(tmpField);
                  fldNames += ", " + AppAudit.removeAmpersand(tmpField);
                }
              }
              // Each name is added with a leading ", ", so the first one is stripped. When nothing
              // is checked the result is "", never null.
              if (fldNames.startsWith(", ")) {
                fldNames = fldNames.substring(2);
              }
              return fldNames;
          }

          /**
           * This is called by the application framework to initiate the page.
           */
          @Override
          public void init() {
              eItems.setValue(currentDef.getText());
              eItems.setReadonly(true);

              rbDoNotAudit.setSelection(!currentPolicy.audit());
              groupBox.setChecked(currentPolicy.audit());

              // The list is filled with the policy's audit switch forced on. The previous value is
              // restored before it is recorded in audit, so filling the list never changes the
              // saved switch.
              boolean tmpAudit = currentPolicy.audit();
              currentPolicy.setAudit(true);
              fillCheckedListBox(currentDef, "", 0);
              currentPolicy.setAudit(tmpAudit);
              // Baseline for apply's comparison. setDirty(false) follows so that filling the list
              // does not count as an edit.
              auditPolicyInitString = checkedFieldNames();
              audit = tmpAudit;
              setDirty(false);
          }

          private void addItem(String label, int id) {
              // The initial check state is the policy's stored flag for this key. The CheckBoxItem
              // carries the key so auditCheck can write it back.
              clBox.add(label, new CheckBoxItem(label, currentDef.getID(), id), currentPolicy.audit(id));
          }

          /**
           * Fills the checked list box with all the possible things.
           * @param src The display definition we work on
           * @param pref The prefix for all items.
           * @param pIndex The index of the parent item.
           */
          private void fillCheckedListBox(AppEntityInfo src, String pref, int pIndex) {
              AppAttributeInfo[] attrs = src.getAttributes();
              int len = attrs.length;

              for (int i = 0; i < len; i++) {
       		if (AppUIManager.getSession().getRoleInfo().isLicensedForThisAttribute(attrs[i])){
                  if (attrs[i].getID().equals(68465L)) {
                      // This attribute is always offered, whatever its type.
                      addItem(pref + attrs[i].getText(), AppUtilities.hash(pIndex, attrs[i].getID().hashCode()));
                      // The continue keeps the checks and the switch below from adding this
                      // attribute a second time.
                      continue;
                  }
                  // Assignor attributes and computed attributes are never offered. Neither are
                  // references where both the source and target entities are abstract.
                  if (attrs[i].getID().equals(iAssignorPerson) ||
                    attrs[i].getID().equals(iAssignorWorkgroup) ||
                    attrs[i].isComputed() ||
                    (attrs[i].getEntityToInfo() != null &&
                     attrs[i].getEntityToInfo().isAbstract() &&
                     attrs[i].getEntityInfo().isAbstract())) {
                      continue;
                  }
                  int rType = attrs[i].getPrimitiveType();
                  long rSysType = attrs[i].getSystemType();
                  if ((rSysType == 372965378L) && (attrs[i].isShowInFieldSelector())) {
                      if (! attrs[i].getID().equals(attrs[i].getEntityInfo().getHistoryLineAttributeID())) {
                          // The entity's own history line attribute is never offered here.
                          addItem(pref + attrs[i].getText(), AppUtilities.hash(pIndex, attrs[i].getID().hashCode()));
                      }
                  }

                  //
                  // Check for some special types
                  //
                  switch (rType) {
                      case 0:
                        // Some system types of this primitive type are not offered
                        if ((rSysType != 372965381L) &&
                            (rSysType != 372965379L) &&
                            (rSysType != 372965382L)) {
                          addItem(pref + attrs[i].getText(), AppUtilities.hash(pIndex, attrs[i].getID().hashCode()));
                        }
                        break;
                      case 2:
                        // Only strings up to 4000 characters, inclusive, are offered.
                        if (attrs[i].getMaxLength() <= 4000) {
                            addItem(pref + attrs[i].getText(), AppUtilities.hash(pIndex, attrs[i].getID().hashCode()));
                        }
                        break;
                      case 4:
                      case 5:
                        if ((rSysType == 372965383L) ||
                            (rSysType == 372965384L)) {
                          addItem(pref + attrs[i].getText(), AppUtilities.hash(pIndex, attrs[i].getID().hashCode()));
                        } else if (rSysType == 372965377L) {
                          if (attrs[i].isAggregation()) {
                            // Aggregated entities contribute their own attributes, prefixed by this one
                            if (!attrs[i].getEntityToInfo().getID().equals(555024385L)) {
                              // The prefix is this attribute's text only, not pref, so a nested
                              // label names only its nearest aggregating attribute. The child key
                              // base mixes pIndex with the target entity's hash.
                              fillCheckedListBox(attrs[i].getEntityToInfo(),
                                           attrs[i].getText() + ", ",
                                AppUtilities.hash(pIndex, attrs[i].getEntityToInfo().hashCode()));
                            }
                          } else {
                            addItem(pref + attrs[i].getText(),
                              AppUtilities.hash(pIndex, attrs[i].getID().hashCode()));
                          }
                        }
                        break;

                      // Any other primitive type is always offered.
                      default:
                        addItem(pref + attrs[i].getText(), AppUtilities.hash(pIndex, attrs[i].getID().hashCode()));
                        break;
                  }
                }
              }
          }

          /**
           * Stores the check state of the selected item in the policy.
           */
          private void auditCheck() {
              // Relies on the toggled item being the selected one. The key and new state go to the
              // policy, and the page is marked dirty so apply runs.
              CheckBoxItem item = (CheckBoxItem)clBox.getItemData(clBox.getSelectionIndex());
              currentPolicy.setAudit(item.hashkey, clBox.isChecked(clBox.getSelectionIndex()));
              setDirty(true);
          }
      }
    }
  }

  /**
   * This is the view info.
   */
  public static class TypeInfo extends AppAbstractViewInfo.TypeInfo {
    /**
     * Must return the view class that corresponds to this info class.
     *
     * @return The class for the view.
     */
    @Override
    public Class getViewerClass() {
      return ItemTableView.class;
    }
  }
}
