package com.hp.ifc.ext.imp;

/**
 * Event sent by AppImpState to its listeners when a phase of the import
 * starts or ends, progress is made, or an error or warning is added.
 * The code tells which (see the setters of AppImpState).
 */
public class AppImpStateEvent {

    private final int code;

    public AppImpStateEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
