package com.hp.ifc.rep.exportConfig;

/**
 * The log levels of an export configuration import or export, as the wizard
 * offers them: a message is written to the log file when its level (1 error,
 * 2 warning, 3 information) is at most the chosen one; 0 writes none.
 */
public final class AppLogLevel {
    /**
     * The index is the log level: 0 None up to 3 All messages. The order must match the levels.
     */
    private static final String[] NAMES = { "None", "Errors", "Errors and warnings", "All messages" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    private AppLogLevel() {
    }

    /**
     * @return the names of the levels, indexed by level.
     */
    public static String[] getLogLevelNames() {
        return NAMES.clone();
    }
}
