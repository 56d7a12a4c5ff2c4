package com.hp.sd.eclipse.applications;

import com.hp.ifc.sys.AppSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * The console as an Equinox application: it starts the client with the
 * command line arguments, creates the display and hands both to
 * {@link #launch(Display, String[])}.
 */
public abstract class AbstractConsole implements IApplication {

	/**
	 * Runs the console.
	 * @param display the display of the console
	 * @param arguments the command line arguments of the application
	 * @return IApplication.EXIT_OK or IApplication.EXIT_RESTART
	 */
	public abstract int launch(Display display, String[] arguments);

	/**
	 * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext)
	 */
	public Object start(IApplicationContext context) throws Exception {
		String[] arguments = (String[]) context.getArguments().get(
				IApplicationContext.APPLICATION_ARGS);
		if (arguments == null) {
			arguments = new String[0];
		}
		// user settings (/SETTINGS=), user folder and log file of the client
		AppSystem.runAsClient(arguments);

		Display display = PlatformUI.createDisplay();
		try {
			int code = launch(display, arguments);
			if (code == EXIT_RESTART.intValue()) {
				relaunchOnExit();
			}
			return Integer.valueOf(code);
		} finally {
			display.dispose();
		}
	}

	/**
	 * Starts the console again with the command of this process when the
	 * process has ended, as a native launcher does for EXIT_RESTART (the
	 * Java launcher only ends with its code).
	 */
	private static void relaunchOnExit() {
		ProcessHandle.Info info = ProcessHandle.current().info();
		if (!info.command().isPresent() || !info.arguments().isPresent()) {
			return;
		}
		final List<String> command = new ArrayList<String>();
		command.add(info.command().get());
		command.addAll(Arrays.asList(info.arguments().get()));
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					new ProcessBuilder(command).inheritIO().start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * @see org.eclipse.equinox.app.IApplication#stop()
	 */
	public void stop() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				if (!display.isDisposed()) {
					workbench.close();
				}
			}
		});
	}
}
