/*
 * Manages the application's login sessions: it creates, caches, looks up and ends AppSession
 * objects, logs a session onto a server, and keeps a local notification receiver. Sessions live in
 * a time-limited weak-reference cache keyed by integer id. Static fields hold the system session,
 * license data parked per session until connect, and logouts the server refused, which a daemon
 * thread and each new session retry. A login flows from begin through connect, which opens the
 * receiver, picks a reachable server with failover and redirection in trueConnect, calls login and
 * then loads the account's role through the file-backed CachedRole. Server calls go through ORB
 * proxies whose interface classes are resolved once and kept in static fields.
 */
package com.hp.ifc.wf;

import com.hp.ifc.bus.common.AppLoginArguments;
import com.hp.ifc.bus.common.AppLoginResult;
import com.hp.ifc.bus.ps.IAppServerSession;
import com.hp.ifc.bus.ps.IAppSrvDispatch;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.io.IAppPersistable;
import com.hp.ifc.net.AppConnectException;
import com.hp.ifc.net.AppConnectIOException;
import com.hp.ifc.net.AppURL;
import com.hp.ifc.net.itp.AppItpRequestHandler;
import com.hp.ifc.net.tcp.AppEndPoint;
import com.hp.ifc.net.tcp.AppTcpConnection;
import com.hp.ifc.net.tcp.AppTcpThread;
import com.hp.ifc.net.tcp.AppTcpThreadPool;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppInfoManager;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.sys.AppOIDFactory;
import com.hp.ifc.sys.AppORB;
import com.hp.ifc.sys.AppServiceProviderInfo;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.sys.AppVersionInfo;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppARM;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.AppWeakReferences;
import com.hp.ifc.util.marshal.AppVector;

import java.io.IOException;
import java.net.BindException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

/**
 * Session manager
 */
public final class AppWorkflowManager {

    private static AppWorkflowManager self = new AppWorkflowManager();
    /**
     * The cache's two intervals are set in the static initializer; setMaxIdleSessionTime changes
     * its delay time later.
     */
    private static AppWeakReferences sessions; // Integer id -> weak reference to AppSession
    private static AppHashTable licences = new AppHashTable(); // session -> AppVector(licensekey,annotation)
    /**
     * Sessions whose server-side removal threw; checkForFailedLogouts retries them and drops each
     * one that succeeds or throws. The contains() test in logout keeps each session in this list
     * at most once.
     */
    private static Vector failedLogouts = new Vector();
    /**
     * Set by failedLogoutsInUse under the class lock so only one thread walks failedLogouts at a
     * time; cleared again when that walk ends.
     */
    private static boolean chkLogoutsRunning = false;
    /**
     * Set on the first openReceiver call even if the endpoint fails to start, so the receiver is
     * attempted at most once per process.
     */
    private static boolean receiverOpened = false;

    /**
     * Fallback for getSession when the id isn't cached, and the session returned by
     * getCurrentSession on threads that aren't TCP worker threads; set by begin outside a 3-tier
     * server and by connect on a 3-tier client.
     */
    private static AppSession systemSession;

    /**
     * Fixed in the static initializer: an id from AppOIDFactory on a server, a random long
     * elsewhere.
     */
    private static Long processId;
    /**
     * Port of the client notification endpoint once openReceiver succeeds; stays 0 otherwise.
     */
    private static int clientNotifyPort = 0;
    private static AppEndPoint clientNotifyEndPoint = null;
    /**
     * Shared by the process id and by newSession for session ids.
     */
    private static Random randomNumberGenerator = null;

    public final static String REVISION = "$Revision: 118 $";

    private AppWorkflowManager() {
    }

    /**
     * Set how long cached but unused sessions are kept (milliseconds)
     */
    public static void setMaxIdleSessionTime(long t) {
        // Applies to the cache built in the static initializer; the value is in milliseconds,
        // while the sessionTimeOut server setting is in minutes.
        sessions.setDelayTime(t);
    }

    /**
     * Return the number of known (loaded!) sessions
     */
    static public int getNrOfSessions() {
        // Counts cache entries only; setSystemSession does not add the system session to this
        // cache.
        return sessions.getSize();
    }

    static {
        // The field initializer leaves this null, so a SecureRandom is always created here before
        // processId and the cache need it.
        if (randomNumberGenerator == null)
            randomNumberGenerator = new SecureRandom();
        if (AppSystem.isServer())
            processId = new Long(AppOIDFactory.create().longValue());
        else
            processId = new Long(randomNumberGenerator.nextLong());

        // Final so the anonymous Runnable below can capture it.
        final long checkInterval;
        int sessionTimeoutMinutes = 5;
        int randomFactorMinutes = 5;
        // On a 3-tier server the timeout comes from the sessionTimeOut setting, 120 minutes by
        // default. Example: 120 keeps randomFactorMinutes at 5 (120/2 = 60), giving 7,200,000 ms
        // and 300,000 ms. A setting of 2 is raised to 5 outside DEBUG builds, then the factor
        // drops to 5/2 = 2, giving 300,000 ms and 120,000 ms.
        if (AppSystem.is3TierServer()) {
            sessionTimeoutMinutes = AppSettings.getServerSettings().getPropertyAsInt("sessionTimeOut", 2 * 60);
            if (!AppCompilerDirectives.DEBUG && sessionTimeoutMinutes < randomFactorMinutes)
                sessionTimeoutMinutes = randomFactorMinutes;
            AppDebug.println("Session timeout set to " + sessionTimeoutMinutes + " minutes.");
            if ((sessionTimeoutMinutes / 2) < randomFactorMinutes)
                randomFactorMinutes = sessionTimeoutMinutes / 2;
            sessions = new AppWeakReferences(sessionTimeoutMinutes * 60 * 1000L, randomFactorMinutes * 60 * 1000L);
        } else {
            // Elsewhere sessions are kept 31 days (2,678,400,000 ms); sessionTimeoutMinutes stays
            // 5, so the retry thread below wakes every 300,000 ms.
            AppDebug.println("Session timeout set to 1 month."); // somewhat of an aproximation
            sessions = new AppWeakReferences(31 * 24 * 60 * 60 * 1000L, randomFactorMinutes * 60 * 1000L);
        }
        // The retry period equals the session timeout in milliseconds, e.g. 120 minutes gives
        // 7,200,000 ms.
        checkInterval = sessionTimeoutMinutes * 60 * 1000L;

        // periodically retry logouts that could not be written to the server
        Thread th = new Thread(new Runnable() {
            public void run() {
                // Every exception, including an interrupt of the sleep, is swallowed so the loop
                // runs for the life of the process.
                while (true) {
                    try {
                        Thread.sleep(checkInterval);
                        checkForFailedLogouts();
                    } catch (Exception e) {
                    }
                }
            }
        });
        // As a daemon the thread does not keep the JVM alive once the other threads end.
        th.setDaemon(true);
        th.start();
    }

    /**
     * Return the ID that is unique for this server workflow manager.
     *
     * @return ProcessID
     */
    public static Long getProcessId() {
        return processId;
    }

    /**
     * Get a specific AppSession
     * <p/>
     * Will have side effect: AppTcpConnection.setSession()
     */
    public static AppSession getSession(int id) throws AppException {
        Object o = null;
        // The cache holds weak references, so an expired or collected session reads back as null
        // here just like an unknown id.
        AppSession as = (AppSession) sessions.getValue(new Integer(id));
        if (AppCompilerDirectives.WFDEBUG) {
            if (as != null)
                AppDebug.println("Got session from cache: " + as.getID());
            else
                AppDebug.println("Couldn't retrieve session " + id + " from cache.");
        }
        // setSystemSession does not put the system session in the cache, so it is matched by id
        // before the lookup fails with AppConnectException.
        if (as == null)
            if (systemSession.getID() == id)
                return systemSession;
            else
                throw new AppConnectException(
                        AppDictionary.getInstance().getMessageText(384273L));
        // Binding the found session to the calling TCP connection is what lets later
        // getCurrentSession calls on the same worker thread find it.
        Thread requestor = Thread.currentThread();
        if (requestor instanceof AppTcpThread) {
            AppTcpConnection tcp = ((AppTcpThread) requestor).getTcpConnection();
            if (tcp != null)
                tcp.setSession(as);
        }
        return as;
    }

    /**
     * Get a/the local AppSesion
     */
    public static AppSession getCurrentSession() {
        // Returns null on a TCP worker thread with no connection; any other thread gets the system
        // session, which is null until one is set.
        Thread requestor = Thread.currentThread();
        if (requestor instanceof AppTcpThread) {
            AppTcpConnection tcp = ((AppTcpThread) requestor).getTcpConnection();
            if (tcp != null)
                return tcp.getSession();
            else
                return null;
        } else
            return systemSession;
    }

    /**
     * Create and register a new session
     */
    public static AppSession newSession(int mode, AppApplAccount account, AppRoleInfo role, String clientHostName, int clientPort) {
        // cnt counts failed server inserts; the third AppException is rethrown, so at most three
        // ids are tried.
        int i, cnt = 0;
        while (true) {
            // nextDouble() is below 1.0, so the id runs from 0 to Integer.MAX_VALUE - 1.
            i = (int) (randomNumberGenerator.nextDouble() * Integer.MAX_VALUE);
            try {
                // Only a 3-tier server registers the id through insertSession, passing the account
                // id, client host and port and the concurrency flag; elsewhere the loop exits on
                // its first pass with no server call.
                if (AppSystem.is3TierServer())
                    ((IAppSrvDispatch) AppORB.proxyOf((AppWorkflowManager.srvDispatchClass != null) ? AppWorkflowManager.srvDispatchClass : (AppWorkflowManager.srvDispatchClass = AppWorkflowManager.classForName("com.hp.ifc.bus.ps.IAppSrvDispatch")))).invoke("com.hp.ifc.bus.AppServerSession", "insertSession", new Object[]{new java.lang.Integer(i), ((AppAbstractInfo) account).getID(), clientHostName, new java.lang.Integer(clientPort), new Boolean(account.getConcurrent())});
                break;
            } catch (AppException e) {
                if (++cnt == 3)
                    throw e;
            }
        }
        // The session is built and cached only after the server accepted the id.
        AppSession session = new AppSession(i, account, role, clientHostName, clientPort);
        addToSessions(session);
        return session;
    }

    private static void addToSessions(AppSession session) {
        sessions.setValue(new Integer(session.getID()), session);
        // Each new session is also a chance to retry logouts the server refused earlier, besides
        // the daemon thread's timer.
        checkForFailedLogouts();
    }

    private static void checkForFailedLogouts() {
        // failedLogoutsInUse both tests and sets the running flag, so a second thread arriving
        // meanwhile skips the walk instead of retrying the same sessions.
        if (failedLogouts.size() > 0 && !failedLogoutsInUse()) {
            //Try another logout, maybe there is something to be done again
            if (AppCompilerDirectives.CONNECTIONDEBUG)
                AppLog.log("System", failedLogouts.size() + " failed logout(s) found...");
            Object session = null;
            // Iterating a clone lets the loop remove entries from failedLogouts, and lets logout
            // append to it, without disturbing the enumeration.
            Enumeration enu = ((Vector) failedLogouts.clone()).elements();
            while (enu.hasMoreElements()) {
                session = null;
                try {
                    session = enu.nextElement();
                    // logout returns false and keeps the session listed when the server call fails
                    // again; it is retried on the next check.
                    if (logout((AppSession) session, ((AppSession) session).getID()))
                        failedLogouts.removeElement(session);
                } catch (Exception e) { //logout failed, so remove failed session
                    if (session != null)
                        failedLogouts.removeElement(session);
                }
            }
            session = null;
            // Cleared only inside the branch, because only there did failedLogoutsInUse set it.
            chkLogoutsRunning = false;
        }
    }

    /**
     * A test-and-set: returns true if a check is already running, otherwise claims it and returns
     * false.
     */
    private synchronized static boolean failedLogoutsInUse() {
        if (chkLogoutsRunning)
            return true;
        chkLogoutsRunning = true;
        return false;
    }

    /**
     * Delete a session
     *
     * @return true if the session was also removed on the server
     */
    public static boolean logout(int id) {
        // The session leaves the local cache first, so it is gone locally even when the server
        // removal fails and is queued for retry.
        Object session = sessions.removeValue(new Integer(id));
        if (session == null)
            return false;
        // Outside a 3-tier server there is no server record to remove, so the result is false
        // although the local entry was dropped.
        if (AppSystem.is3TierServer())
            return logout(session, id);
        return false;
    }

    /**
     * Drops the cached session without telling the server and without queuing a retry; returns the
     * removed entry or null.
     */
    public static Object localLogout(int id) {
        return sessions.removeValue(new Integer(id));
    }

    /**
     * Calls removeSession on the server; on any Throwable it logs in connection-debug builds,
     * queues the session once in failedLogouts and returns false.
     */
    private static boolean logout(Object session, int id) {
        try {
            ((IAppSrvDispatch) AppORB.proxyOf((AppWorkflowManager.srvDispatchClass != null) ? AppWorkflowManager.srvDispatchClass : (AppWorkflowManager.srvDispatchClass = AppWorkflowManager.classForName("com.hp.ifc.bus.ps.IAppSrvDispatch")))).invoke("com.hp.ifc.bus.AppServerSession", "removeSession", new Object[]{new java.lang.Integer(id)});
        } catch (Throwable e) {
            if (AppCompilerDirectives.CONNECTIONDEBUG)
                AppLog.log("System", "Unable to remove session from the database: " + e.getMessage());
            if (!failedLogouts.contains(session))
                failedLogouts.addElement(session);
            return false;
        }
        return true;
    }

    /**
     * Return the system session
     */
    public static AppSession getSystemSession() {
        return systemSession;
    }

    /**
     * Replaces the fallback used by getSession and getCurrentSession; no cache entry is created or
     * removed.
     */
    public static void setSystemSession(AppSession session) {
        systemSession = session;
    }

    /**
     * Quick Login
     */
    public static AppSession begin(String user, String passwd) {
        // Interactive by default.
        return begin(user, passwd, true);
    }

    /**
     * Quick Login
     */
    public static AppSession begin(String user, String passwd, boolean interactive) {
        // Builds a throwaway account from the name and password, with role -1, and connects at
        // once; 2-tier mode is rejected with an Error rather than an exception.
        if (AppSystem.is2Tier())
            throw new Error("This login method is not supported in 2-tier mode");
        AppApplAccount account = new AppApplAccount();
        account.setApplAccountName(user);
        account.setApplPassword(passwd);
        AppSession localSession = new AppSession(account, -1, false);
        localSession.connect(interactive);
        return localSession;
    }


    /**
     * Normal Login
     */
    public static AppSession begin(boolean interactive, AppApplAccount account, int role) throws AppException {
        return begin(interactive, account, role, null, null);
    }

    /**
     * Normal Login
     */
    public static AppSession begin(boolean interactive, AppApplAccount account, int role, String licenseKey, String licenseNotes) throws AppException {
        // The third argument is the inverse of the account's integration flag.
        AppSession localSession = new AppSession(account, role, !account.getIntegration());
        // The license pair is parked in licences under this session; connect reads it into the
        // login arguments and removes it, so it is sent only on the first connect.
        if (licenseKey != null) {
            AppVector license = new AppVector();
            license.putValue(licenseKey);
            license.putValue(licenseNotes);
            licences.put(localSession, license);
        }
        // A non-interactive session skips the server login here: the info manager is set up for it
        // and its login result is cleared to null.
        if (interactive) {
            localSession.connect(true);
        } else {
            AppInfoManager.initialize(localSession);
            localSession.setLoginResult(null);
        }
        // When the account has no language, the session's current locale is saved as its language.
        if (localSession.getApplAccount().getLanguage() == null) {
            localSession.saveLocale(new AppOID(localSession.getLocale()));
        }
        // On a 3-tier server many sessions share the process, so only other tiers make the new
        // session the system session.
        if (!AppSystem.is3TierServer())
            setSystemSession(localSession);
        return localSession;
    }

    /**
     * Check account and server, then login on server
     */
    static synchronized void connect(AppSession session, boolean check) throws AppException {
        // Synchronized on the class so concurrent logins don't interleave receiver setup, the
        // process-wide default ORB server address and OID factory setup. Progress is reported at
        // 5, 10, 20 and 30 out of 100.
        AppSystem.batchProgress(5, 100);
        AppARM arm = new AppARM("WFConnect");
        arm.initTransaction();
        arm.startTransaction();
        AppLoginArguments loginData = new AppLoginArguments();
        loginData.applAccountName = session.getApplAccount().getApplAccountName();
        loginData.applPassword = session.getApplAccount().getApplPassword();
        loginData.interactive = session.isInteractive();
        loginData.lcid = session.getLocale();
        loginData.clientTime = new AppCalendar().toDouble();
        loginData.versionClient = AppVersionInfo.getApplicationVersion().toLongVersionString();
        loginData.applicationAccountOnly = check;
        AppVector license = (AppVector) licences.get(session);
        AppSystem.batchProgress(10, 100);
        if (license != null) {
            loginData.licenseKey = (String) license.getValue(0);
            loginData.licenseAnnotation = (String) license.getValue(1);
        }
        // Removed right after reading so a later connect of the same session sends no license.
        licences.remove(session);

        // Only interactive sessions get a notification receiver; a returned port of 0 means none
        // is open, it overwrites the session's port, and hostName is left unset.
        if (session.isInteractive()) {
            AppARM receiverArm = new AppARM("WFOpenReceiver");
            receiverArm.initTransaction();
            receiverArm.startTransaction();
            loginData.ipPort = openReceiver(session.getIPPort());
            receiverArm.stopTransaction();
            session.setIPPort(loginData.ipPort);
            if (loginData.ipPort > 0)
                loginData.hostName = session.getHostName();
        }

        AppARM serversArm = new AppARM("WFGetServers");
        serversArm.initTransaction();
        serversArm.startTransaction();
        // trueConnect chooses the server and stores its URL in the session before
        // AppSystem.connect uses it.
        IAppServerSession server = trueConnect(session);
        serversArm.stopTransaction();
        AppSystem.connect(session.getServerURL());
        if (!AppSystem.is3Tier())
            AppLog.log("Workflow", "Connected");
        AppARM loginArm = new AppARM("WFLoginOnServer");
        loginArm.initTransaction();
        loginArm.startTransaction();
        AppSystem.batchProgress(20, 100);
        // The result supplies the session data, server versions and the OID high value used below.
        AppLoginResult result = server.login(loginData);
        AppSystem.batchProgress(30, 100);
        loginArm.stopTransaction();

        session.setLoginResult(result.session);
        // A 3-tier client takes the server's cache versions before CachedRole reads them below, so
        // the role cache is compared with current versions; it also seeds the OID factory and
        // becomes the system session.
        if (AppSystem.is3TierClient()) {
            AppCacheManager.setServerVersionsImmediate(result.serverVersions);
            AppOIDFactory.initialize(AppServiceProviderInfo.site, result.highForOID);
            setSystemSession(session);

        }
        // The role is loaded for the account id the server returned, not the one supplied locally.
        session.setRoleInfo(AppWorkflowManager.CachedRole.getRoleInfo(((AppAbstractInfo) result.session.getApplAccount()).getID()));

        // Save Locale
        AppOID userLocale = session.getApplAccount().getLanguage();
        // The stored language id becomes the session locale as an int; without one the locale sent
        // in the login stays.
        if (userLocale != null)
            session.setLocale(userLocale.toLong().intValue());

        arm.stopTransaction();
    }

    /**
     * Returns a proxy for the chosen server and leaves the default ORB address and the session URL
     * on it. Example: configured A fails; srv.DAT holds [A, B, C]; A is already tried, B answers
     * and becomes succeeded. B then lists [C, B]: C is tried as a redirect, and if its ping fails
     * it is marked tried and B, equal to the current address, ends the loop with no redirect.
     */
    private static IAppServerSession trueConnect(AppSession session) {
        IAppServerSession server = null;
        String servers[] = null;
        String succeeded = null;
        AppVector tried = null;
        AppApplAccount account = session.getApplAccount();
        // A server process, or an account with no server set, uses the local server: no ping, no
        // failover and no server list.
        if (AppSystem.isServer() || account.getApplServer() == null || account.getApplServer().trim().equals("")) {
            //configure local server
            AppSystem.runAsServer();

            AppORB.setDefaultServerURL(null); // reset IPAddress

            return (IAppServerSession) AppORB.proxyOf((AppWorkflowManager.serverSessionClass != null) ? AppWorkflowManager.serverSessionClass : (AppWorkflowManager.serverSessionClass = AppWorkflowManager.classForName("com.hp.ifc.bus.ps.IAppServerSession")));
        }
        try {
            // Setting the address checks its syntax, and the ping below is what turns an
            // unreachable server into an exception.
            AppORB.setDefaultServerAddress(account.getApplServer());//check address syntax
            server = (IAppServerSession) AppORB.proxyOf((AppWorkflowManager.serverSessionClass != null) ? AppWorkflowManager.serverSessionClass : (AppWorkflowManager.serverSessionClass = AppWorkflowManager.classForName("com.hp.ifc.bus.ps.IAppServerSession")));
            server.ping(); // detect connect errors
            succeeded = account.getApplServer();
            session.setServerURL(AppORB.getDefaultServerAddress());
        } catch (Throwable e) {
            AppDebug.println("Failed connecting to " + account.getApplServer());
            AppSystem.connecting("Failed connecting to " + account.getApplServer());
            AppLog.log(e);
            // useOnlyThisServer forbids failover, so the first failure ends the login.
            if (account.useOnlyThisServer())
                throw AppMsg.create(69968L);
            tried = new AppVector();
            tried.putValue(account.getApplServer());
            //fetch the list of servers
            try {
                // The fallback list is the one saved by an earlier successful connect in the user
                // folder; a missing or unreadable file ends the login.
                servers = (String[]) AppUtilities.loadObject(AppSystem.getUserFolder() + "srv" + ".DAT");
            } catch (Throwable e2) {
                AppLog.log(e2);
                throw AppMsg.create(69968L);
            }
            if (servers == null)
                throw AppMsg.create(69968L);
            //try all locally known servers to find one
            for (int i = 0; i < servers.length; i++) {
                try {
                    // Servers already tried, starting with the configured one, are skipped; a
                    // failing server is added to tried so the redirect loop below skips it too.
                    if (!tried.contains(servers[i])) {
                        AppDebug.println("Connecting to " + servers[i]);
                        AppSystem.connecting("Connecting to " + servers[i]);
                        AppORB.setDefaultServerAddress(servers[i]);
                        server = (IAppServerSession) AppORB.proxyOf((AppWorkflowManager.serverSessionClass != null) ? AppWorkflowManager.serverSessionClass : (AppWorkflowManager.serverSessionClass = AppWorkflowManager.classForName("com.hp.ifc.bus.ps.IAppServerSession")));
                        server.ping(); // detect connect errors
                        succeeded = servers[i];
                        break;
                    }
                } catch (Throwable e2) {
                    tried.putValue(servers[i]);
                    AppDebug.println("Failed connecting to " + servers[i]);
                    AppSystem.connecting("Failed connecting to " + servers[i]);
                    AppLog.log(e2);
                    // Disconnects the proxy whose ping just failed.
                    AppORB.disconnect(server);
                }
            }
            if (succeeded == null)
                throw AppMsg.create(69968L);
        }
        IAppServerSession newSession = null;
        String newServer = null;

        // With failover forbidden the only candidate is the server that answered; otherwise the
        // server's own list is fetched and saved for the next failover, and a failed save is only
        // logged.
        if (account.useOnlyThisServer())
            servers = new String[]{succeeded};
        else {
            servers = server.getServers(session.isInteractive());
            //save servers in local file
            try {
                AppUtilities.saveObject(servers, AppSystem.getUserFolder() + "srv" + ".DAT");
            } catch (Throwable e) {
                AppLog.log(e);
            }
        }
        // An interactive login needs at least one candidate server.
        if (session.isInteractive() && (servers == null || servers.length == 0))
            throw AppMsg.create(69968L);
        if (tried == null)
            tried = new AppVector();
        AppURL initialServer = AppORB.getDefaultServerAddress();
        // Only the first untried server counts: if it resolves to the current address the loop
        // breaks with no new connection, otherwise it is pinged; a failure marks it tried and
        // moves on to the next entry.
        for (int i = 0; i < servers.length; i++) {
            try {
                // (re)connect to the right server
                if (!tried.contains(servers[i])) {
                    AppORB.setDefaultServerAddress(servers[i]);
                    if (!initialServer.equals(AppORB.getDefaultServerAddress())) {
                        AppDebug.println("Redirected to " + servers[i]);
                        AppSystem.connecting("Redirected to " + servers[i]);
                        newSession = (IAppServerSession) AppORB.proxyOf((AppWorkflowManager.serverSessionClass != null) ? AppWorkflowManager.serverSessionClass : (AppWorkflowManager.serverSessionClass = AppWorkflowManager.classForName("com.hp.ifc.bus.ps.IAppServerSession")));
                        newSession.ping(); // detect connect errors
                        newServer = servers[i];
                    }
                    break;
                }
            } catch (Throwable e2) {
                AppDebug.println("Failed connecting to " + servers[i]);
                AppSystem.connecting("Failed connecting to " + servers[i]);
                tried.putValue(servers[i]);
                AppLog.log(e2);
                AppORB.disconnect(newSession);
            }
        }
        if (newServer != null) { // succesful connection has been made
            // The old proxy is disconnected only when getClientSessionAmount reports no client
            // sessions on the session's current server URL.
            if (AppSession.getClientSessionAmount(session.getServerURL()) <= 0) // make sure there's no one else using this connection
                AppORB.disconnect(server);
            server = newSession;
            succeeded = newServer;
        } else
            AppORB.setDefaultServerURL(initialServer);

        AppDebug.println("Connected to " + succeeded);
        AppSystem.connecting("Connected to " + succeeded);
        // The account records the host name of the server finally used, and the session gets its
        // URL.
        account.setLastConnectedToServer(AppORB.getDefaultServerAddress().getAddress().getHostName());
        session.setServerURL(AppORB.getDefaultServerAddress());
        return server;
    }

    /**
     * Asks the configured server whether an explicit login is required. No server configured gives
     * false; connect errors lead to the same srv.DAT failover as trueConnect, while any other
     * exception gives false.
     */
    public static boolean explicitLoginNeeded(AppApplAccount account) {
        try {
            IAppServerSession server = null;
            String server_ = account.getApplServer();
            if (server_ == null || server_.equals(""))
                return false;
            AppSystem.connecting("Connecting to " + server_);
            AppORB.setDefaultServerAddress(server_);
            server = (IAppServerSession) AppORB.proxyOf((AppWorkflowManager.serverSessionClass != null) ? AppWorkflowManager.serverSessionClass : (AppWorkflowManager.serverSessionClass = AppWorkflowManager.classForName("com.hp.ifc.bus.ps.IAppServerSession")));
            return server.explicitLoginNeeded();
        } catch (Exception e) {
            // These four connect failures fall through to the failover below; every other
            // exception returns false.
            if (e instanceof NoRouteToHostException ||
                    e instanceof UnknownHostException ||
                    e instanceof AppConnectIOException ||
                    e instanceof AppConnectException) {
                //possible solution: try failover
            } else {
                return false;
            }
        }
        String succeeded = null;
        String servers[] = null;
        IAppServerSession server = null;
        AppVector tried = new AppVector();
        tried.putValue(account.getApplServer());
        //fetch the list of servers
        try {
            // As in trueConnect, an absent or unreadable saved list ends with an AppMsg exception.
            servers = (String[]) AppUtilities.loadObject(AppSystem.getUserFolder() + "srv" + ".DAT");
        } catch (Throwable e2) {
            AppLog.log(e2);
            throw AppMsg.create(69968L);
        }
        if (servers == null)
            throw AppMsg.create(69968L);
        //try all locally known servers to find one
        for (int i = 0; i < servers.length; i++) {
            try {
                if (!tried.contains(servers[i])) {
                    AppDebug.println("Connecting to " + servers[i]);
                    AppSystem.connecting("Connecting to " + servers[i]);
                    AppORB.setDefaultServerAddress(servers[i]);
                    server = (IAppServerSession) AppORB.proxyOf((AppWorkflowManager.serverSessionClass != null) ? AppWorkflowManager.serverSessionClass : (AppWorkflowManager.serverSessionClass = AppWorkflowManager.classForName("com.hp.ifc.bus.ps.IAppServerSession")));
                    server.ping(); // detect connect errors
                    succeeded = servers[i];
                    break;
                }
            } catch (Throwable e2) {
                tried.putValue(servers[i]);
                AppDebug.println("Failed connecting to " + servers[i]);
                AppSystem.connecting("Failed connecting to " + servers[i]);
                AppLog.log(e2);
                AppORB.disconnect(server);
            }
        }
        if (succeeded == null)
            throw AppMsg.create(69968L);
        // The server that answered replaces the account's configured server before it is asked.
        account.setApplServer(succeeded);
        return server.explicitLoginNeeded();
    }

    public static void releaseAll() {
        // Only asks the JVM for a garbage collection; nothing is removed from the caches here.
        Runtime.getRuntime().gc();
    }

    /**
     * Runs releaseAll when an instance is finalized; errors are reported through AppDebug instead
     * of being thrown.
     */
    public void finalize() throws Throwable {
        super.finalize();
        try {
            releaseAll();
        } catch (Exception e) {
            AppDebug.error(e);
        }
    }

    /**
     * Opens the notification endpoint once per process. Port 0 starts on 40999 and reports the
     * port the endpoint actually got; a positive port is used as given; a negative port or a
     * failed start returns 0. Later calls return clientNotifyPort, which stays 0 if the first
     * attempt failed.
     */
    private synchronized static int openReceiver(int port) {
        if (receiverOpened)
            return clientNotifyPort;
        receiverOpened = true;

        // The endpoint's threads run in their own thread group.
        ThreadGroup server = new ThreadGroup("ServiceDesk Receiver");
        // port 0: default notify port, otherwise the requested fixed port
        if (port == 0)
            try {
                clientNotifyEndPoint = new AppEndPoint(server, new AppItpRequestHandler(), 40999, false, true);
                clientNotifyEndPoint.start();
                new AppTcpThreadPool(1);
                clientNotifyPort = clientNotifyEndPoint.getPort();
                return clientNotifyPort;
            } catch (IOException e) {
                // A BindException, such as a port already in use, is not logged; other I/O errors
                // are.
                if (!(e instanceof BindException))
                    AppLog.log(e);
            }
        else if (port > 0)
            try {
                clientNotifyEndPoint = new AppEndPoint(server, new AppItpRequestHandler(), port, true, false);
                clientNotifyEndPoint.start();
                new AppTcpThreadPool(1);
                clientNotifyPort = port;
                return clientNotifyPort;
            } catch (IOException e) {
                if (!(e instanceof BindException))
                    AppLog.log(e);
            }
        return 0;
    }

    /**
     * Stops the endpoint but leaves receiverOpened set, so openReceiver will not open another one
     * in this process.
     */
    public static void closeReceiver() {
        if (clientNotifyEndPoint != null)
            clientNotifyEndPoint.stop();
    }

    /**
     * Proxy interface classes are looked up on first use and kept here by the inline null checks
     * at each call.
     */
    static Class srvDispatchClass;

    static Class serverSessionClass;

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no
     * checked exception handling.
     */
    static Class classForName(String class_name) {
        try {
            return Class.forName(class_name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // MARK: Class CachedRole

    public static class CachedRole implements IAppPersistable {

        /**
         * One file for the whole cache folder, so it holds the role of the last account loaded;
         * another account's login overwrites it.
         */
        private final static String cacheFileRole = AppSystem.getCacheFolder() + "role.rep";

        // Current version of this Class
        private final static int VERSION = 1;
        // Attributes
        private AppOID accountID;
        /**
         * These five counters are the server cache versions in force when the role was fetched;
         * any difference makes getRoleInfo fetch again.
         */
        private int versionAccount; // server version
        private int versionRole; // server version
        private int versionGS; // server version
        private int versionFolder; // server version
        private int versionItemAccountDefaults; // server version
        private AppRoleInfo role;

        // Constructors
        public CachedRole() {
        }

        /**
         * n1 to n5 map, in order, to the account, role, GS, folder and item-account-defaults
         * versions.
         */
        public CachedRole(AppOID id, AppRoleInfo role, int n1, int n2, int n3, int n4, int n5) {
            this.accountID = id;
            this.role = role;
            this.versionAccount = n1;
            this.versionRole = n2;
            this.versionGS = n3;
            this.versionFolder = n4;
            this.versionItemAccountDefaults = n5;
        }

        // IAppPersistable Implementation

        public void load(IAppDataStream is) {
            // Fields are read in exactly the order save writes them; the leading int is the
            // writer's VERSION.
            int version = is.readInt();
            this.accountID = new AppOID(is.readLong());
            this.versionAccount = is.readInt();
            this.versionRole = is.readInt();
            this.versionGS = is.readInt();
            this.versionFolder = is.readInt();
            this.versionItemAccountDefaults = is.readInt();
            this.role = new AppRoleInfo();
            this.role.load(is);
        }

        public void save(IAppDataStream os) {
            // Written first so load reads it back before the fields.
            os.writeInt(VERSION);
            os.writeLong(this.accountID.longValue());
            os.writeInt(this.versionAccount);
            os.writeInt(this.versionRole);
            os.writeInt(this.versionGS);
            os.writeInt(this.versionFolder);
            os.writeInt(this.versionItemAccountDefaults);
            this.role.save(os);
        }

        // Class Methods

        public static AppRoleInfo getRoleInfo(AppOID id) {
            // Returns the role from role.rep when the stored account id and all five server
            // versions match the current ones; otherwise fetches it from the server and rewrites
            // the file.
            AppARM arm = new AppARM("WFGetRoleInfo");
            arm.initTransaction();
            arm.startTransaction();
            CachedRole cachedRole = null;
            try
            {
                cachedRole = (CachedRole) AppUtilities.loadObject(cacheFileRole);
            } catch (Throwable thr) {} // a missing or unreadable cache is fetched again below
            // A version the cache manager doesn't know becomes -1, so a cached -1 matches another
            // unknown version.
            Integer nVersionAccount = AppCacheManager.getServerVersion(201L);
            int versionAccount = nVersionAccount == null ? -1 : nVersionAccount.intValue();
            Integer nVersionRole = AppCacheManager.getServerVersion(202L);
            int versionRole = nVersionRole == null ? -1 : nVersionRole.intValue();
            Integer nVersionGS = AppCacheManager.getServerVersion(155814L);
            int versionGS = nVersionGS == null ? -1 : nVersionGS.intValue();
            Integer nVersionFolder = AppCacheManager.getServerVersion(396748L);
            int versionFolder = nVersionFolder == null ? -1 : nVersionFolder.intValue();
            Integer nVersionItemAccountDefaults = AppCacheManager.getServerVersion(281481151971329L);
            int versionItemAccountDefaults = nVersionItemAccountDefaults == null ? -1 : nVersionItemAccountDefaults.intValue();
            try {
                // Example: cached versions 3, 7, 1, 4, 2 against current 3, 8, 1, 4, 2 differ in
                // the role version, so the role is fetched again and saved with 8.
                if (cachedRole == null ||
                        !cachedRole.accountID.equals(id) ||
                        cachedRole.versionAccount != versionAccount ||
                        cachedRole.versionRole != versionRole ||
                        cachedRole.versionGS != versionGS ||
                        cachedRole.versionFolder != versionFolder ||
                        cachedRole.versionItemAccountDefaults != versionItemAccountDefaults) {

                    AppRoleInfo role = (AppRoleInfo) ((IAppSrvDispatch) AppORB.proxyOf((CachedRole.srvDispatchClass != null) ? CachedRole.srvDispatchClass : (CachedRole.srvDispatchClass = CachedRole.classForName("com.hp.ifc.bus.ps.IAppSrvDispatch")))).invoke("com.hp.ifc.bus.AppBusinessManager", "getRoleInfo", new Object[]{id});
                    cachedRole = new CachedRole(id, role, versionAccount, versionRole, versionGS, versionFolder, versionItemAccountDefaults);
                    AppUtilities.saveObject(cachedRole, cacheFileRole);
                }
            }
            catch (Throwable thr)
            {
                // If the fetch worked and only the save failed, cachedRole already holds the fresh
                // role. Otherwise a stale cached role is still returned when it belongs to the
                // same account, and the error is rethrown, checked throwables wrapped in
                // RuntimeException.
                AppLog.log("System", thr);
                if (cachedRole == null || !cachedRole.accountID.equals(id))
                    throw thr instanceof RuntimeException ? (RuntimeException) thr : new RuntimeException(thr);
            }
            finally
            {
                // Stopped on every path, including the rethrow.
                arm.stopTransaction();
            }
            return cachedRole.role;
        }
        static Class srvDispatchClass;

        /**
         * Same lookup as the outer classForName, feeding this nested class's own cached field.
         */
        static Class classForName(String class_name) {
            try {
                return Class.forName(class_name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            } // end of try - catch
        }
    }

}
