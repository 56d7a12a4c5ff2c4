package com.hp.ifc.ext.imp;

import com.hp.ifc.util.AppLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The log of an import: the master and the servants append their lines to
 * one file, each line with its time and the process that wrote it.
 */
public class AppImpLogHandler {
    private final AppImpState state;
    private final String logFile;
    private final String process;

    AppImpLogHandler(AppImpState state, String logFile, String process) {
        this.state = state;
        this.logFile = logFile;
        this.process = process;
        new File(logFile).getAbsoluteFile().getParentFile().mkdirs();
    }

    public synchronized void writeLog(String text) {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + process + ": " + text; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        try {
            FileWriter writer = new FileWriter(logFile, true);
            writer.write(line + ImportXmlCim.lineSep);
            writer.close();
            state.setLogAvailable();
        }
        catch (IOException e) {
            AppLog.log("Import", line); //$NON-NLS-1$
        }
    }

    /**
     * Writes the last line of the process: its warnings and errors.
     */
    public void logEnding() {
        writeLog("Import ended with " + state.getNrOfWarnings() + " warnings and " + state.getNrOfErrors() + " errors"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
