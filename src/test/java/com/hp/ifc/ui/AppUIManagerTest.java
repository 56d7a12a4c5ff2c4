package com.hp.ifc.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.wf.InProcessSession;

import java.lang.reflect.Field;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/* The console's log-on refuses a wrong password with the server's message */
class AppUIManagerTest {

	private String message;

	@Test
	void aWrongPasswordIsRefusedWithTheServersMessage() throws Exception {
		InProcessSession.logOn("admin", "admin"); //$NON-NLS-1$ //$NON-NLS-2$
		Field session = AppUIManager.class.getDeclaredField("session"); //$NON-NLS-1$
		session.setAccessible(true);
		Object loggedOn = session.get(null);
		session.set(null, null); // the console starts without a session

		Shell shell = new Shell(Display.getDefault());
		shell.open();
		try {
			AppApplAccount account = new AppApplAccount();
			account.setApplAccountName("admin"); //$NON-NLS-1$
			account.setApplPassword("wrong"); //$NON-NLS-1$
			closeMessageBox(shell.getDisplay());
			assertNull(AppUIManager.getSession(shell, true, account));
			assertNull(AppUIManager.getSession());
			assertNotNull(message);
			assertTrue(message.contains("The account name or password is not valid."), message); //$NON-NLS-1$
		} finally {
			session.set(null, loggedOn);
			shell.dispose();
		}
	}

	/* takes the text of the message box that opens, and closes it */
	private void closeMessageBox(Display display) {
		display.timerExec(100, () -> {
			for (Shell box : display.getShells()) {
				if (box.getData() instanceof MessageDialog) {
					message = texts(box);
					box.close();
					return;
				}
			}
			closeMessageBox(display);
		});
	}

	private static String texts(Control control) {
		String text = (control instanceof Label) ? ((Label) control).getText() + " " : ""; //$NON-NLS-1$ //$NON-NLS-2$
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				text += texts(child);
		return text;
	}
}
