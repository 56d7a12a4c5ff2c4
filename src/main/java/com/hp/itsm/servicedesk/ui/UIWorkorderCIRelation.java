/*
 * Shows a grid of entities that each hold a referenced ID in attribute 1135280139, and lets the
 * user add more of them by drag and drop or through a multi-select search dialog. Both paths end
 * in fastWrapNStoreCIs. It adds one row per ID not yet present, removes a row again if setting its
 * value fails, and then moves the grid to the last added row. The set of IDs already present is
 * read fresh from oEntitySet on every call, not cached.
 */
package com.hp.itsm.servicedesk.ui;

import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppAdvancedFind;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataObject;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.fld.AppGridPaneField;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;

public class UIWorkorderCIRelation extends AppGridPaneField {
  public UIWorkorderCIRelation(AppSession session, Composite parent, int style) {
    super(session, parent, style);
    setButtonVisible(true, true, true, true, false, false, false);
    // A drop with no acceptable IDs sets detail to 0, the SWT code for no drop, so the drag source
    // treats it as refused.
    grid.addDropListener(new DropTargetAdapter() {
      public void drop(DropTargetEvent e) {
        AppOID[] ids = checkForDrag(e);
        if (ids.length != 0)
          onFieldDragDrop(ids);
        else
          e.detail = 0;
      }
    });
  }

  /**
   * The finally block closes the wait cursor on success and on failure. Any Throwable, runtime
   * errors included, is shown in a message box and never reaches SWT.
   */
  protected void onFieldDragDrop(AppOID[] ids) {
    try {
      AppCursor.openWaitCursor(this);
      fastWrapNStoreCIs(ids);
    } catch (Throwable e) {
      AppMessageBox.showError(e);
      return;
    } finally {
      AppCursor.closeWaitCursor(this);
    }
  }

  /**
   * e.data must be null or an AppDataObject. Only entity sets of type 796000260 or 1135280134 give
   * IDs.
   */
  protected AppOID[] checkForDrag(DropTargetEvent e) {
    AppOID[] ids = new AppOID[0];
    AppDataObject dob = (AppDataObject) e.data;
    if (dob != null) {
      IAppEntitySet es = dob.getEntitySet();
      if (es != null) {
        if (getEntityInfo() != null) {
          if ((es.getEntityInfo().getID().longValue() == 796000260L) || (es.getEntityInfo().getID().longValue() == 1135280134L)) {
            ids = dob.getIDs();
            // Only a single-ID drop of an already-related ID is emptied and so refused. A multi-ID
            // drop keeps its duplicates, and fastWrapNStoreCIs filters them later.
            if ((1 == ids.length) && (allAlreadyContainedCIs().contains(ids[0]))) {
              ids = new AppOID[0];
            }
          }
        }
      }
    }
    return ids;
  }

  /**
   * Opens every row of oEntitySet, so each call costs one open per row. The list can hold repeats
   * or nulls, and contains() on it scans linearly.
   */
  protected List<AppOID> allAlreadyContainedCIs() {
    List<AppOID> lst = new ArrayList<AppOID>();
    AppOID[] ids = oEntitySet.getIdList();
    int iLen = (null == ids ? 0 : ids.length);
    for (int i = 0; i < iLen; i++) {
      IAppEntity iae = oEntitySet.open(ids[i]);
      AppOID contained = iae.getSubOID(1135280139L);
      lst.add(contained);
    }
    return lst;
  }

  protected void onRelateRow() {
    if (getReadonly()) {
      return;
    }
    // The cursor is saved here and restored in finally, whatever the dialog or the store step
    // does.
    Cursor cursorback = getCursor();
    AppAdvancedFind af = new AppAdvancedFind(getShell());
    try {
      AppCursor.openWaitCursor(this);
      enableButtons();
      af.setEntityInfo(com.hp.ifc.rep.AppObjectModel.getEntityInfo(new AppOID(796000260L)));
      AppWhere aw = new AppWhere(3, 1);
      /*
       * Exclude all CIs that are already related, chunk by chunk.
       */
      List<AppOID> ids = allAlreadyContainedCIs();
      AppOID[] oids = new AppOID[ids.size()];
      oids = ids.toArray(oids);
      int iIndex = 0;
      boolean isReady = false;
      // AppCriterium.getChunk returns successive slices by index, and null ends the loop.
      while (!isReady) {
        AppOID[] tmp = AppCriterium.getChunk(oids, iIndex);
        if (tmp == null) {
          isReady = true;
        } else {
          AppCriterium criterium = new AppCriterium(af.getEntityInfo().getPrimaryKeyID().longValue(), tmp);
          // The negator turns the criterion into an exclusion, so the listed IDs are left out of
          // the search results.
          criterium.setNegator(true);
          aw.putValue(1, criterium);
          iIndex++;
        }
      }
      af.setWhere(aw);
      af.setMultiSelect(true);
      int iResult = af.show();
      AppCursor.openWaitCursor(this);
      // A show() result of 0 is taken as confirmation. Any other result adds nothing.
      if (0 == iResult) {
        fastWrapNStoreCIs(af.getSelectedItems());
      }
    } catch (Throwable e) {
      AppMessageBox.showError(this.getLabelText(), e);
    } finally {
      af = null;
      setCursor(cursorback);
    }
  }

  protected Map<AppOID, AppOID> getContainedCIs(int iMaxItems) {
    AppOID[] ids = oEntitySet.getIdList();
    int iLen = (null == ids ? 0 : ids.length);
    // The map's key and value are the same ID, so lookups through get() can test presence by
    // checking for null.
    Map<AppOID, AppOID> mp = new HashMap<AppOID, AppOID>();
    for (int i = 0; i < iLen; i++) {
      IAppEntity iae = oEntitySet.open(ids[i]);
      AppOID currOID = iae.getSubOID(1135280139L);
      mp.put(currOID, currOID);
    }
    return mp;
  }

  private void fastWrapNStoreCIs(AppOID[] ids) {
    AppOID last_oid = null;
    if (ids != null) {
      // The data window only supplies an attribute selection. When it is null, the selection of
      // oEntitySet is used, and the window is closed before any row is added.
      IAppDataWindow idw = AppUIManager.createDataWindow(getShell(), AppObjectModel.getEntityInfo(new AppOID(1135280134L)));
      AppAttributeSelection aas;
      aas = (idw == null ? oEntitySet.getAttributeSelection() : idw.getAttributeSelection());

      Map<AppOID, AppOID> mp = getContainedCIs(ids.length);
      if (idw != null) {
        idw.close();
      }
      for (int i = 0; i < ids.length; i++) {
        // Null IDs and IDs already present are skipped. Each added ID goes into mp, so for ids [A,
        // B, A] with A already present only B is added.
        if ((null != ids[i]) && (null == mp.get(ids[i]))) {
          IAppEntity iae = oEntitySet.addNew(aas);
          try {
            iae.setValue(1135280139L, ids[i]);
          } catch (AppException ae) {
            // The new row is deleted before rethrowing, so a failed set leaves no blank row. Rows
            // added earlier in the same loop stay.
            oEntitySet.delete(iae.getID());
            throw ae;
          }
          iae.transferChanges();
          last_oid = iae.getID();
          mp.put(ids[i], ids[i]);
        }
      }
      // The grid moves only if at least one row was added.
      if (null != last_oid) {
        grid.moveToID(last_oid);
      }
    }
  }

  /**
   * Each ID rebuilds the contained list and the data window, and the grid moves after every add.
   */
  private void wrapNStoreCIs(AppOID[] ids) {
    if (ids != null) {
      for (int i = 0; i < ids.length; i++) {
        AppOID new_oid = wrapNStoreCI(ids[i]);
        if (null != new_oid) {
          grid.moveToID(new_oid);
        }
      }
    }
  }

  private AppOID wrapNStoreCI(AppOID oid) {
    AppOID new_oid = null;
    // Returns null when oid is null or already present.
    if ((null != oid) && (!allAlreadyContainedCIs().contains(oid))) {
      IAppDataWindow idw = AppUIManager.createDataWindow(this, AppObjectModel.getEntityInfo(new AppOID(1135280134L)));
      AppAttributeSelection aas;
      aas = (idw == null ? oEntitySet.getAttributeSelection() : idw.getAttributeSelection());
      IAppEntity iae = oEntitySet.addNew(aas);
      try {
        iae.setValue(1135280139L, oid);
      } catch (AppException ae) {
        oEntitySet.delete(iae.getID());
        throw ae;
      }
      iae.transferChanges();
      new_oid = iae.getID();
      if (idw != null) {
        idw.close();
      }
    }
    return new_oid;
  }
}
