package com.hp.ifc.ui;

import com.hp.ifc.ev.uir.AppUIRuleManager;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppARM;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppAudit;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.AppMultiEntitySet;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.itsm.servicedesk.cl.WFWorkorder;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * This class intermediates all operations which are linked to the entity of
 * an {@link AppDataForm}.
 */
public final class AppDataEntity {

  private AppEntityInfo entityInfo;

  private AppAttributeSelection selection;

  /** The databinder manages all bound {@link AppDataField} s of the form */
  private AppDataBinder binder = new AppDataBinder();

  /**
   * The wrapped entity; null if only the entity set is edited.
   */
  private IAppEntity entity;

  /**
   * The {@link IAppEntitySetControl} specifies where the entity is to be
   * stored.
   */
  private IAppEntitySetControl entitySetControl;

  /**
   * This field is a flag indicating whether the save operation will lead only
   * to transfer of changes or to a save of the entity.
   */
  private boolean onlyTransferChangesWhenSave = false;

  private boolean isSaved = false;

  private boolean ignoreAuthorizations = false;

  private final AppARM armSaveInsert;
  private final AppARM armSaveUpdate;
  private final AppARM armDelete;

  public AppDataEntity(AppEntityInfo entityInfo, String transactionIdSuffix) {
    this.entityInfo = entityInfo;
    // Each transaction name carries the caller's suffix, so measurements from different forms stay
    // apart.
    armSaveInsert = new AppARM("UISaveInsertEntity" + transactionIdSuffix);
    armSaveInsert.initTransaction();
    armSaveUpdate = new AppARM("UISaveUpdateEntity" + transactionIdSuffix);
    armSaveUpdate.initTransaction();
    armDelete = new AppARM("UIDeleteInForm" + transactionIdSuffix);
    armDelete.initTransaction();
  }

  /**
   * Resets the entity info of the data form and removes all values of the old
   * entity info.
   * 
   * @param info
   *          the new entity info object
   */
  protected void setEntityInfo(AppEntityInfo info) {
    this.entityInfo = info;
    // Bindings hold values of the previous entity info, so they are dropped along with it.
    binder.clear();
  }

  /**
   * Sets the entity set control to the data form.
   * 
   * @param entitySetControl
   *          the entity set control
   */
  protected void setEntitySetControl(IAppEntitySetControl entitySetControl) {
    this.entitySetControl = entitySetControl;
    // A new target set means nothing has been saved into it yet.
    isSaved = false;
  }

  /**
   * Sets the entity set control to null.
   */
  protected void setEntitySetControlNull() {
    this.entitySetControl = null;
  }

  /**
   * Gets the entity set control.
   * 
   * @return the entity set control
   */
  public IAppEntitySetControl getEntitySetControl() {
    return entitySetControl;
  }

  /**
   * Only changes to this view are transferred if this flag is set.
   * 
   * @param b
   *          true or false
   */
  protected void setOnlyTransferChangesWhenSave(boolean b) {
    onlyTransferChangesWhenSave = b;
  }

  /**
   * Returns the value of the flag.
   * 
   * @return true if it is onlyTransferChangesWhenSave
   */
  protected boolean getOnlyTransferChangesWhenSave() {
    return onlyTransferChangesWhenSave;
  }

  /**
   * Gets the entity info.
   * 
   * @return the entity info of the data form
   */
  public AppEntityInfo getEntityInfo() {
    return entityInfo;
  }

  public void setAttributeSelection(AppAttributeSelection selection) {
    this.selection = selection;
  }

  protected AppAttributeSelection getAttributeSelection() {
    return selection;
  }

  /**
   * Gets the wrapped entity
   * 
   * @return the entity
   */
  public IAppEntity getEntity() {
    return entity;
  }

  /**
   * Gets the databinder which is responsible for all databindings to this data
   * form.
   * 
   * @return the databinder
   */
  public AppDataBinder getDataBinder() {
    return binder;
  }

  /**
   * Opens a new entity and start to edit this entity. The entity is stored in
   * the given entity set.
   * 
   * @return whether an entity is opened to edit.
   */
  public final boolean openNew() {
    return openNew(null, null, null);
  }

  /**
   * Constructs a new entity under the precondition of a referencial attribute.
   * 
   * @param context
   *          the reference attribute or oid
   * @param parentOid
   *          the parent of the new entity
   * @return whether an entity could be opened to edit
   */
  public final boolean openNew(AppOID oid, Object context, AppOID parentOid) {
    try {
      isSaved = false;
      // A context, a missing control or a missing set sends creation through the session's entity
      // home. Without a session, no entity is created but true is still returned.
      if (context != null || entitySetControl == null
          || entitySetControl.getEntitySet() == null) {
        AppSession session = AppUIManager.getSession();
        if (session != null) {
          entity = session.getEntityHome(entityInfo.getID()).openNew(oid,
              selection, context, parentOid);
        }
      } else {
        IAppEntitySet entitySet = entitySetControl.getEntitySet();
        // The selected id is used when one exists; otherwise the set's own default entity is used.
        AppOID selectedOid = (entitySetControl.getSelectedID() != null) ? entitySet
            .getEntity(entitySetControl.getSelectedID())
            : entitySet.getEntity();
        // For a multi entity set, any non-null selected OID is replaced by the OID of this form's
        // entity info before adding.
        if (entitySet instanceof AppMultiEntitySet && selectedOid != null) {
          if (selectedOid.longValue() != entityInfo.getID().longValue()) {
            selectedOid = entityInfo.getID();
          }
          entity = ((AppMultiEntitySet) entitySet).addNew(oid, null, selection,
              selectedOid, true);
        } else {
          entity = entitySet.addNew(oid, selection, selectedOid);
        }
      }
      return true;
    } catch (AppException ex) {
      showMessageBox(ex, 1000076L, false);
    } catch (Throwable th) {
      AppMessageBox.showError(th);
    }
    return false;
  }

  protected final boolean copyItem(
      IAppEntitySetControl entitySetItemContainer, AppOID originEntityID) {
    try {
      isSaved = false;
      // The control is taken over even when the copy is skipped. A missing set or an OID the set
      // does not contain still returns true, with the old entity left in place.
      this.entitySetControl = entitySetItemContainer;
      if (entitySetItemContainer != null
          && entitySetItemContainer.getEntitySet() != null
          && entitySetItemContainer.getEntitySet().containsOID(originEntityID)) {
        entity = entitySetItemContainer.getEntitySet().copy(originEntityID,
            selection);
        binder.setEntity(entity, false);
        binder.setFieldsReadonly(false);
      }
      return true;
    } catch (AppException ex) {
      showMessageBox(ex, 1000076L, false);
    } catch (Throwable th) {
      AppMessageBox.showError(th);
    }
    return false;
  }

  /**
   * Gets the data of the entity with the given OID and forces to mirror this
   * data
   * in case the found entity is entered to edit.
   * 
   * @param appOID
   *          the OID of the entity
   * @param readOnly
   *          whether the mode is to be read-only.
   * @return whether the request was successful
   */
  public final boolean open(AppOID appOID, boolean readOnly) {
    try {
      isSaved = false;
      if (entitySetControl != null
          && entitySetControl.getEntitySet().containsOID(appOID)) {
        // An entity opened from the set is forced read-only when the state check denies editing.
        // An entity opened through the session keeps the caller's readOnly flag, and
        // open(IAppEntity) then applies the same check.
        IAppEntity e = entitySetControl.getEntitySet().open(appOID, selection);
        boolean enabled = (e.getEntityState() == 0 && e
            .getHome().insertAllowed()) || (e.getEntityState() != 0 && e.getProperties().modifyAllowed());
        open(e, readOnly || !enabled);
      } else {
        AppSession session = AppUIManager.getSession();
        if (session != null) {
          open(session.getEntityHome(entityInfo.getID()).open(appOID,
              selection), readOnly);
        }
      }
      return true;
    } catch (AppException ex) {
      showMessageBox(ex, 1000076L, false);
    } catch (Throwable th) {
      AppMessageBox.showError(th);
    }
    return false;
  }

  /**
   * Opens the data form on the given entity to edit.
   * 
   * @param entity
   *          the entity to edit.
   * @param readOnly
   *          to be read only or not
   * @return whether it could be opened
   */
  protected final boolean open(IAppEntity entity, boolean readOnly) {

    try {

      // Workorders get the CMDB listener before any state of this object changes.
      if (entity instanceof WFWorkorder) {
        FormUtils.addCMDBListener(entity);
      }

      this.isSaved = false;
      this.entity = entity;
      if (getIgnoreAuthorizations())
        this.entity.getProperties().setModifyAllowed(true);
      // State 0 requires the home to allow inserts, and every other state requires modify
      // permission. The ignore-authorizations step above must come first, because it grants modify
      // permission before this check reads it.
      boolean enabled = (this.entity.getEntityState() == 0 && this.entity
          .getHome().insertAllowed())
          || (this.entity.getEntityState() != 0 && this.entity
              .getProperties().modifyAllowed());
      if (!readOnly && enabled) {
        // When authorizations are ignored, beginEdit is told not to check them.
        this.entity.beginEdit(!getIgnoreAuthorizations());
      }

      AppOID parentAttribute = null;
      IAppEntitySet entitySet = getEntitySetControl() != null ? getEntitySetControl()
          .getEntitySet()
          : null;
      if (entitySet != null) {
        parentAttribute = entitySet.getParentAttribute();
      }

      if (parentAttribute != null && entitySet.getParent() != null
          && this.entity != null) {
        try {
          AppOID refAttrID = AppObjectModel
              .getAttributeInfo(parentAttribute).getReferenceAttribute().getID();
          // Clearing the reference first makes the next call a change from null to the parent
          // rather than a write of the value it may already hold.
          this.entity.standardSetValue(refAttrID, null, false);
          this.entity.standardSetValue(refAttrID, entitySet.getParent(), false);
        } catch (Exception e) {
          AppDebug.println(e);
        }
      }

      this.binder.setEntity(this.entity, readOnly || !enabled);
      this.binder.setFieldsReadonly(readOnly || !enabled);
      return true;
    } catch (AppException ex) {
      showMessageBox(ex, 1000076L, false);
    } catch (Throwable th) {
      AppMessageBox.showError(th);
    }
    return false;
  }

  /**
   * Initializes an existing {@link IAppEntitySet}, e.g.
   * AppVirtualEntitySet, in the AppDataForm.
   * 
   * @param entitySetControl
   *          the {@link IAppEntitySetControl}
   * @return ever true.
   */
  public final boolean open(final IAppEntitySetControl entitySetControl) {
    isSaved = false;
    // With no entity wrapped, close and save operate on the entity set as a whole.
    entity = null;
    this.entitySetControl = entitySetControl;
    return true;
  }

  /**
   * This method is called before a call to open(). It finishes the editing of
   * the entities which are contained in the dataform. If there are changes
   * they are either saved or discarded.
   * 
   * @param ask
   *          whether the user is asked to save the changes
   * @return true = finish the edit mode and call a open afterwards
   *         false = do not finish the edit mode, the data form
   *         remains open
   */
  protected final boolean close(boolean ask) {
    boolean enabled = entity != null
        && ((entity.getEntityState() == 0 && entity.getHome()
            .insertAllowed()) || (entity.getEntityState() != 0 && entity
            .getProperties().modifyAllowed()));
    // An entity in state 2 is never saved or asked about here. The entity set is only consulted
    // when no single entity is wrapped.
    if ((entity != null && entity.getEntityState() != 2
        && entity.isChanged() && enabled)
        || (entity == null && entitySetControl != null && entitySetControl
            .getEntitySet().isChanged())) {
      if (entity != null) {
        AppUIRuleManager.emptyLastFiredUIRule(entity.getID());
      }
      int ret = 4;
      if (ask) {
        ret = AppMessageBox.showConfirm(1000075L,
            158581L, AppMessageBox.Type.YESNOCANCEL);
      }
      // ret starts at 4, so when the user is not asked, pending changes are discarded. Answer 3
      // saves, and any other answer keeps the form open by returning false.
      switch (ret) {
        case 3:
          return save();
        case 4:
          return cancelEdit();

        default:
          return false;
      }
    } else {
      if (entity != null) {
        entity.cancelEdit();
      }
    }
    return true;
  }

  /**
   * Saves the data in the data binder into the entity. Dependent on the state
   * (edit or new) it is saved at the server.
   * 
   * @return true = saved or no change false = not successful.
   */
  public final boolean save() {
    // The caller's audit-ignore flag is captured here and set to true for the whole save, so only
    // the saveEdit call below writes audit lines under the caller's setting. The finally block
    // restores the captured value on every exit path.
    boolean ignoreFollowingLines = AppAudit.ignoreFollowingAuditLines();
    AppAudit.setIgnoreFollowingAuditLines(true);
    boolean isNew = false;
    try {
      if (entity != null) {
        isNew = entity.isNew();
        if (isNew) {
          armSaveInsert.startTransaction();
        } else {
          armSaveUpdate.startTransaction();
        }
      }
      if (entity != null && entity.getEntityState() != 2
          && entity.isChanged()) {
        if (AppUIRuleManager.checkForRules(entity,
            4, null)) {
          if (onlyTransferChangesWhenSave) {
            if (entity.isAggregated()) {
              // Aggregated entities of this one type transfer through transferChanges7490 with
              // fixed arguments. Every other aggregated entity transfers without validation, and a
              // non-aggregated entity uses the ordinary transferChanges.
              if (entity.getEntity().equals(
                  665649174L)) {
                ((AppEntity) entity).transferChanges7490(
                    0,
                    false, false, true);
              } else {
                entity.transferWithoutValidation();
              }
            } else {
              entity.transferChanges();
            }
            isSaved = true;
          } else {
            // The caller's audit setting applies only while saveEdit runs. Suppression is switched
            // back on before the message below can cause further audit lines.
            AppAudit.setIgnoreFollowingAuditLines(ignoreFollowingLines);
            entity.saveEdit();
            AppAudit.setIgnoreFollowingAuditLines(true);
            isSaved = true;

            // The functional id is reported only for an entity that was new before the save, and
            // only when this general setting is true.
            if (isNew && entity.getFunctionalId() != null
                && AppGeneralSettings.getValueAsBoolean(155882L)) {
              AppException ex = AppMsg.create(396225L,
                  new Object[] { getEntityInfo(), entity.getFunctionalId() });
              AppMessageBox.showError(AppSystem.getVersionInfo()
                  .getProductName(), ex, AppMessageBox.Type.OK, AppMessageBox.Severity.INFORMATION,
                  new AppMessageBox.Parameter[0]);
            }
          }
        } else {
          AppAudit.setIgnoreFollowingAuditLines(ignoreFollowingLines);
          return false;
        }
      }
      if (entity == null && entitySetControl != null
          && entitySetControl.getEntitySet().isChanged()) {
        // This branch runs only when no single entity is wrapped, so the rules are checked with a
        // null entity and the whole entity set is saved.
        if (AppUIRuleManager.checkForRules(entity,
            4, null)) {
          entitySetControl.getEntitySet().saveChanges();
          isSaved = true;
        } else {
          AppAudit.setIgnoreFollowingAuditLines(ignoreFollowingLines);
          return false;
        }
      }
      AppAudit.setIgnoreFollowingAuditLines(ignoreFollowingLines);
      return true;
    } catch (AppException ex) {
      showMessageBox(ex, 1000075L, true);
      return false;
    } catch (Throwable th) {
      AppMessageBox.showError(th);
      return false;
    } finally {
      AppAudit.setIgnoreFollowingAuditLines(ignoreFollowingLines);
      // isNew only becomes true when an entity was new, so the transaction stopped here is the one
      // started above.
      if (isNew) {
        armSaveInsert.stopTransaction();
      } else {
        armSaveUpdate.stopTransaction();
      }
    }
  }

  /**
   * Cancels the editing of the entity and reset changes, additions, deletions
   * on entity attributes and entity relationships (aggregations).
   * 
   * @return true if canceled
   */
  protected final boolean cancelEdit() {
    try {
      // An unchanged entity is left in its edit state and still counts as canceled.
      if (entity != null && entity.isChanged()) {
        entity.cancelEdit();
      }
      return true;
    } catch (AppException ex) {
      showMessageBox(ex, 1000075L, true);
      return false;
    } catch (Throwable th) {
      AppMessageBox.showError(th);
      return false;
    }
  }

  /**
   * Removes the entity from server
   * 
   * @return whether removed
   */
  protected final boolean destroy() {
    if (entity != null) {
      armDelete.startTransaction();
      try {
        // The delete transaction is stopped even when removal throws. Such a throwable is shown
        // and false is returned.
        return removeEntity(entity);
      } catch (Throwable th) {
        AppMessageBox.showError(1000037L, th);
      } finally {
        armDelete.stopTransaction();
      }
    }
    return false;
  }

  /**
   * Utility method to remove the given entity from server.
   * 
   * @param entity
   * @return true if successful
   */
  protected static boolean removeEntity(IAppEntity entity) {
    boolean isRemoved = false;
    try {
      entity.destroy();
      isRemoved = true;
    } catch (Throwable th) {
      // A throwable that is not an AppException is swallowed here without a message, and the
      // method returns false.
      if (th instanceof AppException) {
        AppException ex = ((AppException) th);
        String msgText = ex.getMessage();
        // Error id 14 with a message offers the dependencies dialog, and OK retries the destroy. A
        // failure of that retry propagates to the caller.
        if (msgText != null && ex.getId() == 14) {
          // referential integrity exception
          IAppEntitySet dependencies = entity.getDependencies();
          if (dependencies != null) {
            Shell shell = Display.getCurrent().getActiveShell();
            AppRemoveErrorDialog errorDialog = new AppRemoveErrorDialog(shell,
                dependencies, msgText, entity.getEntityInfo().getText());
            if (errorDialog.open() == Window.OK) {
              entity.destroy();
              isRemoved = true;
            }
          } else if (ex.getParameter(0) instanceof String) {
            AppMessageBox.showInformation(1000037L, (String) ex
                    .getParameter(0));
          }
        } else {
          AppMessageBox.showError(AppUIManager
              .getLabelText(1000037L), ex);
        }
      }
    }
    return isRemoved;
  }

  /**
   * Utility method to remove the given entity from the given entity set.
   * 
   * @param entitySet
   * @param id
   * @return true if successful
   */
  protected static boolean removeEntity(IAppEntitySet entitySet, AppOID id) {
    boolean isRemoved = false;
    try {
      // An id that the set does not contain is not an error; it simply yields false.
      if (entitySet.containsOID(id)) {
        entitySet.delete(id);
        isRemoved = true;
      }
    } catch (AppException ex) {
      String msgText = ex.getMessage();
      if (msgText != null && ex.getId() == 14) {
        // referential integrity exception
        IAppEntitySet dependencies = entitySet.getDependencies(id);
        if (dependencies != null) {
          Shell shell = Display.getCurrent().getActiveShell();
          AppRemoveErrorDialog errorDialog = new AppRemoveErrorDialog(shell,
              dependencies, msgText, AppObjectModel.getEntityInfo(
                  entitySet.getEntity(id)).getText());
          if (errorDialog.open() == Window.OK) {
            entitySet.delete(id);
            isRemoved = true;
          }
        } else if (ex.getParameter(0) instanceof String) {
          AppMessageBox.showInformation(1000037L, (String) ex
                  .getParameter(0));
        }
      } else {
        AppMessageBox.showError(AppUIManager
            .getLabelText(1000037L), ex);
      }
    } catch (Throwable th) {
      AppMessageBox.showError(AppUIManager
          .getLabelText(1000037L), th);
    }
    return isRemoved;
  }



  protected final boolean isSaved() {
    return isSaved;
  }



  protected void setIgnoreAuthorizations(boolean b) {
    ignoreAuthorizations = b;
  }

  protected boolean getIgnoreAuthorizations() {
    return ignoreAuthorizations;
  }

  /**
   * Shows a {@link AppMessageBox} with the {@link AppException}
   * 
   * @param ex
   *          the {@link AppException} to show
   * @param titleID
   *          the title ID
   * @param reopenForm
   *          whether the form of the failing attribute context may be opened
   */
  private void showMessageBox(AppException ex, long titleID, boolean reopenForm) {
    boolean showed = false;
    if (ex != null) {
      // For error id 18, answer 3 locks this entity and form read-only and opens a second form on
      // the same entity. That form offers a merge, and closing it refreshes this entity's edit
      // state. The method returns without the generic error in both cases.
      if (ex.getId() == 18 && entity != null) {
        if (AppMessageBox.showWarning(1000075L,
            281479539064838L, AppMessageBox.Type.YESNO, new String
            [0]) == 3) {
          try {
            entity.getProperties().setDeleteAllowed(false);
            entity.getProperties().setModifyAllowed(false);
            binder.setFieldsReadonly(true);
            final Shell activeShell = Display.getCurrent().getActiveShell();
            final AppAbstractForm activeForm = (AppAbstractForm) activeShell
                .getData("sd.form.current");

            if (activeForm instanceof AppDataForm) {
              final AppDataForm activeDataForm = (AppDataForm) activeForm;
              activeDataForm.setReadonly(true);
              activeDataForm.updateCommandBar();
            }

            // open a second form on the same entity, offering a merge dialog
            final IAppDataWindow dw = AppDataFormManager.get(activeShell,
                entityInfo, null);
            ((AppDataForm) dw).addOnFormEvent(new Listener() {
              public void handleEvent(Event e) {
                if (e instanceof FormEvent) {
                  // Only form events of type 12 start the merge between this entity and the second
                  // form's entity.
                  if (((FormEvent) e).type == 12) {
                    AppMergeDialog diff = new AppMergeDialog(((Window) dw).getShell(),
                        activeForm);
                    diff.setAutoCloseDataForm(true);
                    diff.merge(entity, dw.getEntity());
                    diff.show();
                  }
                }
              }
            });
            if (dw.open(entity.getID(), false)) {

              dw.addOnClosing(new Listener() {
                public void handleEvent(Event e) {
                  entity.refreshEdit();
                }
              });
              binder.setFieldsReadonly(true);
              dw.show();
            } else {
              dw.close();
            }
          } catch (Throwable e) {
            AppMessageBox.showError(e);
          }
        }
        return;
      } else if (reopenForm && ex.getAttributeContext() != null) {
        try {
          // When the error belongs to another entity, that entity's form is opened through the
          // entity set control bound to the failing attribute. The error is shown there once, and
          // the generic message at the end is suppressed.
          if (ex.appOID.longValue() != entity.getID().longValue()) {
            IAppDataField f = binder.getBinding(ex.atrID).getFields()[0];
            binder.updateBinding(binder.getBinding(ex.atrID), true);
            IAppEntitySetControl esc = (IAppEntitySetControl) f
                .getDelegate();
            AppDataForm dw = (AppDataForm) esc.getDataWindow(ex.appOID, false);
            if (dw.open(esc, false, ex.appOID, true)) {
              AppMessageBox.showError(titleID, ex);
              showed = true;
              dw.show();
            } else {
              dw.close();
            }
          } else {
            AppOID[] attrCtx = ex.getAttributeContext();
            AppOID arcID = attrCtx[0];
            IAppDataField f = binder.getBinding(arcID).getFields()[0];
          }
        } catch (Exception e) {
          AppDebug.println(e);
        }
      }
    }
    // Any path that did not show the error shows it here with the given title.
    if (showed == false) {
      AppMessageBox.showError(titleID, ex);
    }
  }
}
