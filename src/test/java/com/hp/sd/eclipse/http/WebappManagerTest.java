/*
 * Tests the console's HTTP endpoint for opening data forms by starting the web app on a port read
 * back from user resources and posting form requests from a background thread. The test thread
 * keeps dispatching display events until that thread records a response code. A repeating timer
 * meanwhile closes any message dialog and keeps its text. A post without the token must get 403
 * and open no form; a post with it must get 200, show no dialog and open exactly one form.
 */
package com.hp.sd.eclipse.http;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.ui.AppDataFormManager;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.wf.InProcessSession;
import com.hp.sd.eclipse.components.AppDataViewManagerImpl;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/* sd_dataform's post to the running console's web server opens the form on the item the criteria select; a post without the server's token opens nothing */
class WebappManagerTest {

	private static final String WEBAPP = "com.hp.sd.eclipse.http"; //$NON-NLS-1$

	/**
	 * Written by the posting thread and polled by the UI loop; 0 means no answer yet and -1 means
	 * the request failed.
	 */
	private volatile int status;

	/**
	 * Stays null unless a message dialog was closed while a post was waiting.
	 */
	private String message;

	@Test
	void aPostedDataFormOpensInTheConsole() throws Exception {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		InProcessSession.logOn("admin", "admin"); //$NON-NLS-1$ //$NON-NLS-2$
		AppApplAccount account = new AppApplAccount();
		account.setApplAccountName("admin"); //$NON-NLS-1$
		account.setApplPassword("admin"); //$NON-NLS-1$
		AppUIManager.setDataViewManager(new AppDataViewManagerImpl(AppUIManager.getSession(shell, true, account)));
		// Port 0 is set here and the port actually used is read back from Local.HttpPort.Current
		// after start.
		AppUIManager.getUserResources().setProperty("Local.HttpPort", Integer.valueOf(0)); //$NON-NLS-1$
		WebappManager.start(WEBAPP);
		try {
			int port = AppUIManager.getUserResources().getProperty("Local.HttpPort.Current", 0); //$NON-NLS-1$
			final URL url = new URL("http://localhost:" + port + "/servicedesk/dataform"); //$NON-NLS-1$ //$NON-NLS-2$
			final String body = "formName=" + URLEncoder.encode("Configuration item", "UTF-8") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ "&formArguments=" + URLEncoder.encode("\"NAME=Printer P-12\"", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			post(display, url, body);
			assertEquals(403, status);
			assertEquals(0, AppDataFormManager.getOpenedForms().length);

			// Must be reset to 0, or the wait loop in post would return at once on the 403 left
			// from the first request.
			status = 0;
			post(display, url, body + "&token=" + AppUIManager.getUserResources().getProperty("Local.HttpPort.Token")); //$NON-NLS-1$ //$NON-NLS-2$
			assertNull(message);
			assertEquals(200, status);

			IAppDataWindow[] forms = AppDataFormManager.getOpenedForms();
			assertEquals(1, forms.length);
			assertEquals("Printer P-12", forms[0].getEntity().getValue(100081L)); //$NON-NLS-1$
			forms[0].close();
		} finally {
			WebappManager.stop(WEBAPP);
			shell.dispose();
		}
	}

	/* posts the body to the web server and waits for its answer */
	private void post(Display display, URL url, String body) {
		// The request runs off the UI thread so the loop below can keep dispatching display events
		// while it waits.
		Thread post = new Thread(() -> {
			try {
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("POST"); //$NON-NLS-1$
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.getBytes("UTF-8")); //$NON-NLS-1$
				}
				status = connection.getResponseCode();
			} catch (Exception e) {
				status = -1;
			}
			// Wakes display.sleep so the loop checks status again without waiting for another
			// event.
			display.wake();
		});
		closeMessageBoxes(display);
		post.start();
		// The wait ends once status is not 0 or after 20 seconds, whichever comes first.
		long end = System.currentTimeMillis() + 20000;
		while (status == 0 && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/* while the post is answered, closes a message box the console shows, keeping its text */
	private void closeMessageBoxes(Display display) {
		// Checks every 100 ms and schedules itself again until status records an answer.
		display.timerExec(100, () -> {
			for (Shell box : display.getShells()) {
				if (box.getData() instanceof MessageDialog) {
					message = texts(box);
					box.close();
				}
			}
			if (status == 0)
				closeMessageBoxes(display);
		});
	}

	private static String texts(Control control) {
		// Collects label texts depth-first, each followed by a space, so a dialog with labels "A"
		// and "B" gives "A B ".
		String text = (control instanceof Label) ? ((Label) control).getText() + " " : ""; //$NON-NLS-1$ //$NON-NLS-2$
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				text += texts(child);
		return text;
	}
}
