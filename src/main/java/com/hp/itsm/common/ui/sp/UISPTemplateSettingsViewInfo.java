/*
 * Defines the table view that lists the template settings. The rows are limited to two entity
 * types that the session role may view. The constructor sets the displayed fields and the sort
 * order. ItemTableView applies the entity filter and opens UISPTemplateSettingsDialog for the
 * selected row. TypeInfo tells the framework which viewer class to build.
 */
package com.hp.itsm.common.ui.sp;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppOrderInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.cpl.AppIconsViewInfo;
import com.hp.ifc.util.marshal.AppWhere;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class UISPTemplateSettingsViewInfo extends AppTableViewInfo {

    public UISPTemplateSettingsViewInfo() {
        super(new AppOID(102L), new AppOID(281481384558595L), AppUIManager.getSession().getRoleInfo());

        AppFieldInfo types = new AppFieldInfo(new AppOID[] { new AppOID(281478647382017L) });
        AppFieldInfo field1 = new AppFieldInfo(new AppOID[] { new AppOID(236781569L),
                new AppOID(281478465519712L) });

        // The sort key reuses field1, so the sort column is always one of the columns shown.
        setFields(new AppFieldInfo[] { types, field1 });
        setSortKeys(new AppOrderInfo[] { new AppOrderInfo(field1, 1,
                0) });
    }

    /**
     * @see com.hp.ifc.rep.views.AppAbstractViewInfo#getType()
     */
    public int getType() {
        return 8;
    }

    protected static class ItemTableView extends AppIconsViewInfo.ItemTableView {

        public ItemTableView(Composite parent) {
            super(parent);

            // Limit to the SP entities the role is allowed to view
            AppEntityInfo[] entities = AppObjectModel.getAllEntities();
            List eInfoList = new ArrayList();
            // Every entity in the object model is checked, and only those that pass the role's
            // view check and match one of the two IDs are kept.
            for (int i = 0; i < entities.length; i++) {
                AppEntityInfo eInfo = entities[i];
                if (AppUIManager.getSession().getRoleInfo().viewAllowed(eInfo)) {
                    if (eInfo.getID().longValue() == 563019801L
                            || eInfo.getID().longValue() == 743309320L) {
                        eInfoList.add(eInfo.getID());
                    }
                }
            }
            // If the role may view neither entity, the array is empty and the where clause gets no
            // IDs.
            AppOID[] myEntities = (AppOID[]) eInfoList.toArray(new AppOID[eInfoList.size()]);
            setWhere(new AppWhere(21L, myEntities));
        }

        /*
         * (non-Javadoc)
         * @see com.hp.ifc.ui.tbl.AppItemsTableViewer#openItems(int)
         */
        public void openItems(int optionalCode) {
            // A selected ID that has no entity info opens nothing.
            AppEntityInfo eInfo = AppObjectModel.getEntityInfo(getSelectedID());
            if (eInfo != null) {
                UISPTemplateSettingsDialog dlg = new UISPTemplateSettingsDialog(getShell(), eInfo);
                // When open fails, the dialog is closed instead of being left hidden. Exceptions
                // thrown here are not caught.
                if (dlg.open(this, false)) {
                    dlg.show();
                } else {
                    dlg.close();
                }
            }
        }

        public String getText() {
            return AppUIManager.getLabelText(281481384558595L);
        }

        public int getHelpContextID() {
            return 49;
        }

    }

    public static class TypeInfo extends AppAbstractViewInfo.TypeInfo {
        /**
         * The framework uses this class to build the viewer for this view type.
         */
        public Class getViewerClass() {
            return ItemTableView.class;
        }
    }
}
