package com.hp.ifc.rep.exportConfig;

/**
 * Watches an import or export of the export configuration (ACES) that runs
 * in an AppAcesWorkerThread: the progress page of the wizard shows the
 * status, counts the errors and warnings (and may pause the run on them) and
 * learns the exit code when the run is over.
 */
public interface IAppAcesMonitor {
    void clear();

    void setStatusText(long textID);

    void setStatusText(long textID, String tail);

    void setStatusText(long textID, String[] tails);

    void setStatusText(String statusText);

    void incrementErrorCounter();

    void incrementWarningCounter();

    int getErrorCounter();

    int getWarningCounter();

    /**
     * The run is over.
     */
    void finished(int exitCode);
}
