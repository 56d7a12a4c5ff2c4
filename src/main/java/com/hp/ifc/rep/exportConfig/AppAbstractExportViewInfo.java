package com.hp.ifc.rep.exportConfig;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.util.AppList;
import com.hp.ifc.util.AppUtilities;

/**
 * A view of an export configuration: the item of the export it belongs to
 * (its id), the path of item ids the data is extracted along, its text, and
 * whether the export checks every item fully. Each kind of view knows the
 * entities it may take along and the user's choice among them (selection
 * data), and extracts its data with its own visitor.
 */
public abstract class AppAbstractExportViewInfo extends AppAbstractInfo {
    private static final int VERSION = 1;

    protected AppOID[] extractionPathItemIds;
    protected boolean fullCheckRequired;
    protected String text;

    /**
     * needed for load (ClassLoader)
     */
    protected AppAbstractExportViewInfo() {
    }

    protected AppAbstractExportViewInfo(AppOID item, boolean fullCheckRequired, AppOID[] extractionPathItemIds, String text) {
        setID(item);
        this.fullCheckRequired = fullCheckRequired;
        this.extractionPathItemIds = extractionPathItemIds;
        this.text = text;
    }

    public String toString() {
        return text;
    }

    public abstract AppEntityInfo getEntityInfo();

    /**
     * @return the choice of the user in a form the configuration pages show.
     */
    public abstract Object getSelectionData();

    /**
     * Takes over the choice of the user (as getSelectionData gives it).
     */
    public abstract void setSelectionData(Object selectionData);

    /**
     * @return the entities (AppOID) that may be exported with this view.
     */
    public abstract AppList getAllAssociatedEntityIds();

    /**
     * @return a copy of the view (made by streaming it) whose selection data
     *         can be changed without changing this one.
     */
    public AppAbstractExportViewInfo copy() {
        return (AppAbstractExportViewInfo) AppUtilities.clone(this);
    }

    public void load(IAppDataStream stream) {
        super.load(stream);
        if (stream.readInt() > VERSION)
            throw new AppClassVersionException();
        extractionPathItemIds = (AppOID[]) AppStreamer.readValue(stream);
        fullCheckRequired = stream.readBoolean();
        text = AppStreamer.readString(stream);
    }

    public void save(IAppDataStream stream) {
        super.save(stream);
        stream.writeInt(VERSION);
        AppStreamer.writeValue(stream, extractionPathItemIds);
        stream.writeBoolean(fullCheckRequired);
        AppStreamer.writeString(stream, text);
    }
}
