package com.hp.sd.eclipse;

import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTrayIconManager;
import com.hp.ifc.ui.IAppWindow;
import com.hp.sd.eclipse.views.DirectivesView;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * The console's main window: menu bar, cool bar and status line of the
 * console's action bar, the tray icon of the notifications, and after it
 * opens the directives view and the data form asked for at the start.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	private String profile;

	private String[] openFormArguments;

	private boolean showDirectives;

	/**
	 * @param configurer
	 *            the configurer of the window
	 * @param profile
	 *            the profile named at the start, shown in the title; null for none
	 * @param openFormArguments
	 *            the form name, options and criteria of the form to open; empty for none
	 * @param showDirectives
	 *            true to show the compiler directives view
	 */
	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer, String profile,
			String[] openFormArguments, boolean showDirectives) {
		super(configurer);
		this.profile = profile;
		this.openFormArguments = openFormArguments;
		this.showDirectives = showDirectives;
	}

	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new ApplicationWorkbenchActionBarAdvisor(configurer);
	}

	public void preWindowOpen() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		configurer.setShowCoolBar(true);
		configurer.setShowStatusLine(true);
		configurer.setShowProgressIndicator(true);
		String title = AppSystem.getVersionInfo().getProductName();
		configurer.setTitle(profile == null ? title : title + " - " + profile); //$NON-NLS-1$
	}

	public void postWindowOpen() {
		Shell shell = getWindowConfigurer().getWindow().getShell();
		if (shell.getDisplay().getSystemTray() != null) {
			AppTrayIconManager.initialize(shell);
		}
		if (showDirectives) {
			try {
				getWindowConfigurer().getWindow().getActivePage().showView(DirectivesView.ID);
			} catch (PartInitException e) {
				AppMessageBox.showError(e);
			}
		}
		if (openFormArguments != null && openFormArguments.length > 0) {
			IAppWindow window = AppDataForm.openForm(shell, openFormArguments);
			if (window != null && !window.getVisible()) {
				window.show();
			}
		}
	}

	public void postWindowClose() {
		AppTrayIconManager.shutdown();
	}
}
