/*
 * Data view listing the views of kind 9 that belong to a filtered parent entity. The view info
 * derives its ID from its constructor arguments. The viewer rebuilds the where clause each time a
 * view info is set, hides column 1, and adds new views through the define-views dialog, then
 * reloads and selects the new one.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppViews;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDefineViewsDialog;
import com.hp.ifc.ui.AppGridView;
import com.hp.ifc.ui.widgets.grid.IGridViewer;
import com.hp.ifc.util.marshal.AppWhere;

import org.eclipse.swt.widgets.Composite;

public class AppDataViewSPViewInfo extends AppDataViewViewInfo {

    /**
     * The ID is a base constant plus the sum of the three values. For example, dataViewId 1,
     * localUINatural 2 and master ID 3 give the base plus 6, so only their sum affects the ID.
     */
    public AppDataViewSPViewInfo(long dataViewId, long localUINatural, AppOID masterEntityID) {
        super(281481370468353L + dataViewId + localUINatural
                + masterEntityID.longValue(), dataViewId, localUINatural, masterEntityID);
    }

    protected static class DataViewTableView extends AppDataViewViewInfo.DataViewTableView {

        public DataViewTableView(Composite parent) {
            super(parent);
        }

        public void setViewInfo(IAppViewInfo value) {
            // updateWhere runs after the base call in both overloads, so the where it builds is
            // the last one set.
            super.setViewInfo(value);
            updateWhere(value);
        }

        @Override
        public void setViewInfo(IAppViewInfo value, boolean reload) {
            super.setViewInfo(value, reload);
            updateWhere(value);
        }

        @Override
        protected void updateWhere(final IAppViewInfo v) {
            // View infos that are not AppFilteredTableViewInfo leave the where unchanged.
            if (v instanceof AppFilteredTableViewInfo) {
                AppFilteredTableViewInfo viewInfo = (AppFilteredTableViewInfo) v;

                AppOID parentEntityID = viewInfo.getFilteredAttributeValue();
                AppWhere where;
                AppOID[] viewIDs;
                // The cache entry is marked unfresh before the view IDs of kind 9 are looked up
                // for the parent entity; those IDs become the values matched against attribute 21.
                AppCacheManager.setAsUnFresh(281478530138201L);
                viewIDs = AppViews.getEntityViewIDs(parentEntityID, new int[] { 9 });

                where = new AppWhere(21L, viewIDs);

                setWhere(where);
            }
        }

        @Override
        protected void addExtraColumns() {
            // Column 1 is hidden both on the column object and in the viewer, and auto-fit is
            // turned off for it.
            AppGridView.GridViewColumn nameField = (AppGridView.GridViewColumn) gCtrl.getColumnAt(1);
            nameField.setVisible(false);
            ((IGridViewer) gCtrl).setColumnInvisible(1);
            nameField.setAutoFit(false);
        }

        @Override
        public void newItem() {
            // Acts only when the filtered value is an AppOID. After the dialog adds a view, the
            // view info is set again to rebuild the where with the new view, the data is reloaded,
            // and the selection moves to that view. A null result changes nothing.
            Object parentID = getFilteredAttributeValue();

            if (parentID instanceof AppOID) {
                AppEntityInfo entityInfo = AppObjectModel.getEntityInfo((AppOID) parentID);

                IAppViewInfo viewInfo = AppDefineViewsDialog.addView(entityInfo, true, null,
                        9);

                if (viewInfo != null) {
                    setViewInfo(getViewInfo());
                    reload();
                    moveToID(viewInfo.getID());
                }
            }
        }
    }

    /**
     * Links this view type to the nested DataViewTableView as its viewer class.
     */
    public static class TypeInfo extends AppAbstractViewInfo.TypeInfo {

        public Class getViewerClass() {
            return AppDataViewSPViewInfo.DataViewTableView.class;
        }
    }

}
