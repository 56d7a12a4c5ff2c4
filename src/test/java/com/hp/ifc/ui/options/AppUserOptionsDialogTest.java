package com.hp.ifc.ui.options;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.wf.InProcessSession;
import com.hp.sd.eclipse.http.WebappManager;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/* The local HTTP port set on the advanced page of the user options is the port the console's web server listens on at the next start;
   an account typed in the accounts' New dialog is saved, the default account of the next start */
class AppUserOptionsDialogTest {

	/**
	 * collects the edit fields depth first, in the order of the controls, so an index follows the
	 * layout of the page
	 */
	private static void editFields(Control control, List<AppEditField> fields) {
		if (control instanceof AppEditField)
			fields.add((AppEditField) control);
		else if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				editFields(child, fields);
	}

	@Test
	void theLocalHttpPortSavedIsUsedAtTheNextStart(@TempDir Path nextStart) throws Exception {
		Shell shell = new Shell(Display.getDefault());
		InProcessSession.logOn("admin", "admin"); //$NON-NLS-1$ //$NON-NLS-2$
		String settings = AppSettings.getUserSettingsFile();
		int port;
		// port 0 lets the system pick a free port; the socket is closed at once so the web server
		// can bind it
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		try {
			AppApplAccount account = new AppApplAccount();
			account.setApplAccountName("admin"); //$NON-NLS-1$
			account.setApplPassword("admin"); //$NON-NLS-1$
			AppUIManager.getSession(shell, true, account);

			// the page is an inner class, built on a dialog that is never opened
			AppUserOptionsDialog.AdvancedPage page = new AppUserOptionsDialog(shell).new AdvancedPage();
			Composite pane = new Composite(shell, SWT.NONE);
			page.createPage(pane);
			page.init();
			List<AppEditField> fields = new ArrayList<AppEditField>();
			editFields(pane, fields);
			// the network group: the static callback port, then the local HTTP port
			fields.get(1).setValue(Integer.valueOf(port));
			assertTrue(page.apply());

			// the next start reads the user resources the options wrote
			Files.copy(Paths.get(AppSystem.getUserFolder(), "user.dat"), nextStart.resolve("user.dat")); //$NON-NLS-1$ //$NON-NLS-2$
			AppSettings.setUserSettingsFile(nextStart.resolve("user_settings.xml").toString()); //$NON-NLS-1$
			// the web server takes its port from the user resources at start; a connection shows
			// it listens on the saved one
			WebappManager.start("servicedesk"); //$NON-NLS-1$
			try (Socket socket = new Socket("127.0.0.1", port)) { //$NON-NLS-1$
				assertTrue(socket.isConnected());
			} finally {
				// stopped even when the connection fails
				WebappManager.stop("servicedesk"); //$NON-NLS-1$
			}
		} finally {
			// the settings file of the other tests is restored
			AppSettings.setUserSettingsFile(settings);
			shell.dispose();
		}
	}

	@Test
	void anAccountTypedInItsDialogIsSavedAsTheDefaultAccount(@TempDir Path folder) throws Exception {
		Shell shell = new Shell(Display.getDefault());
		InProcessSession.logOn("admin", "admin"); //$NON-NLS-1$ //$NON-NLS-2$
		String settings = AppSettings.getUserSettingsFile();
		// a settings file of its own, so the real default account is not touched
		AppSettings.setUserSettingsFile(folder.resolve("user_settings.xml").toString()); //$NON-NLS-1$
		AppSettings.initializeUser(new String[0]);
		try {
			AppApplAccountDialog dialog = new AppApplAccountDialog(shell);
			dialog.setBlockOnOpen(false);
			dialog.open();
			List<AppEditField> fields = new ArrayList<AppEditField>();
			editFields(dialog.getShell(), fields);
			// typed, the last field not left: account name, login name, password
			String[] typed = { "OpsLocal", "operator", "operator" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			for (int i = 0; i < typed.length; i++)
				((Text) fields.get(i).getDelegate()).setText(typed[i]);
			// the default button is OK
			dialog.getShell().getDefaultButton().notifyListeners(SWT.Selection, null);

			AppApplAccount account = AppApplAccount.getDefaultApplAccount();
			assertEquals("OpsLocal", account.getDisplayName()); //$NON-NLS-1$
			assertEquals("operator", account.getApplAccountName()); //$NON-NLS-1$
			assertEquals("operator", account.getApplPassword()); //$NON-NLS-1$
		} finally {
			AppSettings.setUserSettingsFile(settings);
			// read again from the restored file
			AppSettings.initializeUser(new String[0]);
			shell.dispose();
		}
	}
}
