package com.hp.ifc.rep.exportConfig;

import com.hp.ifc.types.AppOID;

/**
 * An item of an export view that the user ticks or not: the id of the item
 * (an entity, a view ...), its text and icon, and whether it is chosen.
 */
public class AppExportViewCheckboxItem {
    private AppOID id;
    private String labelText;
    private String icon;
    private boolean selected;

    public AppOID getID() {
        return id;
    }

    public String getLabelText() {
        return labelText;
    }

    /**
     * @return the name of the icon, or null for the default one.
     */
    public String getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
