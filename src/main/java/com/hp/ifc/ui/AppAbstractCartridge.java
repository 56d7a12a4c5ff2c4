package com.hp.ifc.ui;

import com.hp.ifc.sys.AppVersionInfo;

/**
 * A Cartridge is a plugin/package for UI Framework.
 * <p>
 * Note: If you plan to implement a cartridge to extend UI Framework, do not
 * implement IAppCartridge directly. Instead , extend this abstract class.
 */
public abstract class AppAbstractCartridge implements IAppCartridge {
    /**
     * Stored as given; getVersionInfo returns this same object, so the cartridge's version never
     * changes after construction.
     */
    private final AppVersionInfo version;

    /**
     * Sole constuctor
     */
    protected AppAbstractCartridge(AppVersionInfo version) {
        this.version = version;
    }

    public AppVersionInfo getVersionInfo() {
        return version;
    }
}
