package com.hp.ifc.rep.exportConfig;

import com.hp.ifc.rep.views.AppFilterInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppList;

/**
 * What the user chooses for a filter export view: the filter, the fixed
 * item, and among all associated entities (AppOID) the wanted ones.
 */
public class AppExportViewInfoFilterSelectionData {
    private final AppFilterInfo filterInfo;
    private final AppOID fixedAttributeItem;
    private final AppList allAssociatedItems;
    private final AppList selectedAssociatedItems;

    public AppExportViewInfoFilterSelectionData(AppFilterInfo filterInfo, AppOID fixedAttributeItem, AppList allAssociatedItems,
            AppList selectedAssociatedItems) {
        this.filterInfo = filterInfo;
        this.fixedAttributeItem = fixedAttributeItem;
        this.allAssociatedItems = allAssociatedItems;
        this.selectedAssociatedItems = selectedAssociatedItems;
    }

    public AppFilterInfo getFilterInfo() {
        return filterInfo;
    }

    public AppOID getFixedAttributeItem() {
        return fixedAttributeItem;
    }

    /**
     * @return all the entities associated to the filtered one.
     */
    public AppList getAllAssociatedItems() {
        return allAssociatedItems;
    }

    /**
     * @return the associated entities the user chose, or null for none chosen.
     */
    public AppList getSelectedAssociatedItems() {
        return selectedAssociatedItems;
    }
}
