package com.hp.ifc.ext.imp;

import com.hp.ifc.ext.AppExternalAccess;
import com.hp.ifc.io.AppFile;
import com.hp.ifc.rep.AppSettingsGroup;

/**
 * An import of an XML file, run by a master process and any number of
 * servant processes that share a folder of chunk files. Its settings (see
 * ImportXmlCim) are the same for all of them; only the master cuts the
 * file into chunks.
 */
public class AppImpTask {
    private final AppSettingsGroup settings;
    private final boolean master;
    private final AppImpState state;
    private final AppImpLogHandler logHandler;
    private final AppImpErrorHandler errorHandler;
    private final AppImpXmlFileHandler xmlFileHandler;

    AppImpTask(AppSettingsGroup settings, boolean master, AppImpState state) {
        this.settings = settings;
        this.master = master;
        this.state = state;
        logHandler = new AppImpLogHandler(state, settings.getProperty("logfile", getSharedFolder() + "import.log"), //$NON-NLS-1$ //$NON-NLS-2$
                master ? "master" : "servant"); //$NON-NLS-1$ //$NON-NLS-2$
        errorHandler = new AppImpErrorHandler(state, logHandler);
        xmlFileHandler = new AppImpXmlFileHandler(this);
    }

    public AppImpState getState() {
        return state;
    }

    public boolean isMaster() {
        return master;
    }

    /**
     * @return the XML file the master imports.
     */
    public String getXmlFile() {
        return settings.getProperty("xmlfile"); //$NON-NLS-1$
    }

    /**
     * @return the folder of the chunk files, ending with a separator.
     */
    public String getSharedFolder() {
        return AppFile.addSeparator(settings.getProperty("sharedfolder")); //$NON-NLS-1$
    }

    /**
     * @return the folder chunks that could not be loaded are moved to.
     */
    public String getErrorFolder() {
        return AppFile.addSeparator(settings.getProperty("errorfolder", getSharedFolder() + "error")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @return the number of items in a chunk file.
     */
    public int getChunkSize() {
        return settings.getPropertyAsInt("chunksize", 100); //$NON-NLS-1$
    }

    /**
     * @return the time between two looks into the shared folder, in ms.
     */
    public int getPollTime() {
        return settings.getPropertyAsInt("polltime", 1000); //$NON-NLS-1$
    }

    /**
     * @return the time a servant may keep a chunk locked, in seconds; after
     *         it the master moves the chunk to the error folder.
     */
    public int getServantTimeout() {
        return settings.getPropertyAsInt("servanttimeout", 600); //$NON-NLS-1$
    }

    /**
     * @return whether the master stops the servants when all chunks are loaded.
     */
    public boolean getStopServants() {
        return settings.getPropertyAsBoolean("stopservants", true).booleanValue(); //$NON-NLS-1$
    }

    /**
     * Hands the load settings of the task (see AppExternalAccess.setSettings)
     * to the access.
     */
    public void loadSettings(AppExternalAccess access) {
        access.setSettings(settings.getProperty("loadsettings", "")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public AppImpXmlFileHandler getXmlFileHandler() {
        return xmlFileHandler;
    }

    public AppImpLogHandler getLogHandler() {
        return logHandler;
    }

    public AppImpErrorHandler getErrorHandler() {
        return errorHandler;
    }
}
