/*
 * Defines the table view that lists the view settings. The rows are limited to five entity types
 * that the session role may view. The constructor sets the displayed fields and the sort order.
 * ItemTableView applies the entity filter, builds the where clause and opens
 * UISPViewSettingsDialog for the selected row. getEntityListForSPViews exposes the same five
 * entity IDs as a plain array, so other code can use them.
 */
package com.hp.itsm.common.ui.sp;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppOrderInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.cpl.AppIconsViewInfo;
import com.hp.ifc.util.marshal.AppWhere;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class UISPViewSettingsViewInfo extends AppTableViewInfo {

    public UISPViewSettingsViewInfo() {
        super(new AppOID(102L), new AppOID(281481384558596L), AppUIManager.getSession().getRoleInfo());

        AppFieldInfo types = new AppFieldInfo(new AppOID[] { new AppOID(281478647382017L) });
        AppFieldInfo field1 = new AppFieldInfo(new AppOID[] { new AppOID(236781569L),
                new AppOID(281478465519712L) });

        setFields(new AppFieldInfo[] { types, field1 });
        // Sorting uses field1, one of the two displayed columns.
        setSortKeys(new AppOrderInfo[] { new AppOrderInfo(field1, 1,
                0) });
    }

    /**
     * @see com.hp.ifc.rep.views.AppAbstractViewInfo#getType()
     */
    public int getType() {
        return 8;
    }

    /**
     * Returns a new array on each call, so callers may change it freely. Its five IDs match the
     * ones checked in the ItemTableView constructor, and a change to one list must be made in the
     * other too.
     */
    public static long[] getEntityListForSPViews(){
    	 return new long[]{563019801L,
    			 		   717488173L,
    			 		   743309320L,
                           724041768L,
                           556859410L};
    }
    
    protected static class ItemTableView extends AppIconsViewInfo.ItemTableView {

        public ItemTableView(Composite parent) {
            super(parent);

            // Limit to the SP entities the role is allowed to view
            AppEntityInfo[] entities = AppObjectModel.getAllEntities();
            List eInfoList = new ArrayList();
            // An entity is kept only if the role may view it and its ID is one of the five listed.
            for (int i = 0; i < entities.length; i++) {
                AppEntityInfo eInfo = entities[i];
                if (AppUIManager.getSession().getRoleInfo().viewAllowed(eInfo)) {
                    if (eInfo.getID().longValue() == 563019801L
                            || eInfo.getID().longValue() == 717488173L
                            || eInfo.getID().longValue() == 743309320L
                    || eInfo.getID().longValue() == 724041768L
                    || eInfo.getID().longValue() == 556859410L) {
                        eInfoList.add(eInfo.getID());
                    }
                }
            }
            // With no allowed entities the array is empty, and the where clause is built with no
            // IDs.
            AppOID[] myEntities = (AppOID[]) eInfoList.toArray(new AppOID[eInfoList.size()]);
            setWhere(new AppWhere(21L, myEntities));
        }

        /**
         * @see com.hp.ifc.ui.tbl.AppItemsTableViewer#openItems(int)
         */
        public void openItems(int optionalCode) {
            // Any failure while looking up the entity or opening the dialog is reported in an
            // error message box instead of reaching the table viewer.
            try {
                AppEntityInfo eInfo = AppObjectModel.getEntityInfo(getSelectedID());
                if (eInfo != null) {
                    UISPViewSettingsDialog dlg = new UISPViewSettingsDialog(getShell(), eInfo);
                    // A dialog that fails to open is closed instead of shown.
                    if (dlg.open(this, false)) {
                        dlg.show();
                    } else {
                        dlg.close();
                    }
                }
            } catch (Throwable t) {
                AppMessageBox.showError(t);
            }
        }

        public String getText() {
            return AppUIManager.getLabelText(281481384558596L);
        }

        public int getHelpContextID() {
            return 50;
        }

    }

    public static class TypeInfo extends AppAbstractViewInfo.TypeInfo {
        /**
         * Tells the framework which viewer class to build for this view type.
         */
        public Class getViewerClass() {
            return ItemTableView.class;
        }
    }
}
