package com.hp.ifc.ext.imp;

import com.hp.ifc.ext.AppExternalAccess;
import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.rep.AppSettingsGroup;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.AppWorkflowManager;

import java.io.PrintStream;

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
 */
public final class ImportXmlCim implements IAppImpStateListener
{
	public static final String lineSep = System.getProperty("line.separator"); //$NON-NLS-1$

	private final PrintStream out;
	private AppImpState state;

	ImportXmlCim(PrintStream out)
	{
		this.out = out;
	}

	public static void main(String[] args)
	{
		AppSystem.runAsClient(args);
		boolean servant = false;
		for (int i = 0; i < args.length; i++)
			servant |= args[i].equalsIgnoreCase("-servant"); //$NON-NLS-1$
		int status = new ImportXmlCim(System.out).run(AppSettings.USER_SETTINGS.getSubGroup("import"), !servant); //$NON-NLS-1$
		System.exit(status);
	}

	/**
	 * Runs the import as master or servant.
	 *
	 * @return 0, or 1 after an error
	 */
	int run(AppSettingsGroup settings, boolean master)
	{
		AppImpState state = new AppImpState(this);
		try
		{
			if (master)
				state.setmaster();
			else
				state.setServant();
			AppImpTask task = new AppImpTask(settings, master, state);
			try
			{
				AppApplAccount account = new AppApplAccount();
				account.setApplAccountName(settings.getProperty("account")); //$NON-NLS-1$
				account.setApplPassword(settings.getProperty("password", "")); //$NON-NLS-1$ //$NON-NLS-2$
				account.setApplServer(settings.getProperty("server")); //$NON-NLS-1$
				AppSession session;
				try
				{
					session = AppWorkflowManager.begin(true, account, -1);
				}
				catch (RuntimeException e)
				{
					state.setLoginError(1);
					throw e;
				}
				// an item is referred to by its exact search code
				session.setFindExactSearchcode(true);
				AppImpConcurrentTaskParser parser = new AppImpConcurrentTaskParser();
				parser.init(task, new AppExternalAccess(session, true));
				parser.parse();
			}
			catch (RuntimeException e)
			{
				task.getErrorHandler().processError(e.getMessage() == null ? e.toString() : e.getMessage());
			}
			return state.noErrorsIssued() ? 0 : 1;
		}
		finally
		{
			state.removeListener(this);
		}
	}

	public void setState(AppImpState state)
	{
		this.state = state;
	}

	/**
	 * Shows the end of a chunk, the warnings and errors, and the end of the import.
	 */
	public void impStateEvent(AppImpStateEvent event)
	{
		switch (event.getCode())
		{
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

	public void processEventQue()
	{
		out.flush();
	}
}
