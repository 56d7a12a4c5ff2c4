package com.hp.ifc.ext.imp;

/**
 * Reports the problems of an import: a warning (an item or chunk that could
 * not be loaded) lets the import go on, an error stops it.
 */
public class AppImpErrorHandler {
    private final AppImpState state;
    private final AppImpLogHandler log;

    AppImpErrorHandler(AppImpState state, AppImpLogHandler log) {
        this.state = state;
        this.log = log;
    }

    public void processWarning(String text) {
        log.writeLog("Warning: " + text); //$NON-NLS-1$
        state.addWarning(text);
    }

    public void processError(String text) {
        log.writeLog("Error: " + text); //$NON-NLS-1$
        state.addError(text);
    }
}
