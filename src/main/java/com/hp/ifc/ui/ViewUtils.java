/*
 * Static helpers for UI actions on entity-set controls and grid views: opening, creating, copying,
 * removing, pasting and reordering entities through data windows, building view settings such as
 * sort keys, format conditions and customizers, and writing a grid's rows as XML or delimited
 * text. Most actions take an IAppEntitySetControl and read its entity info, selected OIDs and
 * entity set. They wrap the work in a wait cursor and report any Throwable through AppLog and
 * AppMessageBox rather than rethrowing it. Entity edits follow beginEdit, setValue and
 * transferChanges, then saveEdit or saveChanges unless the control only transfers changes when
 * saved. Grid output walks the rows from grid.gCtrl.traverse() against the user columns, skipping
 * hidden columns and passing each cell label through filter.
 */
package com.hp.ifc.ui;

import com.hp.ifc.io.AppXmlWriter;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppFilterInfo;
import com.hp.ifc.rep.views.AppFormatInfo;
import com.hp.ifc.rep.views.AppOrderInfo;
import com.hp.ifc.rep.views.AppViewInfoCategoryEnum;
import com.hp.ifc.rep.views.AppViewTypeEnum;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.rep.views.IAppViewTypeInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.print.AppPrintInfo;
import com.hp.ifc.ui.print.AppPrintUtilities;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.IAppComparable;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppAbstractEntitySet;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Holds no state; every member is static, so callers use the class directly and share nothing
 * between calls.
 */
public class ViewUtils {

    /**
     * Opens a data window for each of the selected items of the
     * IAppEntitySetControl and returns the last one, or null if none is left
     * open.
     */
    public static IAppDataWindow openItems(IAppEntitySetControl control,
            int selectionType) {
        // Read before the try block so the catch block can use the entity's text as the title of
        // its error box.
        AppEntityInfo entityInfo = control.getEntityInfo();

        AppOID ids[] = control.getItems(selectionType);
        // A null array, an empty selection, missing view permission or a declined multi-open
        // prompt all return null before any window is touched.
        if (!getAllowOpenItems(ids, entityInfo)) {
            return null;
        }

        IAppDataWindow dw = null;
        try {
            // Starts true and is not reset for each id, so an item whose window was already
            // visible keeps the value left by the previous item; only a call to open() changes it.
            boolean showForm = true;

            for (int i = 0; i < ids.length; i++) {

                // Each id gets its data window from the control; dw ends up holding the window of
                // the last id, and that is the one returned.
                dw = control.getDataWindow(ids[i], false);
              // A window that is already visible is only restored from minimized, and only when it
              // is a JFace Dialog; any other window is opened for this id with the control's
              // read-only flag.
              if (dw.getVisible()){
                if(dw instanceof Dialog) ((Dialog)dw).getShell().setMinimized(false);
              }
              else
                showForm = dw.open(control, control.getReadOnly(), ids[i]);

                if (dw instanceof AppDataForm) {
                    AppDataEntity dataEntity = ((AppDataForm) dw)
                            .getDataEntity();
                    if (dataEntity != null) {
                        // Only forms whose data entity defers transfers until save reach this
                        // check, which decides whether that mode may stay on.
                        if (dataEntity.getOnlyTransferChangesWhenSave()) {

                            // OnlyTransferChangesWhenSave on the form is true
                            // By default, activate it only if parent form
                            // activate it too
                            boolean keepTransferChangesOption = true;
                            AppAbstractForm parentOfForm = ((AppDataForm) dw)
                                    .getParentOfForm();
                            IAppEntity entity = ((AppDataForm) dw).getEntity();

                            // With no parent form the mode is turned off. A parent that is not an
                            // AppDataForm keeps it on, as does a data-form parent unless the case
                            // below applies.
                            if (parentOfForm == null)
                                keepTransferChangesOption = false;
                            else if (parentOfForm instanceof AppDataForm) {

                                // For example, a read-write child opened from a read-only parent
                                // loses the mode, while read-only under read-only or read-write
                                // under read-write keeps it.
                                if (!((AppDataForm) dw).getReadonly()
                                        && ((AppDataForm) parentOfForm)
                                                .getReadonly()) {
                                    // if this form is read-write and his parent
                                    // form
                                    // is read-only
                                    // then we can't keep
                                    // OnlyTransferChangesWhenSave activate
                                    keepTransferChangesOption = false;
                                }
                            }
                            // Listener registration needs both the entity to be an AppEntity and
                            // the control's set to be an AppAbstractEntitySet; otherwise only the
                            // flag is cleared.
                            if (!keepTransferChangesOption) {
                                dataEntity
                                        .setOnlyTransferChangesWhenSave(false);

                                // Register the entity set as listener of the
                                // entity.
                                if (entity instanceof AppEntity) {
                                    IAppEntitySet entitySet = control
                                            .getEntitySet();
                                    if (entitySet instanceof AppAbstractEntitySet) {
                                        ((AppEntity) entity)
                                                .addEntityListener((AppAbstractEntitySet) entitySet);
                                    }
                                }
                            }
                        }
                    }
                }
                // Forms that were closed while opening are not shown.
                if (!((dw instanceof AppDataForm) && ((AppDataForm) dw)
                        .isP6681Closed())) {

                    // A window that was already visible and is a Dialog has its shell opened again
                    // to bring it forward; other windows go through show().
                    if (showForm)
                        if(dw.getVisible() && (dw instanceof Dialog))
                        {
                         ((Dialog)dw).getShell().open();
                        }
                        else
                           dw.show();
                }
            }

            // Only the last window is checked. If its shell is missing or disposed, null is
            // returned even when earlier windows in the loop are still open.
            if (dw instanceof Dialog) {
                if (null == ((Dialog) dw).getShell()
                        || ((Dialog) dw).getShell().isDisposed())
                    return null;
            }
        } catch (Throwable e) {
            // Any failure ends the loop; windows opened for earlier ids stay as they are, and null
            // is returned.
            AppLog.log(e);
            AppMessageBox.showError(entityInfo.getText(), e);
            return null;
        }
        return dw;
    }

    /**
     * Returns true only when the entity type may be viewed and there is exactly one id, or there
     * are several ids and the warning prompt returns 3. For example, a null entityInfo leaves
     * retCode at 4, giving false; an empty array breaks out at case 0, giving false; one id sets
     * 3, giving true; five ids show the prompt with the count 5 and its answer decides.
     */
    public static boolean getAllowOpenItems(AppOID ids[], AppEntityInfo entityInfo) {
        boolean allowed = (null != entityInfo) ? AppUIManager.getSession()
                .getEntityHome(entityInfo.getID()).viewAllowed() : false;
        // Default code, so every path that does not set 3 yields false.
        int retCode = 4;
        if (null != ids && allowed) {
            switch (ids.length) {
            case 0:
                break;
            case 1:
                retCode = 3;
                break;
            default:
                String message = AppMsg.translate(155017L, null, null,
                        new Integer(ids.length));
                retCode = AppMessageBox.showMessage(AppUIManager
                        .getLabelText(1000076L), message,
                        AppMessageBox.Type.YESNO, AppMessageBox.Severity.WARNING);
            }
        }
        return retCode == 3;
    }

    /**
     * Creates a fresh window for one object. When open() reports failure the window is closed
     * instead of shown, so it is not left around unused.
     */
    public static void openItems(Shell shell, AppFormInfo formInfo,
            AppOID objectID) {
        IAppDataWindow diWindow = AppUIManager.createDataWindow(shell,
                formInfo, objectID);
        boolean openOK = diWindow.open(objectID, false);
        if (openOK) {
            diWindow.show();
        } else {
            diWindow.close();
        }

    }

    /**
     * The formInfo is ignored; delegates to {@link #newItem(IAppEntitySetControl)}.
     * 
     * @param control
     * @param formInfo
     */
    public static void newItem(IAppEntitySetControl control, AppFormInfo formInfo) {
        newItem(control);
    }

    /**
     * Returns silently for a null control, a read-only control or a control without entity info.
     */
    public static void newItem(IAppEntitySetControl control) {
        if (null == control)
            return;

        AppEntityInfo entityInfo = control.getEntityInfo();
        if (control.getReadOnly() || null == entityInfo) {
            return;
        }
        // The window is requested for the currently selected id with the flag set to true. If
        // openNew() fails, the window is closed rather than shown.
        IAppDataWindow dw = control
                .getDataWindow(control.getSelectedID(), true);
        if (dw != null) {
            if (dw.openNew(control)) {
                // Forms that were closed while opening are not shown.
                if (!((dw instanceof AppDataForm) && ((AppDataForm) dw)
                        .isP6681Closed()))
                    dw.show();

            } else {
                dw.close();
            }
        }
    }

    /**
     * Needs a selected id, a writable control and entity info; otherwise nothing happens.
     */
    public static void copyItem(IAppEntitySetControl control) {
        AppEntityInfo entityInfo = control.getEntityInfo();
        AppOID selectedID = control.getSelectedID();
        if (null == selectedID || control.getReadOnly()
                || null == entityInfo) {
            return;
        }
        try {
            // The wait cursor is closed in the finally block, so it is cleared even when creating
            // or copying fails.
            AppCursor.openWaitCursor(control.getControl());

            IAppDataWindow dw = control
                    .getDataWindow(selectedID, true);
            if (null != dw) {
                // The window itself performs the copy of the selected entity into the control.
                dw.copyItem(control, selectedID);
            }
        } catch (Throwable e) {
            AppLog.log(e);
            AppMessageBox.showError(control.getEntityInfo().getText(), e);
        } finally {
            AppCursor.closeWaitCursor(control.getControl());
        }
    }

    public static void openMultipleUpdate(IAppEntitySetControl control,
            int selectionType) {
        // Both the session role's update-all permission and a writable control are required;
        // without them the method returns before showing the wait cursor.
        boolean allowed = AppUIManager.getSession().getRoleInfo()
                .updateAllAllowed()
                && !control.getReadOnly();
        if (!allowed)
            return;

        try {
            // Here the cursor is set on the control's shell rather than on the control itself, and
            // it is cleared on that same shell in the finally block.
            AppCursor.openWaitCursor(control.getControl().getShell());
            AppOID ids[] = control.getItems(2);
            // The multiple-update dialog opens only when at least one id is returned.
            if (ids != null && ids.length > 0) {
                AppMultipleUpdateDataDialog.open(control, ids);
            }
        } catch (Throwable e) {
            AppLog.log(e);
            AppMessageBox.showError(control.getEntityInfo().getText(), e);
        } finally {
            AppCursor.closeWaitCursor(control.getControl().getShell());
        }
    }

    public static boolean removeItems(IAppEntitySetControl control,
            int selectionType) {
        // Delegates with confirmation turned on.
        return removeItems(control, selectionType, true);
    }

    /**
     * The result is true only when at least one id was not in the control's set and was loaded
     * through the entity home; removals done through the set leave it false.
     */
    public static boolean removeItems(IAppEntitySetControl control,
            int selectionType, boolean bConfirm) {

        boolean done = false;
        try {
            // The cursor is opened before the read-only check, and the outer finally block closes
            // it on the early return as well.
            AppCursor.openWaitCursor(control.getControl());

            if (control.getReadOnly()) {
                return false;
            }

            // Works on the control's selected items; a null or empty selection does nothing and
            // returns false.
            AppOID ids[] = control.getSelectedItems();
            if (ids != null && ids.length > 0) {
                //
                // Confirmation
                //
                int ret = 3;
                if (bConfirm) {
                    switch (ids.length) {
                    // one
                    case 1:
                        // For one item the prompt names the entity, using the entity info looked
                        // up for the selected id.
                        ret = AppMessageBox.showConfirm(
                                1000037L, 17L, new Object[] {control
                                        .getEntityInfo(control.getSelectedID()).getText()
                                });
                        break;
                    // more than one
                    default:
                        // For several items the prompt shows only their count, passed as a string.
                        ret = AppMessageBox.showConfirm(
                                1000037L, 155020L,
                                new Object[] {new Integer(ids.length).toString()
                                });
                        break;
                    }
                }

                // Any other prompt result cancels the whole removal.
                if (ret == 3) {
                    try {
                        // A nested wait cursor, closed by the inner finally block; the outer
                        // finally block closes the cursor again.
                        AppCursor.openWaitCursor(control.getControl());
                        for (int i = 0; i < ids.length; i++) {
                            IAppEntity entity = null;
                            // Each id has its own try block, so a failure on one id is logged and
                            // shown and the loop moves on to the next.
                            try {
                                // the entity set has the possibility to have
                                // removed entities on the fly
                                if (control.getOnlyTransferChangesWhenSave()) {
                                    AppDataEntity.removeEntity(control
                                            .getEntitySet(), ids[i]);
                                } else if (control.getEntitySet().containsOID(
                                		ids[i]))
                                    entity = control.getEntitySet()
                                            .open(ids[i]);
                                else {
                                    entity = AppUIManager.getEntityHome(
                                            control.getEntityInfo().getID())
                                            .open(ids[i],
                                                    new AppAttributeSelection());
                                    done = true;
                                }

                                if (!control.getOnlyTransferChangesWhenSave()) {

                                    // Each opened entity must allow deletion; otherwise an AppMsg
                                    // exception carrying the entity type id is thrown for this id
                                    // and caught below.
                                    if (!entity.getProperties().deleteAllowed()) {
                                        throw AppMsg.create(
                                                1011417089L, entity
                                                        .getEntityInfo().getID());
                                    }

                                    AppDataEntity.removeEntity(entity);
                                    // After a removal, the cache for this entity type is marked as
                                    // not fresh, but only when the entity's info and its id are
                                    // present.
                                    if(entity.getEntityInfo() != null && entity.getEntityInfo().getID() != null)
                                       AppCacheManager.setAsUnFresh(entity.getEntityInfo().getID());
                                    entity = null;
                                }

                            } catch (Throwable e) {
                                AppLog.log(e);
                                AppMessageBox.showError(e);
                            }
                        }
                    } finally {
                        AppCursor.closeWaitCursor(control.getControl());
                    }
                }

            }
        } catch (Throwable e) {
            AppLog.log(e);
            AppMessageBox.showError(control.getEntityInfo().getText(), e);
        } finally {
            AppCursor.closeWaitCursor(control.getControl());
        }

        return done;
    }

    public static void editCopy(IAppEntitySetControl control) {
        try {
            // Copies the control's selected data object to the clipboard of the control's display;
            // with no selection nothing happens.
            DataObject dataObject = control.getSelectedDataObject();
            if (dataObject != null)
                dataObject.copyToClipboard(control.getControl().getDisplay());
        } catch (Throwable ex) {
            // Any failure requests a garbage collection and then shows a critical message; unlike
            // the other actions, the error is not logged.
            System.gc();
            AppMessageBox
                    .showMessage(
                            "Error while reading records into memory",
                            281478412304465L,
                            AppMessageBox.Type.OK,
                            AppMessageBox.Severity.CRITICAL, new String[]{});
        }
    }

    public static void editPaste(IAppEntitySetControl control) {
    	// Passes no attribute path and no value, so it pastes only.
    	editPaste(control, null, null);
    }
    
    public static void editPaste(IAppEntitySetControl control, AppOID[] IDs, Object value) {
        try {
            // Reads back what is on the clipboard of the control's display; a null result makes
            // isEditable false and nothing is pasted.
            AppDataObject obj = DataObject
                    .getDataObjectFromClipboard(control.getControl()
                            .getDisplay());

            boolean isEditable = !control.getReadOnly()
                    && null != control.getEntitySet() && null != obj;

            // Pasting is allowed if the data was copied from this control's
            // entity set or the control has no filtered attribute.
            if (isEditable
                    && ((control.getEntitySet() == obj.getEntitySet()) || (null == control
                            .getFilteredAttributeID()))) {

                // Both the source entity set and the copied ids must be present on the clipboard
                // object.
                if (null != obj.getEntitySet() && null != obj.getIDs()) {

                    AppAttributeSelection selection;

                    // This window for the source entity type is used only for its attribute
                    // selection and is closed right after. Without a window, the source set's own
                    // selection is used.
                    IAppDataWindow dw = AppUIManager.createDataWindow((Composite) control.getControl(),
                            obj.getEntitySet().getEntityInfo());
                    if (null == dw) {
                        selection = obj.getEntitySet().getAttributeSelection();
                    } else
                        selection = dw.getAttributeSelection();

                    if (dw != null)
                        dw.close();

                    AppEntityInfo entityInfo = control.getEntityInfo();
                    // A second window for the target entity type supplies the target selection and
                    // is used to show any entity whose save fails.
                    dw = AppUIManager.createDataWindow((Composite) control.getControl(), entityInfo);
                    for (int i = 0; i < obj.getIDs().length; i++) {
                        IAppEntity entity = null;

                        // Within the same set the entity is copied in place with the source
                        // selection. Across sets, the source entity is opened with that selection
                        // and added as a new entity using the target selection.
                        if (control.getEntitySet() == obj.getEntitySet()) {
                            entity = control.getEntitySet().copy(
                                    obj.getIDs()[i], selection);
                        } else {

                            AppAttributeSelection targetSelection;
                            if (null == dw)
                                targetSelection = control.getEntitySet()
                                        .getAttributeSelection();
                            else
                                targetSelection = dw.getAttributeSelection();

                            // brings in the source
                            IAppEntity sourceEntity = obj.getEntitySet()
                                    .open(obj.getIDs()[i], selection);

                            entity = control.getEntitySet()
                                    .addNewEntity(sourceEntity, true, targetSelection);
                        }

                        try {

                            // When the control has a selection and the entity type's parent
                            // attribute has the system type tested here, the new entity's parent
                            // attribute is set to the selected id.
                            if (control.getSelectedID() != null
                                    && entityInfo.getParentAttributeID() != null
                                    && AppObjectModel.getAttributeInfo(
                                    		entityInfo.getParentAttributeID())
                                    		.getSystemType() == 372965377L)
                            {
                                entity.setValue(entityInfo
                                        .getParentAttributeID(), control
                                        .getSelectedID());
                            }

                            // set the new value
                            if(IDs != null && value != null)
                            {
                            	// A two-element IDs array is a path: for example, with IDs {a, b},
                            	// the value at a must be an entity, whose b is set and whose
                            	// changes are transferred. With any other length only IDs[0] is
                            	// set, on the new entity itself.
                            	if(IDs.length == 2)
                            	{
                            		Object obj1 = entity.getValue(IDs[0]);
                            		if(obj1 instanceof IAppEntity)
                            		{
                            			IAppEntity childOfEntity = (IAppEntity)obj1;
                            			childOfEntity.setValue(IDs[1], value);
                            			childOfEntity.transferChanges();
                            		}
                            	}
                            	else
                            	{
                            		entity.setValue(IDs[0], value);
                            	}
                            }

                            if (null != entity) {
                                // Saves at once when the control does not defer to save and the
                                // entity has changes; otherwise the changes are only transferred
                                // into the set.
                                if (!control.getOnlyTransferChangesWhenSave()
                                        && entity.isChanged())
                                    entity.saveEdit();
                                else
                                    entity.transferChanges();
                            }

                        } catch (AppException axp) {
                            // Only an AppException is handled per entity: the entity is opened in
                            // the target window and shown so it can be corrected. Any other
                            // Throwable reaches the outer catch block and stops the rest of the
                            // paste.
                            if (dw != null) {
                                dw.open(entity, false);
                                dw.show();
                            }
                        }

                    }
                    // The target window is closed unless a failed entity was shown in it.
                    if (dw != null && !dw.getVisible()) {
                        dw.close();
                    }

                }
            }
        } catch (Throwable e) {
            AppLog.log(e);
            AppMessageBox.showError(e);
        }
    }

    /**
     * Maps each sort key's attribute to a grid column and applies the matches through two parallel
     * lists of column indices and orders. For example, keys on A and B, where A is column 2 and B
     * is not in the grid, give indices [2] with A's order.
     */
    static final void setSortKeys(AppGridView grid, IAppViewInfo viewInfo) {
        AppOrderInfo[] oi = viewInfo.getSortKeys();

        // optimistic: only user columns can be sortable
        List sortIndices = new ArrayList();
        List order = new ArrayList();

        if (oi != null && oi.length > 0) {
            int userColIndices = grid.gCtrl.getColumnCount();

            for (int i = 0; i < oi.length; i++) {
                short idx = grid.getIColumnIndexForAttribute(oi[i]
                        .getFieldInfo().getAttribute());
                // Keys whose attribute is not in the grid (-1) or whose index is above the column
                // count are dropped.
                if (idx != -1 && idx <= userColIndices) {
                    sortIndices.add(new Integer(idx));
                    // The order is added in the same position as its index, so both lists stay
                    // aligned.
                    order.add(IColumn.Order.valueOf(oi[i].getSortOrder()));
                }
            }
        }

        // When no key matches, the grid's current sort is left untouched.
        if (sortIndices.size() == 0)
            return;

        int indices[] = new int[sortIndices.size()];
        for (int i = 0; i < indices.length; i++)
            indices[i] = ((Integer) sortIndices.get(i)).intValue();

        grid.gCtrl.setSortColumns(indices, (IColumn.Order[]) order
                .toArray(new IColumn.Order[order.size()]));
    }

    static final void setFmtConditions(AppGridView grid, IAppViewInfo viewInfo,
            IAppFormatProvider dataProvider) {

        // Adds a format to the provider for each enabled format that has a condition; disabled
        // formats and formats without a condition are skipped.
        AppFormatInfo fmti[] = viewInfo.getFmtConditions();
        AppConditionInfo con = null;
        AppFormatInfo fmt = null;
        AppOID[] attr = null;
        AppAttributeInfo attrInfo = null;

        if (fmti != null) {
            for (int i = 0; i < fmti.length; i++) {
                fmt = fmti[i];
                con = fmt.getConditionInfo();

                //
                // Don't put invalid formats.
                //
                if (fmt.getEnabled() && (null != con)) {
                    attr = con.getAttribute();

                    // attrInfo will be used if the attribute is an Object
                    // Reference
                    // Indeed for an object reference we need to check the type
                    // of the last one
                    attrInfo = (null != attr && attr.length > 0) ? AppObjectModel
                            .getAttributeInfo(attr[attr.length - 1]) : null;

                    // Formats whose path is null or empty, or whose last attribute is unknown to
                    // the object model, are skipped.
                    if (null != attr && null != attrInfo)

                        if ((con.getOperator() == 0
                                || (con.getOperator() == 1) || (con
                                .getOperator() == 26))
                                && con.getValues() != null
                                && con.getValues().length > 1) {
                            // One format condition is added per value.
                            Object[] values = con.getValues();

                            for (int vi = 0; vi < values.length; vi++) {
                                Object value = values[vi];
                                addFormat(fmt, dataProvider, attr, value, value);
                            }
                        } else {
                            addFormat(fmt, dataProvider, attr, con.getValue(0),
                                    con.getValue(1));
                        }
                }
            }
        }
    }

    /**
     * Takes the operator from the condition's criterium operator and remaps it only for a Boolean
     * first value before handing everything to the provider.
     */
    private static void addFormat(AppFormatInfo fmt,
            IAppFormatProvider dataProvider, AppOID[] attr, Object value1,
            Object value2) {

        int operator = fmt.getConditionInfo()
                .getCriteriumOperator().value;

        Object value = value1;

        if (value instanceof Boolean) {
            Boolean boolValue = ((Boolean) value);

            Double result = new Double(0);
            // With a Boolean value, true with operator 0 or false with operator 1 becomes 2, and
            // every other Boolean combination becomes 3. For example, false with operator 0
            // becomes 3. Non-Boolean values keep their operator.
            if (((boolValue.booleanValue()) && operator == 0)
                    || ((!boolValue.booleanValue()) && operator == 1)) {
                operator = 2;
            } else {
                operator = 3;
            }
        }

        // The original value1 and value2 are passed on unchanged; only the operator may differ.
        dataProvider.addFormat(fmt, attr, operator, value1, value2);
    }

    public static boolean getShowPicturesInViews() {
        // Reads a user resource flag that defaults to true when it is not set.
        return AppUIManager.getUserResources()
            .getProperty("ShowPictures.Views", true);
        }

    /**
     * Returns null for a null array. Otherwise it joins the texts of the fields visible to the
     * session role with "; ", or uses a fixed caption when none are visible.
     */
    public static final String toString(AppEntityInfo eInfo, AppFieldInfo fields[]) {
        String strng = null;
        if (null != fields) {
            StringBuilder buf = new StringBuilder();
            // Sorts the caller's array in place, so the caller sees the new order afterwards.
            AppArrays.sort((IAppComparable[]) fields);
            for (int i = 0; i < fields.length; i++) {

                if (null != fields[i]) {
                    if (fields[i].getVisible(AppUIManager.getSession()
                            .getRoleInfo(), eInfo)) {
                        buf.append(fields[i].getText() + "; ");
                    }
                }
            }

            int charNums = buf.length();
            if (charNums > 0) {
                // Cuts the trailing "; " separator; for example, visible fields A and B give "A;
                // B".
                buf.setLength(charNums - 2);
            } else
                buf.append(AppUIManager.getCaptionText(2806120538L, false));

            strng = buf.toString();
        }

        return strng;
    }

    /**
     * Returns null for a null array. Otherwise it joins each order's field text, followed by a
     * lowercased caption in parentheses for sort order -1 or 1, with "; " between entries.
     */
    public static final String toString(AppOrderInfo orders[]) {
        String val = null;
        if (null != orders) {
            StringBuilder buf = new StringBuilder();

            for (int i = 0; i < orders.length; i++) {

                if (null != orders[i]) {
                    buf.append(orders[i].getFieldInfo().toString());

                    String orderStr = null;
                    // For example, a field shown as Name with sort order 1 gives "Name (" plus the
                    // lowercased caption 1000098 plus ")"; any other sort order gets no suffix.
                    switch (orders[i].getSortOrder()) {
                    case -1:
                        orderStr = AppUIManager.getCaptionText(1000099L, false);
                        break;
                    case 1:
                        orderStr = AppUIManager.getCaptionText(1000098L, false);
                        break;
                    default:
                        break;
                    }

                    if (null != orderStr) {
                        buf.append(" (");
                        buf.append(orderStr.toLowerCase());
                        buf.append(")");
                    }
                    buf.append("; ");
                }
            }

            int charNums = buf.length();
            if (charNums > 0) {
                // Removes the final "; "; when nothing was written, the same fixed caption as in
                // the field version is used.
                buf.setLength(charNums - 2);
            } else {
                buf.append(AppUIManager.getCaptionText(2806120538L, false));
            }
            val = buf.toString();
        }

        return val;
    }

    public static final String toString(AppFilterInfo filter) {
        String val = null;
        if (null != filter) {
            // Picks one of two labels: the first when the filter has no conditions and no
            // exclusive-blocked compound expressions, the second otherwise. A null filter gives
            // null.
            val = AppUIManager.getLabelProvider().getLabelText((filter.getConditionInfo().length ==

            0 && (filter.getConditionCompound() == null ||
                    filter.getConditionCompound().getExpressionsExlusiveBlocked() ==
                    null ||
                    filter.getConditionCompound().getExpressionsExlusiveBlocked().length == 0)) ? 4806410252L :
                    ( 4806410251L));
        }

        return val;
    }

    /**
     * Sorts in place and returns the same array; null passes through.
     */
    public static final AppFieldInfo[] sortFields(AppFieldInfo[] fields) {
        if (null != fields) {
            AppArrays.sort((IAppComparable[]) fields);
        }
        return fields;
    }

    /**
     * The first field whose attribute path matches decides the result through its visibility for
     * the session role; no match gives false. The method is synchronized on the class.
     */
    public static final synchronized boolean isAttributeVisible(
            AppEntityInfo eInfo, AppFieldInfo[] fields, AppOID attribute[]) {
        boolean visible = false;
        if (fields != null) {
            for (int i = 0; i < fields.length; i++) {
                if (fields[i] != null && fields[i].equalAttribute(attribute)) {
                    visible = fields[i].getVisible(AppUIManager.getSession()
                            .getRoleInfo(), eInfo);
                    break;
                }
            }
        }

        return visible;
    }

    public static final IAppViewCustomizer.CustomizerInfo getCustomizerInfo(
            IAppViewInfo viewInfo) {
        // A null view info gives null.
        if (viewInfo != null) {
            IAppViewTypeInfo typeInfo = viewInfo.getViewTypeInfo();

            try {
                // This works only if the class has (and the inheritance tree
                // has) an inner class call $CustomizerInfo.

                Class<?> viewerClass = typeInfo.getViewerClass();
                boolean foundInnerClass = false;

                while (!foundInnerClass) {
                    try {
                        viewerClass = Class.forName(viewerClass.getName()
                                + "$CustomizerInfo");
                        foundInnerClass = true;
                    } catch (Exception e) {
                        viewerClass = viewerClass.getSuperclass();
                    }
                }

                // The found class is created through its no-argument constructor and cast to
                // CustomizerInfo; failures are logged and give null.
                Object obj = viewerClass.newInstance();
                if (obj != null) {
                    return (IAppViewCustomizer.CustomizerInfo) obj;
                }

            } catch (Exception e) {
                AppLog.log(e);
            }
        }

        return null;
    }

    public static String toString(int viewType) {
        // Inserts the name of the view type into a fixed label.
        String text = AppUIManager.getLabelText(4806410258L, new String[] {
            AppViewTypeEnum.toString(viewType)
        });
        return text;
    }

    public static final String toString(AppFormatInfo[] formats) {
        // Any non-null array, even an empty one, gives the same fixed label; null gives null.
        return (null == formats) ? null
                : 
                    AppUIManager.getLabelText(4806410259L);
    }

    @SuppressWarnings("unchecked")
    public static final IAppViewCustomizer getCustomizer(IAppViewInfo viewInfo,
            int category, Shell shell) {

        // An invalid category throws a RuntimeException to the caller. Failures for a valid
        // category are only logged and give null.
        if (AppViewInfoCategoryEnum.valid(category)) {
            try {
                IAppViewCustomizer.CustomizerInfo cusInfo = getCustomizerInfo(viewInfo);
                if (cusInfo == null)
                    return null;

                // check if it has a constructor
                Class constructorArg[] = new Class[] {Shell.class
                };
                // The customizer class for the category must declare a constructor taking one
                // Shell; it is called with the given shell.
                Class customizerClass = cusInfo.getCustomizer(category);
                Constructor constructor = customizerClass
                        .getDeclaredConstructor(constructorArg);
                Object obj = constructor.newInstance(new Object[] {shell});
                if (obj != null) {
                    return (IAppViewCustomizer) obj;
                }
            } catch (Exception e) {
                AppLog.log(e);
            }

            return null;
        } else {
            throw new RuntimeException("invalid category.");
        }
    }

    /**
     * Swaps the ordering-attribute values of the selected entity and the target entity. Nothing
     * happens without both ids, without an ordering attribute, or when either value is not an
     * Integer.
     */
    public static void move(IAppEntitySetControl control, AppOID targetID) {
        try {
            AppCursor.openWaitCursor(control.getControl());

            AppOID sourceID = control.getSelectedID();
            // This return is inside the try block, so the finally block still clears the wait
            // cursor.
            if (targetID == null || sourceID == null) {
                return;
            }

            AppOID moveAttributeID = control.getEntityInfo()
                    .getOrderingAttributeID();
            if (moveAttributeID != null) {
                // Both entities are opened with a selection holding only the ordering attribute.
                AppAttributeSelection sel = new AppAttributeSelection(moveAttributeID);
                IAppEntitySet entitySet = control.getEntitySet();
                IAppEntity sourceEntity = entitySet.open(sourceID, sel);
                IAppEntity targetEntity = entitySet.open(targetID, sel);

                Object source = sourceEntity.getValue(moveAttributeID);
                Object target = targetEntity.getValue(moveAttributeID);
                if (source instanceof Integer && target instanceof Integer) {
                    int sourceIndex = ((Integer) source).intValue();
                    int targetIndex = ((Integer) target).intValue();

                    AppDebug.println("Current: " + sourceIndex);
                    AppDebug.println("Other: " + targetIndex);

                    // When the two values are more than one apart, the target takes the slot next
                    // to the source and the source takes the target's old value. For example,
                    // source 5 and target 2 give target 4 and source 2; source 2 and target 5 give
                    // target 3 and source 5.
                    if ((Math.abs(targetIndex - sourceIndex)) > 1) {
                        targetEntity.beginEdit();
                        int otherTarget = sourceIndex > targetIndex ? sourceIndex - 1
                                : sourceIndex + 1;
                        targetEntity
                                .setValue(moveAttributeID, new Integer(
                                        otherTarget));
                        targetEntity.transferChanges();

                        AppDebug.println("after1: "
                                + targetEntity
                                        .getValueAsString(moveAttributeID));
                        // Each step is saved right away when the control does not defer to save
                        // and the set has changes.
                        if (!control.getOnlyTransferChangesWhenSave()
                                && entitySet.isChanged()) {
                            entitySet.saveChanges();
                        }

                        sourceEntity.beginEdit();
                        sourceEntity.setValue(moveAttributeID, target);
                        sourceEntity.transferChanges();
                        AppDebug.println("after2: "
                                + sourceEntity
                                        .getValueAsString(moveAttributeID));

                        if (!control.getOnlyTransferChangesWhenSave()
                                && entitySet.isChanged()) {
                            entitySet.saveChanges();
                        }
                    } else {
                        // For adjacent or equal values the swap uses -1 as a holding value, so the
                        // two never hold the same value at a save in between. For example, source
                        // 3 and target 4: source becomes -1, target becomes 3, then source becomes
                        // 4.
                        AppDebug.println("1: "
                                + sourceEntity
                                        .getValueAsString(moveAttributeID));
                        sourceEntity.beginEdit();
                        sourceEntity.setValue(moveAttributeID, new Integer(-1));
                        sourceEntity.transferChanges();

                        AppDebug.println("2: "
                                + sourceEntity
                                        .getValueAsString(moveAttributeID));

                        if (!control.getOnlyTransferChangesWhenSave()
                                && entitySet.isChanged()) {
                            entitySet.saveChanges();
                        }

                        targetEntity.beginEdit();
                        targetEntity.setValue(moveAttributeID, source);
                        targetEntity.transferChanges();

                        if (!control.getOnlyTransferChangesWhenSave()
                                && entitySet.isChanged()) {
                            entitySet.saveChanges();
                        }

                        AppDebug.println("3: "
                                + sourceEntity
                                        .getValueAsString(moveAttributeID));

                        // The source is opened from the set again before its last write, after the
                        // saves in between.
                        sourceEntity = entitySet.open(sourceID, sel);
                        sourceEntity.beginEdit();
                        sourceEntity.setValue(moveAttributeID, target);
                        sourceEntity.transferChanges();
                        AppDebug.println("4: "
                                + sourceEntity
                                        .getValueAsString(moveAttributeID));

                        if (!control.getOnlyTransferChangesWhenSave()
                                && entitySet.isChanged()) {
                            entitySet.saveChanges();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            AppLog.log(e);
            AppMessageBox.showError(e);
        } finally {
            AppCursor.closeWaitCursor(control.getControl());
        }
    }

    /**
     * Returns null for null and returns the empty string as is. Otherwise every character from 0
     * to 31 except '\n' and '\r' becomes a space; for example, "a\tb\r\n" becomes "a b\r\n".
     */
    public static String filter(String text) {
        if (text == null) {
            return null;
        } else if (text.equals("")) {
            return text;
        }

        // replace control characters except line breaks by blanks
        char[] chrs = text.toCharArray();
        for (int i = 0; i < chrs.length; i++) {
            if (chrs[i] != '\n' && chrs[i] != '\r' && chrs[i] >= '\0'
                    && chrs[i] <= '\037') {
                chrs[i] = ' ';
            }
        }
        return String.valueOf(chrs);
    }

    public static void toXML(AppGridView grid, OutputStream os,
            AppPrintInfo info) throws IOException {
        // The current selection is captured first and restored in the finally block, even if
        // writing fails.
        AppOID[] tmpIDs = grid.getSelectedItems();
        AppXmlWriter xmlWriter = new AppXmlWriter(os);
        xmlWriter.startElement("OpenView");
        xmlWriter.startElement("info");
        // The info element carries the header's center and right texts and the footer's center
        // text from the print info.
        xmlWriter.attribute("header", info.getHeader().getCenterText());
        xmlWriter.attribute("headerright", info.getHeader().getRightText());
        xmlWriter.attribute("footer", info.getFooter().getCenterText());

        // Header Style
        xmlWriter.startAttribute("headerStyle");
        xmlWriter.endAttribute();

        // Row Style
        xmlWriter.startAttribute("rowStyle");
        StringBuilder buf = new StringBuilder();
        buf.append("background:");
        buf.append(AppXmlWriter.toString(SWTUtils.fromSWTColor(grid
                .getBackground())));
        buf.append("; ");
        buf.append(AppXmlWriter.toString(SWTUtils.fromSWTFont(grid.getFont())));
        xmlWriter.write(buf.toString());
        xmlWriter.endAttribute();

        // Cell Style
        xmlWriter.startAttribute("cellStyle");
        xmlWriter.endAttribute();

        xmlWriter.endElement("info");
        xmlWriter.write("\n");

        xmlWriter.startElement("data");
        try {
            // Redraw is switched off while the rows are written and switched on again in the
            // finally block.
            grid.setRedraw(false);
            fieldsToXML(grid, xmlWriter);
        } finally {
            grid.setSelectedItems(tmpIDs);
            grid.setRedraw(true);
        }
        xmlWriter.endElement("data");
        xmlWriter.endElement("OpenView");
        xmlWriter.flush();
        // The writer is flushed and closed here, so the stream cannot take more output through it.
        xmlWriter.close();
    }

    public static void fieldsToXML(AppGridView grid, AppXmlWriter xmlWriter)
            throws IOException {
        // A null or empty row list writes nothing inside the data element.
        List list = grid.gCtrl.traverse();
        int cnt = (null != list) ? list.size() : 0;
        if (cnt == 0) {
            return;
        }

        IColumn[] userCols = grid.gCtrl.getUserColumns();
        AppEntityInfo entityInfo = grid.getEntityInfo();
        for (int i = 0; i < cnt; i++) {
            GridRecordSet recordSet = (GridRecordSet) list.get(i);

            xmlWriter.startElement("entity");
            // Each row becomes an entity element keyed by the entity type id, or "0" when the grid
            // has no entity info.
            xmlWriter.attribute("key", (entityInfo == null) ? "0" : entityInfo
                    .getID().toString());
            xmlWriter.attribute("caption", (entityInfo == null) ? "" : entityInfo
                    .getText());

            xmlWriter.startElement("group");
            // The group caption comes from the column showing the default show attribute, or the
            // primary key when there is none. If no column shows that attribute, the group gets no
            // caption attribute.
            AppOID fieldId = (entityInfo == null) ? null : entityInfo.getDefaultShowAttributeID();
            if (fieldId == null && entityInfo != null) {
                fieldId = entityInfo.getPrimaryKeyID();
            }
            if (fieldId != null) {
                for (int j = 0; j < userCols.length; j++) {
                    IColumn col = userCols[j];
                    if (!(col instanceof AppGridView.GridViewColumn)) {
                        continue;
                    }

                    if (fieldId.equals(((AppGridView.GridViewColumn) col)
                            .getFieldID())) {
                        String s = filter(col.getLabel(recordSet));
                        xmlWriter.attribute("caption", s);
                        break;
                    }
                }
            } else {
                xmlWriter.attribute("caption", "");
            }

            // Rows without an OID get an empty group; other rows get a field element for each
            // visible user column.
            if (recordSet.getOid() != null) {
                for (int j = 0; j < userCols.length; j++) {
                    IColumn col = userCols[j];
                    if (!col.isVisible()) {
                        continue;
                    }

                    xmlWriter.startElement("field");
                    String name = col.getColumnHeaderText();
                    xmlWriter.attribute("key", name);
                    xmlWriter.attribute("caption", name);
                    // Attribute info is looked up at j + 1, one past the column's position in
                    // userCols; a missing entry is written as the type "Unknown".
                    AppAttributeInfo attrInfo = grid.getAttributeInfo(j + 1);
                    xmlWriter.attribute("type", attrInfo == null ? "Unknown"
                            : attrInfo.getAttributeTypeName());
                    // The width is the column width divided by 20 in integer arithmetic; for
                    // example, 1500 becomes "75pt".
                    xmlWriter.attribute("width", "" + (col.getWidth() / 20)
                            + "pt");
                    // Right and center alignment are written as such; every other SWT alignment is
                    // written as "left".
                    switch (col.getAlignment().getValue()) {
                    case SWT.RIGHT:
                        xmlWriter.attribute("align", "right");
                        break;
                    case SWT.CENTER:
                        xmlWriter.attribute("align", "center");
                        break;
                    default:
                        xmlWriter.attribute("align", "left");
                    }

                    // Cell text is filtered, so control characters other than line breaks become
                    // spaces; a null label writes an empty field.
                    String s = filter(col.getLabel(recordSet));
                    if (s != null) {
                        xmlWriter.write(s);
                    }
                    xmlWriter.endElement("field");
                    xmlWriter.write("\n");
                }
            }
            xmlWriter.endElement("group");
            xmlWriter.endElement("entity");
            xmlWriter.write("\n");
        }
    }

    private static final void updatePrinterProperties(AppGridView grid) {
    }

    static final void print(AppGridView grid, boolean showDialog) {
        // Without a current style sheet only a warning is shown and nothing is printed; with one,
        // the print utilities do the work.
        if (grid.getCurrentStyleSheet() == null) {
            updatePrinterProperties(grid);

            String message
            = "standard type not supported yet!";
            AppMessageBox.showWarning(message);
        } else {
            AppPrintUtilities.print(grid, showDialog);
        }
    }

    static final void printPreview(AppGridView grid) {
        // Without a current style sheet only a warning is shown; with one, the grid is previewed.
        if (grid.getCurrentStyleSheet() == null) {
            String message
            = "standard type not supported yet!";
            AppMessageBox.showWarning(message);
        } else {
            AppPrintUtilities.preview(grid);
        }
    }

    private static String getTextQualifier(String qualifier, boolean begin) {
        String ret = qualifier;
        // A qualifier that is longer than one character after trimming is split into its first
        // character for the start and its second for the end. For example, "[]" gives "[" and "]",
        // while a single '"' is used for both.
        if (qualifier != null && qualifier.trim().length() > 1) {
            ret = begin ? qualifier.substring(0, 1) : qualifier.substring(1, 2);
        }

        return ret;
    }

    /**
     * Doubles every occurrence of the begin qualifier, then of the end qualifier when it differs.
     * For example, with '[' and ']', "a[b]" becomes "a[[b]]"; with '"' for both, each quote in the
     * text is doubled once.
     */
    private static String doubleTextQualifier(String str, String begin,
            String end) {
        String ret = str;

        ret = AppUtilities.replace(ret, begin, begin + begin, false);
        if (!Utils.equals(begin, end)) {
            ret = AppUtilities.replace(ret, end, end + end, false);
        }
        return ret;
    }

    static final void export(AppGridView grid, File saveTo, AppExportFileTypeInfo info,
            AppProgressBox pb) {
        try {
            AppCursor.openWaitCursor(grid);
            grid.setRedraw(false);

            // With no qualifier both sides are empty strings, so fields are written without
            // wrapping.
            final String beginQualifier = (info.textQualifier == null) ? new String()
                    : getTextQualifier(info.textQualifier, true);

            final String endQualifier = (info.textQualifier == null) ? new String()
                    : getTextQualifier(info.textQualifier, false);

            // Controls the delimiter so the first visible column gets none in front of it; it is
            // reset for each data row.
            boolean addDelim = false;

            OutputStream os = new BufferedOutputStream(new FileOutputStream(
                    saveTo));

            IColumn cols[] = grid.gCtrl.getUserColumns();
            IProgressMonitor monitor = pb.getProgressMonitor();

            // When headers are included, the visible column header texts are written first as one
            // row, wrapped and escaped the same way as the data.
            if (info.includeHeaders)

            {
                monitor.subTask(AppUIManager.getLabelText(4809490433L) + "...");

                StringBuilder buf = new StringBuilder();
                for (IColumn col : cols) {
                    if (!col.isVisible())
                        continue;

                    if (addDelim) {
                        buf.append(info.fieldDelim);
                    } else
                        addDelim = true;

                    buf.append(beginQualifier);
                    buf.append(doubleTextQualifier(col
                            .getColumnHeaderText(), beginQualifier,
                            endQualifier));
                    buf.append(endQualifier);
                }

                buf.append(info.rowDelim);
                // getBytes uses the platform's default charset for both the header and the data
                // rows.
                os.write(buf.toString().getBytes());
            }

            List list = grid.gCtrl.traverse();
            int size = list.size();

            for (int i = 0; i < size; i++) {
                addDelim = false;

                GridRecordSet recordSet = (GridRecordSet) list.get(i);

                // The progress subtask shows the zero-based row index and the total row count.
                monitor.subTask(AppUIManager.getLabelText(4809490434L,
                        new String[]{Integer.toString(i),
                            Integer.toString(size)}) + "...");

                StringBuilder buf = new StringBuilder();

                // Set when the extension is exactly "csv"; the comparison is case-sensitive.
                boolean isCSV = false;
                String endl = System.getProperty("line.separator");

                for (int k = 0; k < cols.length; k++) {
                    IColumn col = cols[k];
                    if (!col.isVisible()) {
                        continue;
                    }

                    if (addDelim) {
                        buf.append(info.fieldDelim);
                    } else {
                        addDelim = true;
                    }

                    // The value is read by the column's position in cols. When it is null the
                    // delimiter has already been written, so the columns stay aligned; for
                    // example, three visible columns with a null middle value give "a,,c".
                    Object obj = recordSet.getValue(k);

                    if (obj == null) {
                        continue;
                    }

                    String text = col.getLabel(recordSet);
                    text = ViewUtils.filter(text);
                    if (text != null) {
                        if (info.extension.equals("csv")) {
                            isCSV = true;
                        }

                        if (isCSV) {
                            // For CSV, only the platform line separator and the field delimiter
                            // inside the text are replaced by spaces. For example, on a "\r\n"
                            // platform a lone "\n" kept by filter stays in the text.
                            text = AppUtilities.replace(text, endl, " ", false);
                            text = AppUtilities.replace(text, info.fieldDelim,
                                    " ", false);
                        }

                        buf.append(beginQualifier);
                        buf.append(doubleTextQualifier(text,
                                beginQualifier, endQualifier));
                        buf.append(endQualifier);
                    }
                }

                // Every row ends with the row delimiter, including the last one.
                buf.append(info.rowDelim);
                os.write(buf.toString().getBytes());
            }

            os.flush();
            os.close();
        } catch (Throwable e) {
            AppLog.log(e);
            AppMessageBox.showError(e);
        } finally {
            // Redraw and the wait cursor are restored whether or not the export succeeded; errors
            // are logged and shown.
            grid.setRedraw(true);
            AppCursor.closeWaitCursor(grid);
        }
    }
};
