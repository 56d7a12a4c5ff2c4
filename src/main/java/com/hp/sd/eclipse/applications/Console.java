/*
 * Runs the desktop client: launch reads slash-style options into local flags and static settings,
 * starts an embedded web server and the core system, then logs in with either the default account
 * or one built from the username, password and server options. With a session it may run a hotfix
 * upgrade, sets the default locale, installs a label provider and data view manager in
 * AppUIManager, warns about password expiry and runs the Eclipse workbench. After any login
 * attempt, the finally block saves data view state, may purge the cache, stops the web server and
 * shuts the system down. getDataFormArguments passes the non-option arguments to the workbench
 * advisor.
 */
package com.hp.sd.eclipse.applications;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.sys.AppFeatureUpdater;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.sys.AppSystemEvent;
import com.hp.ifc.sys.AppSystemTimeChecker;
import com.hp.ifc.sys.IAppSystemListener;
import com.hp.ifc.types.AppLocale;
import com.hp.ifc.ui.AppCartridgeManager;
import com.hp.ifc.ui.AppChangePasswordDialog;
import com.hp.ifc.ui.AppConsole;
import com.hp.ifc.ui.AppHelpManager;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.util.AppBenchmark;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.wf.AppSession;
import com.hp.sd.eclipse.ApplicationWorkbenchAdvisor;
import com.hp.sd.eclipse.components.AppDataViewManagerImpl;
import com.hp.sd.eclipse.components.AppLabelProvider;
import com.hp.sd.eclipse.http.WebappManager;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * SDconsole is the runnable console application that handles command line
 * arguments, and logs in the user.
 */
public class Console extends AbstractConsole {

	/**
	 * Name passed to WebappManager both to start and to stop the embedded web server, so the two
	 * calls stay paired.
	 */
	private final String WEBAPP = "com.hp.sd.eclipse.http"; //$NON-NLS-1$

	/**
	 * Returns EXIT_RESTART when the session is the restart marker, a hotfix upgrade ran or the
	 * workbench asked for a restart, and EXIT_OK otherwise, including after /?, a null session or
	 * an error shown in the login dialog. Every exit after the argument loop passes through the
	 * finally block.
	 */
	public int launch(Display display, String[] arguments) {
		boolean doBenchmark = false;
		boolean doPurgeCache = false;
		String applAccount = null;
		String applPassword = null;
		String applServer = null;
		String profile = null;
		boolean showDirectives = false;
		boolean disableUpgrade = false;

		// is indication that the workbench should be restarted
		int workbenchReturnCode = PlatformUI.RETURN_UNSTARTABLE;

		// handle the command line arguments
		for (int i = 0; i < arguments.length; i++) {
			// Options are matched case-insensitively in one pass. Benchmark, purge, profile and
			// directive flags only record intent here and act later, while the help and cache
			// switches change static settings at once.
			if (arguments[i].equalsIgnoreCase("/SHOWHELPID")) { //$NON-NLS-1$
				AppDebug.println("Show ID for Help enabled."); //$NON-NLS-1$
				AppHelpManager.showDebugInfo = true;
			} else if (arguments[i].equalsIgnoreCase("/BENCHMARK")) { //$NON-NLS-1$
				doBenchmark = true;
			} else if (arguments[i].equalsIgnoreCase("/PURGECACHE")) { //$NON-NLS-1$
				doPurgeCache = true;
			} else if (arguments[i].equalsIgnoreCase("/NOFORMCACHE")) { //$NON-NLS-1$
				AppDebug.println("No form cache"); //$NON-NLS-1$
				AppConsole.setFormCache(false);
			} else if (arguments[i].equalsIgnoreCase("/NOVIEWCACHE")) { //$NON-NLS-1$
				AppDebug.println("No view cache"); //$NON-NLS-1$
				AppConsole.setViewCache(false);
			} else if (arguments[i].equalsIgnoreCase("/RESET")) { //$NON-NLS-1$
				// delete all dat files in user folder
				String userFolder = AppSystem.getUserFolder();
				// Only names ending in .dat, in any case, are listed, and any exception from a
				// single delete is ignored so the loop and startup go on.
				String[] files = (new File(userFolder))
						.list(new FilenameFilter() {
							public boolean accept(File dir, String name) {
								return (name.toLowerCase().endsWith(".dat")); //$NON-NLS-1$
							}
						});
				for (int j = 0; j < files.length; j++) {
					try {
						(new File(userFolder + files[j])).delete();
					} catch (Exception e) {
					}
				}

			} else if (arguments[i].toUpperCase().startsWith("/USERNAME=")) { //$NON-NLS-1$
				// The offset is the prefix length and the value keeps its original case, so
				// /username=JDoe gives JDoe; a repeated option overwrites the earlier value.
				applAccount = arguments[i].substring(10);
			} else if (arguments[i].toUpperCase().startsWith("/PASSWORD=")) { //$NON-NLS-1$
				applPassword = arguments[i].substring(10);
			} else if (arguments[i].toUpperCase().startsWith("/SERVER=")) { //$NON-NLS-1$
				applServer = arguments[i].substring(8);
			} else if (arguments[i].toUpperCase().startsWith("/PROFILE=")) { //$NON-NLS-1$
				profile = arguments[i].substring(9);
			} else if (arguments[i].equalsIgnoreCase("/SHOWDIRECTIVES")) { //$NON-NLS-1$
				showDirectives = true;
			} else if (arguments[i].equalsIgnoreCase("/DISABLEUPGRADE")) { //$NON-NLS-1$
				disableUpgrade = true;
			} else if (arguments[i].equals("/?")) { //$NON-NLS-1$
				showArgumentsHelpDialog();
				return IApplication.EXIT_OK;
			}
		}

		// start application
		if (doPurgeCache) {
			// Runs before the web server and system start.
			AppCacheManager.purgeCache();
		}

		// A web server failure is only logged, so login can still go ahead without it.
		try {
			// start the embeded web server
			WebappManager.start(WEBAPP);
		} catch (Throwable t) {
			AppLog.log("System", t);
		}

		// Declared outside the try so the finally block can tell whether a login produced a
		// session.
		AppSession session = null;

		try {

			AppSystem.startSystem();

			// Add IAppSystemListener to check time
			AppSystem.addListener(new IAppSystemListener() {
				// Removing itself inside the callback keeps later events of that type from
				// creating more checkers.
				public void systemEvent(AppSystemEvent event) {
					// event type 3 triggers the time check once
					if (event.event == 3) {
						AppSystem.removeListener(this);
						new AppSystemTimeChecker();
					}
				}
			});

			AppApplAccount applAccountObject = AppApplAccount
					.getDefaultApplAccount();
			// The command-line account replaces the default only when username, password and
			// server are all given; with any one missing, the other values are ignored.
			if ((applAccount != null) && (applPassword != null)
					&& (applServer != null)) {

				// create a new application account with the specified
				// parameters
				applAccountObject = new AppApplAccount();
				applAccountObject.setApplAccountName(applAccount);
				applAccountObject.setApplPassword(applPassword);
				applAccountObject.setApplServer(applServer);
				applAccountObject.setDisplayName(applAccount);
			}
			Shell shell = new Shell(display);
			session = AppUIManager.getSession(shell, true, // bCreate
					applAccountObject); // applAccountObject may be null
			// A null session skips all setup and falls through to the finally block and EXIT_OK.
			if (session != null) {
				// Compared by identity with the marker object; the return still runs the finally
				// block, so the system is shut down before the restart.
				if (session == AppUIManager.RESTART_SESSION) {
					return IApplication.EXIT_RESTART;
				} else {

					// check for hotfix upgrade
					if (!disableUpgrade
							&& AppGeneralSettings.getValueAsBoolean(281478295846999L)) {
						// Runs only when /DISABLEUPGRADE is absent and the general setting is on;
						// a true result from run restarts the application, and any failure is
						// logged so startup continues.
						try {
							String upgradeUrl = AppGeneralSettings.getValueAsString(
									4878827529L);
							AppFeatureUpdater app = new AppFeatureUpdater(shell);
							app.setSearchFeature("com.hp.hotfix.feature");
							app.setUpgradeUrl(upgradeUrl);
							if (app.run()) {
								return IApplication.EXIT_RESTART;
							}
						} catch (Throwable t) {
							AppLog.log(t);
						}
					}

					// set locale
					Locale.setDefault(new AppLocale(session.getLocale())
							.getJavaLocale());

					// setup the global unchangeable label provider
					AppDictionary dict;
					// Prefers the session's dictionary and falls back to the shared instance.
					if (session.getDictionary() != null) {
						dict = session.getDictionary();
					} else {
						dict = AppDictionary.getInstance();
					}
					AppLabelProvider labelProvider = new AppLabelProvider(dict);
					AppUIManager.setLabelProvider(labelProvider);

					// create all app cartridges
					AppCartridgeManager.getAllCartridges();

					// setup the DataViewManager
					AppDataViewManagerImpl dataViewManager = new AppDataViewManagerImpl(
							session);
					AppUIManager.setDataViewManager(dataViewManager);

					// This dialog blocks until dismissed, before the workbench opens.
					if (doBenchmark) {
						MessageDialog.openInformation(null, "Benchmark", //$NON-NLS-1$
								AppBenchmark.getBenchmarkResults());
					}

					// open the workbench
					ApplicationWorkbenchAdvisor workbenchAdvisor = new ApplicationWorkbenchAdvisor();
					workbenchAdvisor.setProfile(profile);
					// Only arguments that are not console options reach the advisor, so
					// [/SERVER=x, Incident] passes [Incident].
					workbenchAdvisor
							.setOpenFormArguments(getDataFormArguments(arguments));
					workbenchAdvisor.setShowDirectives(showDirectives);

					// Check if the password is near expiring. If yes,
					// warn user and give option to change password.
					int daysUntilExpire = session.getApplAccount()
							.getDaysUntilPasswordExpires(
									session.getRoleInfo()
											.isSystemAdministrator());
					// A negative day count shows no prompt; zero or more asks whether to change
					// the password now, with the count filled into the message text.
					if (daysUntilExpire >= 0) {
						boolean change = MessageDialog
								.openQuestion(
										shell,
										"OpenView Service Desk",
										AppUIManager
												.getLabelProvider()
												.getMessageText(
														281485271236610L,
														new String[] { String
																.valueOf(daysUntilExpire) }));
						if (change) {
							AppChangePasswordDialog changePwdDialog = new AppChangePasswordDialog(
									shell);
							changePwdDialog.open(null, false, session
									.getAccountID(), true);
							changePwdDialog.show();
						}
					}

					// Blocks until the workbench closes; only RETURN_RESTART maps to EXIT_RESTART,
					// and any other code ends with EXIT_OK.
					workbenchReturnCode = PlatformUI.createAndRunWorkbench(
							display, workbenchAdvisor);

					if (workbenchReturnCode == PlatformUI.RETURN_RESTART) {
						return IApplication.EXIT_RESTART;
					}
				}
			}
		} catch (Throwable t2) {
			// Any failure from system start to workbench end is shown in one dialog with the
			// exception class and message, after which the method returns EXIT_OK.
			MessageDialog.openError(null, "Login", //$NON-NLS-1$
					t2.getClass().getName() + " - " + t2.getMessage()); //$NON-NLS-1$
		} finally {
			// save DataView status
			if (session != null) {
				// Saving needs both a session and an installed manager, since a failure before
				// setup can leave the manager unset.
				if (AppUIManager.getDataViewManager() != null) {
					AppUIManager.getDataViewManager().save();
				}
			}
			// Each cleanup step has its own catch so that a failed purge or web server stop still
			// lets AppSystem.shutdown run last.
			try {
				if (AppUIManager.getUserResources().getProperty(
						"Caching.PurgeOnExit", false)) { //$NON-NLS-1$
					AppCacheManager.purgeCache();
				}
			} catch (Throwable t1) {
				AppLog.log("System", t1); //$NON-NLS-1$
			}
			try {
				// stop the embeded web server
				WebappManager.stop(WEBAPP);
			} catch (Throwable t) {
				AppLog.log("System", t);
			}

			AppSystem.shutdown();
		}

		return IApplication.EXIT_OK;
	}

	/**
	 * Builds the whole usage text into one string and shows it in a modal information dialog with
	 * no parent shell.
	 */
	private void showArgumentsHelpDialog() {
		// display a help message that describes the command line options
		StringBuilder sb = new StringBuilder();
		sb.append("Usage: ServiceDesk [options]\n\n"); //$NON-NLS-1$
		sb.append("Options:\n"); //$NON-NLS-1$
		sb.append("   /?               displays this help information\n"); //$NON-NLS-1$
		sb.append("   /USERNAME=<username>\n"); //$NON-NLS-1$
		sb.append("   /PASSWORD=<password>\n"); //$NON-NLS-1$
		sb.append("   /SERVER=<hostname of application server>\n"); //$NON-NLS-1$
		sb.append("   /SETTINGS=<settings file>\n"); //$NON-NLS-1$
		sb.append("   /PROFILE=<profile>\n"); //$NON-NLS-1$
		sb.append("   /RESET           resets all components to their default\n"); //$NON-NLS-1$
		sb.append("   /BENCHMARK       shows indications for speed of database, server, network and client\n"); //$NON-NLS-1$
		sb.append("   /NOVIEWCACHE     starts without view cache for memory reduction\n"); //$NON-NLS-1$
		sb.append("   /DEBUG           shows some debug information\n"); //$NON-NLS-1$
		sb.append("   /LOG=<layer> {,<layer>,...}  show debug messages for specified layer\n"); //$NON-NLS-1$
		sb
				.append("   /PURGECACHE                  purges the local cache\n"); //$NON-NLS-1$
		sb.append("   /DISABLEUPGRADE              disables hotfix automatic upgrade");
		MessageDialog.openInformation(null, "ServiceDesk", sb.toString()); //$NON-NLS-1$
	}

	/*
	 * Returns the arguments that are not console options; they are passed on
	 * to open a data form.
	 */
	private String[] getDataFormArguments(String[] arguments) {
		// Options that carry a value after = are matched by prefix; /SETTINGS=, -SETTINGS= and
		// /LOG= are dropped here too, so they never reach the data form.
		final String[] ignoredPrefixes = new String[] { "/USERNAME=", //$NON-NLS-1$
				"/PASSWORD=", //$NON-NLS-1$
				"/SERVER=", //$NON-NLS-1$
				"/SETTINGS=", //$NON-NLS-1$
				"-SETTINGS=", //$NON-NLS-1$
				"/PROFILE=", //$NON-NLS-1$
				"/LOG=" }; //$NON-NLS-1$

		final String[] ignoredFull = new String[] { "/RESET", //$NON-NLS-1$
				"/BENCHMARK", //$NON-NLS-1$
				"/NOFORMCACHE", //$NON-NLS-1$
				"/NOVIEWCACHE", //$NON-NLS-1$
				"/DEBUG", //$NON-NLS-1$
				"/STANDARDOUTPUT", //$NON-NLS-1$
				"/PURGECACHE", //$NON-NLS-1$
				"/SHOWHELPID", //$NON-NLS-1$
				"/SHOWDIRECTIVES", //$NON-NLS-1$
				"/DISABLEUPGRADE" }; //$NON-NLS-1$

		List<String> args = new ArrayList<String>();
		for (String arg : arguments) {
			boolean ignore = false;
			// Matching uses the upper-cased copy but the original arg is kept, so [/server=x,
			// Incident, /reset] gives [Incident] with its case intact.
			String upperArg = arg.toUpperCase();

			for (String str : ignoredPrefixes) {
				if (upperArg.startsWith(str)) {
					ignore = true;
					break;
				}
			}
			if (!ignore) {
				for (String str : ignoredFull) {
					if (upperArg.equals(str)) {
						ignore = true;
						break;
					}
				}
			}

			if (!ignore) {
				args.add(arg);
			}
		}

		// Returns an empty array when every argument is a console option.
		return args.toArray(new String[0]);
	}

}
