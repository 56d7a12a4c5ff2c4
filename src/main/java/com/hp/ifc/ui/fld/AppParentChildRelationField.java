/*
 * Shows a parent entity's related child entities in a grid pane and lets the user add or remove
 * relations. Entities arrive by drag-and-drop, which is accepted only when the source's entity
 * info ID matches this field's, or through a multi-select find dialog filtered to leave out the
 * parent and the rows already listed. Both paths add each new ID to oEntitySet with an attribute
 * selection taken from a temporary data window when one is created, move the grid to that ID and
 * re-sort. Unrelate deletes the selected IDs from the set.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppAdvancedFind;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataObject;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.AppEntitySet;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.Vector;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;

public class AppParentChildRelationField extends AppGridPaneField {

    /**
     * The first five buttons are shown and the last two hidden. A drop that checkForDrag rejects
     * sets DROP_NONE so the drag source sees that nothing was accepted.
     */
    public AppParentChildRelationField(AppSession session, Composite parent,
            int style) {
        super(session, parent, style);
        setButtonVisible(true, true, true, true, true, false, false);
		setAllowPreview(true);

        grid.addDropListener(new DropTargetAdapter() {
            public void drop(DropTargetEvent e) {
                AppDataObject transferData = checkForDrag(e);
                if (transferData != null)
                    onFieldDragDrop(transferData);
                else
                    e.detail = DND.DROP_NONE;
            }
        });
    }

    /**
     * A source that is an AppEntitySet has each dropped entity deleted and saved before it is
     * added here, so the row moves rather than copies; IDs already present are skipped. Errors are
     * shown in a dialog, and IDs handled before the error stay added. The wait cursor and the
     * temporary data window are released in finally.
     */
    protected void onFieldDragDrop(AppDataObject transferData) {
        IAppDataWindow colWindow = null;
        try {
            AppCursor.openWaitCursor(this);
            if (transferData != null) {
                IAppEntitySet source = transferData.getEntitySet();
                AppOID[] ids = transferData.getIDs();
                colWindow = AppUIManager.createDataWindow(this,
                        oEntitySet.getEntityInfo());
                AppAttributeSelection attributeSelection = colWindow == null ? oEntitySet
                        .getAttributeSelection()
                        : colWindow.getAttributeSelection();
                for (int i = 0; i < ids.length; i++) {
                    if (!oEntitySet.containsOID(ids[i])) {
                        if (source instanceof AppEntitySet) {
                            source.deleteEntity(ids[i]);
                            source.saveChanges();
                        }
                        oEntitySet.addEntity(ids[i], attributeSelection);
                        grid.moveToID(ids[i]);
                    }
                }
                grid.refreshSort();
            }
        } catch (Throwable t) {
            AppMessageBox.showError( t);
        } finally {
            AppCursor.closeWaitCursor(this);
            if (colWindow != null)
                colWindow.close();
        }
    }

    /**
     * Returns the dropped object only when its entity set's entity info ID equals this field's.
     * Null data, a null source or missing entity info gives null.
     */
    protected AppDataObject checkForDrag(DropTargetEvent e) {
        AppDataObject retObj = (AppDataObject) e.data;
        if (retObj != null) {
            IAppEntitySet source = retObj.getEntitySet();
            if (source != null
                    && getEntityInfo() != null
                    && source.getEntityInfo().getID().equals(
                            getEntityInfo().getID()))
                return retObj;
        }
        return null;
    }

    // Lets the user pick entities with a find dialog and relates them.
    protected void onRelateRow() {

		// Read-only fields return before the wait cursor opens, so nothing has to be restored.
		if (getReadonly())
			return;

        // The saved cursor is restored in finally, which also covers the second openWaitCursor
        // after the dialog.
        Cursor holdCursor = getCursor();
        AppCursor.openWaitCursor(this);
        AppAdvancedFind find = new AppAdvancedFind(getShell());
        try {
            enableButtons();
            find.setEntityInfo(oEntitySet.getEntityInfo());
            // The filter starts by excluding the parent's own ID through a negated criterion on
            // the primary key.
            AppWhere selectWhere = new AppWhere(3, 1);
            AppCriterium negateCriterium = new AppCriterium(oEntitySet
                    .getEntityInfo().getPrimaryKeyID().longValue(),
                    oEntitySet.getParent().getID());
            negateCriterium.setNegator(true);
            selectWhere.putValue(1, negateCriterium);
            // The parent's own parents, and then the IDs already listed, are split by
            // AppCriterium.getChunk with index 0, 1, 2 and so on until it returns null. Each chunk
            // becomes a negated primary-key criterion put at position 1 of the where.
            java.util.Vector v = oEntitySet.getParent().getParents();
            if (v != null && v.size() > 0) {
                AppOID[] parents = new AppOID[v.size()];
                v.copyInto(parents);
                int index = 0;
                boolean done = false;
                while (!done) {
                    AppOID[] chunk = AppCriterium.getChunk(parents, index);
                    if (chunk != null) {
                        negateCriterium = new AppCriterium(oEntitySet
                                .getEntityInfo().getPrimaryKeyID().longValue(),
                                chunk);
                        negateCriterium.setNegator(true);
                        selectWhere.putValue(1,
                                negateCriterium);
                        index++;
                    } else
                        done = true;
                }
            }
            AppOID[] previous = oEntitySet.getIdList();
            if (previous != null && previous.length > 0) {
                int index = 0;
                boolean done = false;
                while (!done) {
                    AppOID[] chunk = AppCriterium.getChunk(previous, index);
                    if (chunk != null) {
                        negateCriterium = new AppCriterium(oEntitySet
                                .getEntityInfo().getPrimaryKeyID().longValue(),
                                chunk);
                        negateCriterium.setNegator(true);
                        selectWhere.putValue(1,
                                negateCriterium);
                        index++;
                    } else
                        done = true;
                }
            }
            // The parent can add list conditions for this attribute to the where before it goes to
            // the dialog.
            if (oEntitySet.getParent() != null && getAttributeInfo() != null)
                oEntitySet.getParent().getListWhere(getAttributeInfo().getID(),
                        selectWhere);
            find.setWhere(selectWhere);
            find.setMultiSelect(true);
            int retCode = find.show();

            AppCursor.openWaitCursor(this);

            // Only return code 0 adds anything; any other code leaves the set unchanged.
            if (retCode == 0) {
                AppOID[] ids = find.getSelectedItems();
               
            // Any exception in this check is only logged, and ids keeps its full selection because
            // it is reassigned only at the end.
            try {				
				AppOID parentEntity = oEntitySet.getParent().getEntity();
                AppOID childEntity = oEntitySet.getEntity();
                // The check applies only when the parent and child entity IDs equal these two
                // fixed values.
                if ((parentEntity.longValue() == 281478419251378L) 
                    && (childEntity.longValue() == 281478453133419L)) {
                    StringBuffer status = new StringBuffer();
                    StringBuffer name = new StringBuffer();
                    AppOID statusAttr       = AppOIDPool.getOID(281478510018672L);
                    AppOID slaAttr  = AppOIDPool.getOID(281478419251383L);
                    AppOID[] attributes = new AppOID[] {statusAttr, slaAttr};
                    
                    AppAttributeSelection sel = new AppAttributeSelection();
                    sel.putValue(attributes);
                    int uglyServiceCnt = ids.length;

                    Vector goodServices = new Vector();
                    for (int i = 0; i < uglyServiceCnt; i++) {
                        // Each picked entity is opened again with just the two attributes; one
                        // that cannot be opened is skipped and is neither kept nor reported.
                        AppEntity serviceEntity = (AppEntity) AppUIManager
                                .getSession().getEntityHome(new AppOID(281478453133419L)).open(ids[i], sel);
                        if (serviceEntity==null) continue;
						Object objServiceStatus = serviceEntity.getValue(attributes);
                        // A null value marks the entity as kept. Otherwise its value and one more
                        // attribute are appended with commas for the warning.
                        if (objServiceStatus==null) 
                            goodServices.addElement(ids[i]);
                        else {
                            status.append(objServiceStatus).append(",");
                            name.append(serviceEntity.getValue(AppOIDPool.getOID(281478432555121L))).append(",");
                        }
                    }
                    // The warning appears when the kept count is below the picked count. The
                    // trailing comma of each list is cut off before the list is wrapped in braces.
                    if (uglyServiceCnt != goodServices.size()) {
                        int retVal =
                            AppMessageBox.showConfirm(
                                "SLA related Services Warning", //$NON-NLS-1$
                                281476948426829L,
                                new Object[] { "{" + name.toString().substring(0, name.length()-1) +"}", "{" +
                                                status.toString().substring(0, status.length()-1) +"}"}); //$NON-NLS-1$
                        // Answer 3 keeps every picked ID; any other answer replaces ids with only
                        // the kept ones, in pick order.
                        switch (retVal) {
                        case 3:
                            break;
                        default:
                            ids = new AppOID[goodServices.size()];
                            for (int i = 0; i < goodServices.size(); i++) {
                                ids[i] = (AppOID) goodServices.elementAt(i);
                            }
                        }
                    }               
                }
            }
            catch (Exception pex) {
                AppDebug.printStackTrace(pex);
            }
            
                // This adds IDs the same way as a drop but does not delete them from any source;
                // IDs already present are skipped.
                if (ids != null) {
                    IAppDataWindow colWindow = AppUIManager.createDataWindow(
                            this, oEntitySet.getEntityInfo());
                    AppAttributeSelection attributeSelection = colWindow == null ? oEntitySet
                            .getAttributeSelection()
                            : colWindow.getAttributeSelection();
                    for (int i = 0; i < ids.length; i++) {
                        AppOID id = ids[i];
                        if (!oEntitySet.containsOID(id)) {
                            oEntitySet.addEntity(id, attributeSelection);
                            grid.moveToID(id);
                        }
                    }
                    if (colWindow != null)
                        colWindow.close();
                    grid.refreshSort();
                }
            }
        } catch (Throwable t) {
            AppMessageBox.showError(getLabelText(), t);
        } finally {
        	setCursor(holdCursor);
        }
    }

    /**
     * Does nothing when there is no selection, and read-only is checked only once the selection is
     * non-empty. Deletion is turned on for the grid during the loop and the previous setting is
     * put back after it.
     */
    protected void onUnrelateRow() {
        AppOID[] ids = grid.getSelectedItems();
        if (ids != null && ids.length > 0) {
			if (getReadonly())
				return;

            Cursor holdCursor = getCursor();
            try {
                AppCursor.openWaitCursor(this);
                boolean oldValue = grid.getAllowDelete();
                grid.setAllowDelete(true);
                for (int i = 0; i < ids.length; i++) {
                    grid.moveToID(ids[i]);
                    oEntitySet.deleteEntity(ids[i]);
                }
                grid.setAllowDelete(oldValue);
                enableButtons();
            } catch (Throwable t) {
                AppMessageBox.showError(getLabelText(), t);
            } finally {
                setCursor(holdCursor);
            }
        }
    }
}
