package com.hp.ifc.ext.imp;

import com.hp.ifc.ext.AppExternalAccess;
import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.rep.AppSettingsGroup;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.AppWorkflowManager;
import com.hp.ifc.wf.IAppEntitySet;

import java.io.File;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Imports the items of a CIM-XML file (see AppImpXmlFileHandler) into the
 * Service Desk. The master cuts the file into chunks in a shared folder and
 * loads chunks; servants, on this or other machines, load chunks too until
 * the master has seen all chunks loaded.
 * <p>
 * Start: ImportXmlCim -settings=file [-servant]. The settings file (the
 * format of the user settings) holds the group "import": account, password,
 * server (none: the server runs in this process), xmlfile, sharedfolder,
 * errorfolder (default: sharedfolder/error), logfile (default:
 * sharedfolder/import.log), chunksize (items, 100), polltime (ms, 1000),
 * servanttimeout (s, 600), stopservants (true), loadsettings (see
 * AppExternalAccess.setSettings). The progress is shown on the standard
 * output; the exit status is 1 after an error.
 * <p>
 * The start of a data exchange task (AppDataExchangeTaskDialog) sets the
 * group from its arguments: ImportXmlCim account password [server]
 * -data=xmlfile -mapping=file (the import mapping of this mapping file gives
 * the load settings) -logfile=file -tempdir=folder (the chunks go to its
 * subfolder import) /settings=file.
 */
public final class ImportXmlCim implements IAppImpStateListener {
    public static final String lineSep = System.getProperty("line.separator"); //$NON-NLS-1$

    private final PrintStream out;
    private AppImpState state;

    ImportXmlCim(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) {
        AppSystem.runAsClient(args);
        boolean servant = false;
        for (int i = 0; i < args.length; i++)
            servant |= args[i].equalsIgnoreCase("-servant"); //$NON-NLS-1$
        int status = new ImportXmlCim(System.out).run(getSettings(args), !servant);
        System.exit(status);
    }

    /**
     * @return the group "import" of the user settings, set from the arguments
     *         of a data exchange task (see above)
     */
    static AppSettingsGroup getSettings(String[] args) {
        AppSettingsGroup settings = AppSettings.USER_SETTINGS.getSubGroup("import"); //$NON-NLS-1$
        String[] names = { "account", "password", "server" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        int positional = 0;
        for (int i = 0; i < args.length; i++) {
            String value = args[i].substring(args[i].indexOf('=') + 1);
            if (!args[i].startsWith("-") && !args[i].startsWith("/") && positional < names.length) //$NON-NLS-1$ //$NON-NLS-2$
                settings.setProperty(names[positional++], args[i]);
            else if (args[i].startsWith("-data=")) //$NON-NLS-1$
                settings.setProperty("xmlfile", value); //$NON-NLS-1$
            else if (args[i].startsWith("-mapping=")) //$NON-NLS-1$
                settings.setProperty("mapping", value); //$NON-NLS-1$
            else if (args[i].startsWith("-logfile=")) //$NON-NLS-1$
                settings.setProperty("logfile", value); //$NON-NLS-1$
            else if (args[i].startsWith("-tempdir=")) //$NON-NLS-1$
                settings.setProperty("sharedfolder", value + File.separator + "import"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return settings;
    }

    /**
     * Runs the import as master or servant.
     *
     * @return 0, or 1 after an error
     */
    int run(AppSettingsGroup settings, boolean master) {
        AppImpState state = new AppImpState(this);
        try {
            if (master)
                state.setmaster();
            else
                state.setServant();
            AppImpTask task = new AppImpTask(settings, master, state);
            try {
                AppApplAccount account = new AppApplAccount();
                account.setApplAccountName(settings.getProperty("account")); //$NON-NLS-1$
                account.setApplPassword(settings.getProperty("password", "")); //$NON-NLS-1$ //$NON-NLS-2$
                account.setApplServer(settings.getProperty("server")); //$NON-NLS-1$
                AppSession session;
                try {
                    session = AppWorkflowManager.begin(true, account, -1);
                }
                catch (RuntimeException e) {
                    state.setLoginError(1);
                    throw e;
                }
                // an item is referred to by its exact search code
                session.setFindExactSearchcode(true);
                if (settings.getProperty("mapping") != null) //$NON-NLS-1$
                    settings.setProperty("loadsettings", getLoadSettings(session, settings.getProperty("mapping"))); //$NON-NLS-1$ //$NON-NLS-2$
                AppImpConcurrentTaskParser parser = new AppImpConcurrentTaskParser();
                parser.init(task, new AppExternalAccess(session, true));
                parser.parse();
            }
            catch (RuntimeException e) {
                task.getErrorHandler().processError(e.getMessage() == null ? e.toString() : e.getMessage());
            }
            return state.noErrorsIssued() ? 0 : 1;
        }
        finally {
            state.removeListener(this);
        }
    }

    /**
     * @return the load settings (see AppExternalAccess.setSettings) of the
     *         import mappings with the mapping file: the external attribute
     *         of each field mapping of their mapped items and the names of its
     *         internal attributes in sequence, separated by dots.
     */
    static String getLoadSettings(AppSession session, String file) {
        StringBuffer pairs = new StringBuffer();
        AppOID[] mappings = session.getEntityHome(381184L).find(new AppAttributeSelection(381190L), new AppWhere(381190L, file)).getIdList();
        for (int m = 0; m < mappings.length; m++) {
            AppOID[] items = session.getEntityHome(381193L).find(new AppAttributeSelection(381211L), new AppWhere(381211L, mappings[m])).getIdList();
            for (int i = 0; i < items.length; i++) {
                IAppEntitySet fields = session.getEntityHome(381221L).find(new AppAttributeSelection(381230L), new AppWhere(381235L, items[i]));
                AppOID[] fieldIds = fields.getIdList();
                for (int f = 0; f < fieldIds.length; f++) {
                    AppAttributeSelection selection = new AppAttributeSelection(423356L);
                    selection.putValue(423425L);
                    IAppEntitySet details = session.getEntityHome(423348L).find(selection, new AppWhere(423354L, fieldIds[f]));
                    AppOID[] detailIds = details.getIdList();
                    TreeMap path = new TreeMap();
                    for (int d = 0; d < detailIds.length; d++)
                        path.put(details.getAttributeValue(detailIds[d], 423425L), AppObjectModel.getAttributeInfo((AppOID) details.getAttributeValue(detailIds[d], 423356L)).getName());
                    StringBuffer names = new StringBuffer();
                    for (Iterator it = path.values().iterator(); it.hasNext();)
                        names.append(names.length() == 0 ? "" : ".").append(it.next()); //$NON-NLS-1$ //$NON-NLS-2$
                    pairs.append(fields.getAttributeValue(fieldIds[f], 381230L)).append('=').append(names).append(';');
                }
            }
        }
        return pairs.toString();
    }

    public void setState(AppImpState state) {
        this.state = state;
    }

    /**
     * Shows the end of a chunk, the warnings and errors, and the end of the import.
     */
    public void impStateEvent(AppImpStateEvent event) {
        switch (event.getCode()) {
            case 2:
                out.println("Import of " + state.getXmlName() + " ended"); //$NON-NLS-1$ //$NON-NLS-2$
                break;
            case 4:
                out.println(state.getChunkName() + ": " + state.getInstanceNr() + " items"); //$NON-NLS-1$ //$NON-NLS-2$
                break;
            case 14:
                out.println("Warning: " + state.getLastWarning()); //$NON-NLS-1$
                break;
            case 15:
                out.println("Error: " + state.getLastError()); //$NON-NLS-1$
                break;
            default:
                break;
        }
    }

    public void processEventQue() {
        out.flush();
    }
}
