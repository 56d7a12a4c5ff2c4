/*
 * Holds process-wide runtime state in static fields. That state covers the roles the process runs
 * in (server, client, agent, web console), install and user folder paths, connection status per
 * URL, and listener lists for system and download-progress events. runAsServer and runAsClient
 * first load AppSettings, then compute folder paths in initialize, open a log file, and call
 * startSystem, which logs environment details and fires STARTUP to system listeners. shutdown
 * fires SHUTDOWN, closes the workflow receiver, saves resources, flushes the log and empties the
 * temp folder. Folder getters backed by fields return null until initialize has run, while temp,
 * log and update folders are created on first request.
 */
package com.hp.ifc.sys;

import com.hp.ifc.io.AppFile;
import com.hp.ifc.net.AppURL;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.ui.AppPrintStream;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppList;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.rscman.AppResourceManager;
import com.hp.ifc.wf.AppWorkflowManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Every member is static, so the class acts as one shared registry for the whole process rather
 * than per-instance state.
 */
public class AppSystem {

    public static final String FILE_SEPARATOR = System.getProperty("file.separator");

    /**
     * First character of the platform file separator, for example '/' on Unix-like systems or '\\'
     * on Windows.
     */
    public static final char FILE_SEPARATOR_CHAR = FILE_SEPARATOR.charAt(0);

    public static final String PATH_SEPARATOR = System.getProperty("path.separator");

    /**
     * First character of the platform path-list separator, ':' on Unix-like systems and ';' on
     * Windows.
     */
    public static final char PATH_SEPARATOR_CHAR = PATH_SEPARATOR.charAt(0);

    private static String classesFolder;

    private static String imagesFolder;

    private static String binaryFolder;

    private static String libraryFolder;

    private static String repositoryFolder;

    private static String systemFolder;

    private static String localeFolder;

    private static String cacheFolder;

    private static String styleSheetFolder;

    private static String tempFolder;

    private static String logFolder;

    private static String updateFolder;

    /**
     * Receives IAppSystemListener instances; notifyListeners walks this list for every STARTUP,
     * SHUTDOWN, CONNECT, DISCONNECT and CONNECTING event.
     */
    private static final AppList systemListeners = new AppList();

    private static final AppList progressListeners = new AppList();

    /**
     * Guards runAsServer so its setup runs only once; shutdown clears it, and isStarted combines
     * it with userStarted.
     */
    protected static boolean serverStarted = false;

    protected static boolean userStarted = false;

    /**
     * Set by runAsServer; isConnected() reports true when this is set or when any URL is recorded
     * in connectingStatus.
     */
    public static boolean connected = false;

    public static boolean client = false;

    public static boolean server = false;

    public static boolean agent = false;

    /**
     * Maps each AppURL passed to connect to Boolean.TRUE; only key presence is ever checked, so
     * the value carries no meaning.
     */
    private static Hashtable connectingStatus = new Hashtable();

    private static boolean webconsole = false;

    /**
     * Used only when neither an explicit name nor the server setting logFileName is available; it
     * is appended to the log folder path.
     */
    private static String logFileServer = "logserver.txt";

    private static String logFileClient = "logclient.txt";

    /**
     * Set after the first attempt even when opening the file failed, so setLogFileServer chooses a
     * log file at most once per process.
     */
    private static boolean logFileOpened = false;

    /** RCS Revision information. <em>NOT TO BE TRANSLATED.</em> */
    public static final String REVISION = "$Revision: 58 $";

    public static String getBanner() {
        com.hp.ifc.sys.AppVersionInfo version = com.hp.ifc.sys.AppVersionInfo.getApplicationVersion();
        String sVersion = version.toString();
        String sCopyright = version.getCopyright();

        StringBuffer sb = new StringBuffer(sVersion);
        sb.append("\n").append(sCopyright);
        return sb.toString();
    }

    public static com.hp.ifc.sys.AppVersionInfo getVersionInfo() {
        return com.hp.ifc.sys.AppVersionInfo.getApplicationVersion();
    }

    public static final boolean isServer() {
        return server;
    }

    public static final boolean isAgent() {
        return agent;
    }

    public static final boolean isClient() {
        return client;
    }

    public static final boolean isWebconsole() {
        return webconsole;
    }

    /**
     * True only when this process is both client and server.
     */
    public static final boolean is2Tier() {
        return client && server;
    }

    /**
     * True whenever at least one of client or server is false, which includes the case where
     * neither flag has been set.
     */
    public static final boolean is3Tier() {
        return (!client) || (!server);
    }

    public static final boolean is3TierServer() {
        return (!client) && server;
    }

    public static final boolean is3TierClient() {
        return client && (!server);
    }

    public static void addListener(IAppSystemListener listener) {
        systemListeners.addItem(listener);
    }

    public static void removeListener(IAppSystemListener listener) {
        systemListeners.removeItem(listener);
    }

    /**
     * A Throwable from one listener is logged and iteration continues, so one failing listener
     * does not stop the remaining ones from seeing the event.
     */
    private static void notifyListeners(AppSystemEvent event) {
        Enumeration items = systemListeners.getItemEnumerator();
        while (items.hasMoreElements()) {
            try {
                IAppSystemListener listener = (IAppSystemListener) items.nextElement();
                listener.systemEvent(event);
            } catch (Throwable e) {
                AppLog.log(e);
            }
        }
    }

    public static void addProgressListener(IAppLoaderProgressListener listener) {
        progressListeners.addItem(listener);
    }

    public static void removeProgressListener(IAppLoaderProgressListener listener) {
        progressListeners.removeItem(listener);
    }

    /**
     * A null path selects batchProgress on each listener, and any other path selects progress; as
     * in notifyListeners, a failing listener is logged and skipped.
     */
    private static void notifyProgressListeners(String path, int bytes, int totalBytes) {
        Enumeration items = progressListeners.getItemEnumerator();
        while (items.hasMoreElements()) {
            try {
                if (path == null) {
                    IAppLoaderProgressListener listener = (IAppLoaderProgressListener) items.nextElement();
                    listener.batchProgress(bytes, totalBytes);
                } else {
                    IAppLoaderProgressListener listener = (IAppLoaderProgressListener) items.nextElement();
                    listener.progress(path, bytes, totalBytes);
                }
            } catch (Throwable e) {
                AppLog.log(e);
            }
        }
    }

    public static void download(String path, int bytes, int totalBytes) {
        notifyProgressListeners(path, bytes, totalBytes);
    }

    /**
     * Passes totalFiles into the bytes slot and currentFile into the totalBytes slot, so each
     * listener's batchProgress receives (totalFiles, currentFile) in that order.
     */
    public static void batchProgress(int totalFiles, int currentFile) {
        notifyProgressListeners(null, totalFiles, currentFile);
    }

    public static final void runAsServer() {
        runAsServer(null, null, (String[])null);
    }

    public static final void runAsServer(String logTo) {
        runAsServer(null, logTo, (String[])null);
    }

    public static final void runAsServer(String[] args) {
        runAsServer(null, null, args);
    }

    public static final void runAsServer(AppPrintStream log, String[] args) {
        runAsServer(log, null, args);
    }

    /**
     * The role flags are set on every call, but the setup block runs only on the first.
     * AppSettings.initializeServer must come first because initialize and the log folder read the
     * root and user folders from it. The log file is chosen before startSystem so the startup
     * banner lands in it. A supplied stream then replaces AppLog's output.
     */
    private static final void runAsServer(AppPrintStream log, String logTo, String[] args) {
        server = true;
        connected = true;
        if (!serverStarted) {
            AppSettings.initializeServer(args);
            initialize();
            setLogFileServer(logTo);
            if (log != null) {
                AppLog.setLogOutputStream(log);
            }
            startSystem();
            serverStarted = true;
        }
    }

    public static final void runAsWebconsole() {
        webconsole = true;
    }

    /**
     * Sets only the agent flag and agent settings; it has no start guard and does not call
     * initialize or startSystem, so the folder fields stay null unless another run path runs.
     */
    public static final void runAsAgent(String[] args) {
        agent = true;
        AppSettings.initializeAgent(args);
    }

    public static void runAsClient() {
        runAsClient(null);
    }

    /**
     * client is set before startSystem so the user settings file line is logged.
     * initializeUserSettings runs before AppSettings.initializeUser so that a user folder may
     * already exist when settings load.
     */
    public static void runAsClient(String[] args) {
        if (!userStarted) {
            initializeUserSettings();
            AppSettings.initializeUser(args);
            client = true;
            initialize();
            setLogFileClient();
            startSystem();
            userStarted = true;
        }
    }

    /**
     * Initializes the pure Java client reflectively when no user folder is set yet.
     */
    private static void initializeUserSettings() {
        if (getUserFolder() == null) {
            // Only attempted while no user folder is known. Any failure, including the class not
            // being found, is swallowed and leaves settings unchanged.
            try {
                Class client = Class.forName("com.hp.ifc.util.AppPureJavaClient");
                // The null arguments look up and invoke an initialize method that takes no
                // parameters.
                Method m = client.getMethod("initialize", null);
                m.invoke(client, null);
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Picks the log file in this order: the explicit logTo, then the server setting logFileName,
     * then logserver.txt inside the log folder. For example, with logTo null and no setting, the
     * result is the log folder path followed by logserver.txt.
     */
    private static void setLogFileServer(String logTo) {
        if (!logFileOpened) {
            String logFile = logTo;
            try {
                if (logFile == null) {
                    try {
                        // Any Throwable while reading server settings is ignored so the default
                        // file name still applies.
                        logFile = AppSettings.getServerSettings().getProperty("logFileName");
                    } catch (Throwable t) {
                    }
                    if (logFile == null) {
                        logFile = getLogFolder() + logFileServer;
                    }
                }
                AppLog.setLogFile(logFile);
            } catch (java.io.IOException e) {
                System.err.println("Couldn't open logfile " + logFile);
                System.err.println("Writing to log has been disabled.");
            }
            logFileOpened = true;
        }
    }

    public static void startSystem() {
        AppLog.log("System", "");
        AppLog.log("System", "------------------------------------------------------------------------");
        AppLog.log("System", getVersionInfo().getProductName() + " " + getVersionInfo().toShortVersionString() + " (v" + getVersionInfo().toLongVersionStringHelpAbout() + ")" + " " + com.hp.ifc.sys.AppHotfixInfo.global().getInfo());
        AppLog.log("System", getVersionInfo().getCopyright());
        if (isClient()) {
            AppLog.log("System", "User settings file  : " + AppSettings.USER_SETTINGS);
        }
        if (isServer()) {
            AppLog.log("System", "Server settings file: " + AppSettings.SERVER_SETTINGS);
        }
        AppLog.log("System", "Install folder      : " + AppSettings.getRootFolder());
        AppLog.log("System", "Data folder         : " + AppSettings.getUserFolder());
        if (isServer()) {
            AppLog.log("System", "Java runtime name   : " + System.getProperty("java.runtime.name"));
            AppLog.log("System", "Java runtime vendor : " + System.getProperty("java.vm.vendor"));
            AppLog.log("System", "Java runtime version: " + System.getProperty("java.vm.version"));
            AppLog.log("System", "Java runtime home   : " + System.getProperty("java.home"));
            AppLog.log("System", "Servername          : " + getServerName());
            AppLog.log("System", "IP Address          : " + getLocalIPAddress());
            AppLog.log("System", "OS name             : " + System.getProperty("os.name"));
            AppLog.log("System", "OS version          : " + System.getProperty("os.version"));
            AppLog.log("System", "OS architecture     : " + System.getProperty("os.arch"));
        }
        notifyListeners(new com.hp.ifc.sys.AppSystemEvent(AppSystemEvent.STARTUP));
    }

    /**
     * Unlike the server path, this has no once-only guard and always uses logclient.txt in the log
     * folder.
     */
    public static void setLogFileClient() {
        String logFile = getLogFolder() + logFileClient;
        try {
            AppLog.setLogFile(logFile);
        } catch (java.io.IOException e) {
            System.err.println("Couldn't open logfile " + logFile);
            System.err.println("Writing to log has been disabled.");
        }
    }

    /**
     * SHUTDOWN listeners run first, while resources are still open. The start flags are then
     * cleared so a later runAsServer or runAsClient performs full setup again. The log is flushed
     * before the temp folder is emptied.
     */
    public static void shutdown() {
        notifyListeners(new com.hp.ifc.sys.AppSystemEvent(AppSystemEvent.SHUTDOWN));

        serverStarted = false;
        userStarted = false;

        AppLog.log("System", "End session.");
        AppWorkflowManager.closeReceiver();
        AppResourceManager.saveAll();

        AppLog.flush();

        // clean out temp folder
        try {
            AppFile dir = new AppFile(getTempFolder());
            String[] items = dir.list();
            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    try {
                        String sPath = getTempFolder() + items[i];
                        // Only plain files directly inside the temp folder are deleted; subfolders
                        // are left in place, and a failure on one entry is printed and the loop
                        // moves on.
                        if (AppFile.isFile(sPath)) {
                            AppFile.delete(sPath);
                        }
                    } catch (Throwable t) {
                        AppDebug.println(t);
                    }
                }
            }
        } catch (Throwable t) {
            AppDebug.println(t);
        }
        try {
            // Pauses half a second at the end of shutdown; an interruption simply ends the pause
            // early.
            Thread.sleep(500);
        } catch (Exception e) {
        }
    }

    /**
     * A null URL is ignored. Connecting the same URL twice keeps a single entry but fires CONNECT
     * each time, and the event carries no URL.
     */
    public static void connect(com.hp.ifc.net.AppURL url) {
        if (url != null) {
            connectingStatus.put(url, Boolean.TRUE);
            notifyListeners(new com.hp.ifc.sys.AppSystemEvent(AppSystemEvent.CONNECT));
        }
    }

    /**
     * Acts only in a client-only process; in any other role the URL stays recorded and no
     * DISCONNECT event fires.
     */
    public static void disconnect(com.hp.ifc.net.AppURL url) {
        if (is3TierClient()) {
            if (url != null) {
                connectingStatus.remove(url);
                notifyListeners(new com.hp.ifc.sys.AppSystemEvent(AppSystemEvent.DISCONNECT));
            }
        }
    }

    /**
     * Relies on AppURL equality and hashing to match the key stored by connect.
     */
    public static boolean isConnected(com.hp.ifc.net.AppURL url) {
        if (url == null) {
            return false;
        }
        return connectingStatus.containsKey(url);
    }

    /**
     * The server name becomes the event message, which AppSystemEvent.toString shows as
     * "Connecting to: " followed by that name.
     */
    public static void connecting(String servername) {
        if (is3TierClient()) {
            notifyListeners(new com.hp.ifc.sys.AppSystemEvent(AppSystemEvent.CONNECTING, servername));
        }
    }

    public static boolean isConnected() {
        return connected || !connectingStatus.isEmpty();
    }

    /**
     * Built lazily from the user folder plus "tmp" and created on first use. An IOException is
     * rethrown as an unchecked RuntimeException carrying the original message.
     */
    public static String getTempFolder() {
        if (tempFolder == null) {
            tempFolder = com.hp.ifc.io.AppFile.addSeparator(getUserFolder() + "tmp");
            try {
                com.hp.ifc.io.AppFile.createDirectories(tempFolder);
            } catch (java.io.IOException ex) {
                throw new RuntimeException("Could not create temp folder." + "\r\n" + ex.getMessage());
            }
        }
        return tempFolder;
    }

    /**
     * Same lazy pattern as getTempFolder, using the "log" subfolder of the user folder.
     */
    public static String getLogFolder() {
        if (logFolder == null) {
            logFolder = com.hp.ifc.io.AppFile.addSeparator(getUserFolder() + "log");
            try {
                com.hp.ifc.io.AppFile.createDirectories(logFolder);
            } catch (java.io.IOException ex) {
                throw new RuntimeException("Could not create log folder." + "\r\n" + ex.getMessage());
            }
        }
        return logFolder;
    }

    /**
     * Same lazy pattern as getTempFolder, using the "update" subfolder of the user folder.
     */
    public static String getUpdateFolder() {
        if (updateFolder == null) {
            updateFolder = com.hp.ifc.io.AppFile.addSeparator(getUserFolder() + "update");
            try {
                com.hp.ifc.io.AppFile.createDirectories(updateFolder);
            } catch (java.io.IOException ex) {
                throw new RuntimeException("Could not create update folder." + "\r\n" + ex.getMessage());
            }
        }
        return updateFolder;
    }

    /**
     * Must run after AppSettings has been initialized, because every path here starts from its
     * root or user folder. Root-based folders are only computed. The user folder and its cache
     * subfolder are created if missing, and any failure aborts with a RuntimeException.
     */
    private static void initialize() {
        String dirstring = File.separator;

        repositoryFolder = getRootFolder() + "repo" + dirstring;
        classesFolder = getRootFolder() + "classes" + dirstring;
        binaryFolder = getRootFolder() + "bin" + dirstring;
        imagesFolder = getRootFolder() + "images" + dirstring;
        libraryFolder = getRootFolder() + "lib" + dirstring;

        // These three depend on repositoryFolder having been assigned just above.
        systemFolder = getRepositoryFolder() + "system" + dirstring;
        localeFolder = getRepositoryFolder() + "locales" + dirstring;
        styleSheetFolder = getRepositoryFolder() + "xsl" + dirstring;

        // create directory if it doesn't exist
        if (!com.hp.ifc.io.AppFile.exists(AppSettings.getUserFolder())) {
            try {
                com.hp.ifc.io.AppFile.createDirectories(AppSettings.getUserFolder());
            } catch (java.io.IOException ex) {
                throw new RuntimeException("Could not create user folder. " + ex.getMessage());
            }
        }

        cacheFolder = AppSettings.getUserFolder() + "cache" + File.separator;
        if (!com.hp.ifc.io.AppFile.exists(cacheFolder)) {
            try {
                com.hp.ifc.io.AppFile.createDirectories(cacheFolder);
            } catch (java.io.IOException ex) {
                throw new RuntimeException("Could not create user cache folder. " + ex.getMessage());
            }
        }
    }

    public static String getRootFolder() {
        return AppSettings.getRootFolder();
    }

    public static String getRepositoryFolder() {
        return repositoryFolder;
    }

    public static String getClassesFolder() {
        return classesFolder;
    }

    public static String getBinaryFolder() {
        return binaryFolder;
    }

    public static String getImagesFolder() {
        return imagesFolder;
    }

    public static String getSystemFolder() {
        return systemFolder;
    }

    public static String getLibraryFolder() {
        return libraryFolder;
    }

    /**
     * Appends the numeric id and a separator, so localeId 7 yields the locales folder path
     * followed by "7" and the separator; before initialize the prefix is the text "null".
     */
    public static String getLocaleFolder(int localeId) {
        return localeFolder + localeId + File.separator;
    }

    public static String getUserFolder() {
        return AppSettings.getUserFolder();
    }

    public static String getCacheFolder() {
        return cacheFolder;
    }

    /**
     * Computed on every call from the root folder; it is neither cached nor created.
     */
    public static String getSoundsFolder() {
        return getRootFolder() + "sounds" + File.separator;
    }

    public static String getStyleSheetFolder() {
        return styleSheetFolder;
    }

    public static String getComputerName() {
        return getServerName();
    }

    /**
     * Returns null when the local host cannot be resolved.
     */
    public static String getLocalIPAddress() {
        String address = null;
        try {
            address = InetAddress.getLocalHost().getHostAddress();
        } catch (java.net.UnknownHostException e) {
            // ignore and return null
        }
        return address;
    }

    public static String getLocalHostname() {
        return getServerName();
    }

    /**
     * InetAddress.getByName accepts a literal IP without a lookup. An unresolvable name is
     * returned exactly as given, without lower-casing.
     */
    public static String getFullyQualifiedHostName(String aUnqualifiedHostname) {
        //first, see if we can get the IP directly.  This avoids a network
        //hit if the caller typed an IP.
        InetAddress inet;
        try {
            inet = InetAddress.getByName(aUnqualifiedHostname);
        } catch (java.net.UnknownHostException e1) {
            //no DNS available, only unqualified host name.  Just use that.
            return aUnqualifiedHostname;
        }
        return getFullyQualifiedHostName(inet);
    }

    /**
     * Resolves again from the numeric address so the name comes from reverse lookup. If that
     * lookup fails, getHostName returns the textual address. The result is always lower-cased.
     */
    public static String getFullyQualifiedHostName(InetAddress aInetAddress) {
        String hostName = "";
        try {
            // Resolve the host name from the IP address of the InetAddress
            // rather than from the name it may have been created with.
            InetAddress inetAddress2 = InetAddress.getByName(aInetAddress.getHostAddress());
            hostName = inetAddress2.getHostName();
        } catch (java.net.UnknownHostException e2) {
            //no DNS available, only unqualified host name
            hostName = aInetAddress.getHostName();
        }

        return hostName.toLowerCase();
    }

    /**
     * Reads port from the "itp" subgroup of server settings. It falls back to 30999 both when the
     * property is absent and when any Throwable occurs, for example when server settings are not
     * loaded.
     */
    public static int getServerPort() {
        try {
            return AppSettings.getServerSettings().getSubGroup("itp").getPropertyAsInt("port", 30999);
        } catch (Throwable t) {
            return 30999;
        }
    }

    /**
     * Returns "unknown" and logs the cause when the local address or its name cannot be resolved.
     */
    public static String getServerName() {
        String result = "unknown";

        try {
            // Resolve the name from the local IP address.
            result = getFullyQualifiedHostName(InetAddress.getLocalHost().getHostAddress());
        } catch (Throwable t) {
            AppLog.log("System", t);
        }

        return result;
    }

    /**
     * True once either start path has completed its setup, until shutdown clears both flags.
     */
    public static boolean isStarted() {
        return serverStarted || userStarted;
    }
}
