package com.hp.ifc.rep.exportConfig;

/**
 * When an export configuration import or export pauses to show its log: the
 * condition is a log level (AppLogLevel), and a message of that level or a
 * more severe one pauses the run; 0 never pauses.
 */
public final class AppPauseCondition {
    /**
     * The index is the log level. There is no entry for level 3, so pausing on information
     * messages is not offered.
     */
    private static final String[] NAMES = { "Never", "On errors", "On errors and warnings" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    private AppPauseCondition() {
    }

    /**
     * @return the names of the conditions, indexed by log level.
     */
    public static String[] getPauseConditionNames() {
        return NAMES.clone();
    }
}
