package com.hp.ifc.ext.imp;

import com.hp.ifc.ext.AppExternalAccess;
import com.hp.ifc.ext.AppSingleLoad;

import java.io.File;
import java.util.Vector;

/**
 * Parses the chunk files of an import task and loads their items into the
 * Service Desk, through the external access of the process.
 */
public abstract class AppImpTaskParser {
    protected AppImpTask task;
    protected AppImpState state;
    protected AppExternalAccess access;

    protected AppImpTaskParser() {
    }

    void init(AppImpTask task, AppExternalAccess access) {
        this.task = task;
        this.state = task.getState();
        this.access = access;
    }

    /**
     * Runs the import of the task in this process.
     */
    public abstract void parse();

    /**
     * Ends the import of this process: its end time and its last log line.
     */
    public void stopParser() {
        state.setXmlEndTime();
        task.getLogHandler().logEnding();
    }

    /**
     * Loads the items of a chunk file this process locked. An item that
     * cannot be loaded is a warning. The chunk is deleted afterwards, or moved
     * to the error folder when it cannot be read; then it is unlocked.
     */
    protected void parseChunk(File chunk) {
        AppImpXmlFileHandler files = task.getXmlFileHandler();
        state.setChunkName(chunk.getName());
        state.setChunkNr(AppImpXmlFileHandler.getChunkNr(chunk));
        state.setChunkStartTime();
        try {
            state.setChunkStartParseTime();
            Vector instances;
            try {
                instances = files.readInstances(chunk);
            }
            catch (Exception e) {
                files.moveChunkFileToErrorDir(chunk, "parse_error"); //$NON-NLS-1$
                task.getErrorHandler().processWarning(chunk.getName() + ": " + e.getMessage()); //$NON-NLS-1$
                return;
            }
            state.setChunkEndParseTime();
            state.setNrOfInstances(instances.size());
            state.setChunkStartInstancesTime();
            AppSingleLoad load = new AppSingleLoad();
            load.setExternalAccess(access);
            int loaded = 0;
            for (int i = 0; i < instances.size(); i++) {
                String[][] item = (String[][]) instances.elementAt(i);
                try {
                    load.processEntity(item[0][0], item[1], item[2], false);
                    loaded++;
                }
                catch (RuntimeException e) {
                    task.getErrorHandler().processWarning(chunk.getName() + ", item " + (i + 1) + " (" + item[0][0] + "): " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
                state.setInstanceNr(i + 1);
            }
            state.setChunkEndInstancesTime();
            chunk.delete();
            task.getLogHandler().writeLog(chunk.getName() + ": " + loaded + " of " + instances.size() + " items loaded"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        finally {
            files.unlockChunkFile(chunk);
            state.setChunkEndTime();
        }
    }
}
