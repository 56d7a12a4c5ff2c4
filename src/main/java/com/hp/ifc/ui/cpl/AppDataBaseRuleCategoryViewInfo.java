/*
 * Defines a one-field table view of database rule categories. Its viewer reuses the database rule
 * table view but shows it as a tree grouped by one column. TypeInfo links the view to that viewer,
 * which switches its control to the tree viewer before grouping in ascending order.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.grid.GridTreeViewer;

import org.eclipse.swt.widgets.Composite;

public class AppDataBaseRuleCategoryViewInfo extends AppTableViewInfo {

    public AppDataBaseRuleCategoryViewInfo() {
        super(new AppOID(281481595191297L), new AppOID(
                281481595191298L),
                AppUIManager.getSession().getRoleInfo());
        AppFieldInfo name = new AppFieldInfo(new AppOID[]{new AppOID(28L)});
        AppFieldInfo[] fields = { name };
        setFields(fields);
        setName(AppUIManager.getLabelText(281484455641410l));
    }

    public int getType() {
        return 8;
    }

    public boolean isCustomizable() {
        return false;
    }

    protected static class DatabaseRuleTableViewCategory extends AppDatabaseRuleViewInfo.DatabaseRuleTableView {

        public DatabaseRuleTableViewCategory(Composite parent) {
            super(parent);
        }

        @Override
        protected void preLoadAutoFormat() {
            // The grouping column is the fourth from the end, so it depends on the columns the
            // base preLoadAutoFormat has added. The cast to GridTreeViewer holds because
            // setCurrentControl assigns gtreeViewer to gCtrl.
            super.preLoadAutoFormat();

            ((GridTreeViewer) gCtrl).setCategoryColumns(new int[] {
                    gCtrl.getColumnCount() - 4 }, new IColumn.Order[] { IColumn.Order.ASC });
        }

        @Override
        protected void setCurrentControl() {
            // Uses the tree viewer as the current control instead of the base one; the cast in
            // preLoadAutoFormat depends on this.
            gCtrl = gtreeViewer;
        }

    }

    public static class TypeInfo extends AppAbstractViewInfo.TypeInfo {
        public Class getViewerClass() {
            return DatabaseRuleTableViewCategory.class;
        }
    }

}
