package com.hp.ifc.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.InProcessSession;

import java.util.function.Predicate;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* A data form opened by the console on a configuration item: a changed name is saved and shown again, an empty name is refused */
public class AppDataFormTest {

	// a configuration item: its name (required) and location
	public static final long CI = 796000260L, NAME = 100081L, LOCATION = 100082L;

	private AppFormInfo form = new AppFormInfo(new AppOID(100091001L), "Configuration item", new AppOID(CI), new AppOID[] { new AppOID(NAME), new AppOID(LOCATION) }); //$NON-NLS-1$
	private Shell shell;
	private AppOID id;
	private IAppDataWindow window;
	private String message;

	/**
	 * Logs the console on as admin, as its start does, in the 2-tier session of the tests.
	 */
	public static AppSession logOnConsole(Shell shell) throws Exception {
		InProcessSession.logOn("admin", "admin"); //$NON-NLS-1$ //$NON-NLS-2$
		AppApplAccount account = new AppApplAccount();
		account.setApplAccountName("admin"); //$NON-NLS-1$
		account.setApplPassword("admin"); //$NON-NLS-1$
		return AppUIManager.getSession(shell, true, account);
	}

	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		AppSession session = logOnConsole(shell);
		AppHashTable forms = new AppHashTable();
		forms.put(form.getID(), form);
		AppForms.setForms(forms);

		AppAttributeSelection selection = new AppAttributeSelection(NAME);
		selection.putValue(LOCATION);
		IAppEntity item = session.getEntityHome(CI).openNew(selection);
		item.setValue(NAME, "Scanner S-1"); //$NON-NLS-1$
		item.setValue(LOCATION, "Floor 3"); //$NON-NLS-1$
		item.saveEdit();
		// Each test works on its own new item, kept by its id.
		id = item.getID();
	}

	@AfterEach
	void close() {
		if (window != null)
			window.close();
		// The forms are reset so that other test classes find none installed.
		AppForms.setForms(null);
		shell.dispose();
	}

	private Text open() {
		window = AppUIManager.createDataWindow(shell, form, id);
		assertTrue(window.open(id, false));
		return (Text) window.getDataField(new AppOID(NAME)).getDelegate();
	}

	/* takes the text of the message box that opens over the form, and closes it */
	private void closeMessageBox(Display display, Shell formShell) {
		// Every 100 ms this checks the active shell, until one other than the form and the test
		// shell is active. That shell is taken as the box. Each retry is a new timer, not a deeper
		// call.
		display.timerExec(100, () -> {
			Shell box = display.getActiveShell();
			if (box == null || box == formShell || box == shell) {
				closeMessageBox(display, formShell);
				return;
			}
			// The message holds the label texts, each followed by a space, so it is compared
			// trimmed.
			message = texts(box);
			box.close();
		});
	}

	/**
	 * @return the first control of the kind in the control and its children that meets the test, or null.
	 */
	public static <T extends Control> T child(Control control, Class<T> kind, Predicate<T> test) {
		// Depth-first search: the control itself, then its children in order. The first match
		// wins.
		if (kind.isInstance(control) && test.test(kind.cast(control)))
			return kind.cast(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				T found = child(child, kind, test);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Runs the code and closes each message box that opens meanwhile, so that a test fails on it instead of waiting.
	 * @return the texts of the boxes closed, one a line
	 */
	public static String closingBoxes(Runnable code) {
		Display display = Display.getDefault();
		StringBuilder boxes = new StringBuilder();
		// The one-element array lets the closer reschedule itself from inside its own lambda.
		Runnable[] closer = new Runnable[1];
		closer[0] = () -> {
			Shell box = display.getActiveShell();
			// Only message dialogs are closed. Other shells, such as the dialog under test, stay
			// open.
			if (box != null && box.getData() instanceof MessageDialog) {
				boxes.append(texts(box).trim()).append('\n');
				box.close();
			}
			// The closer runs again every 200 ms for as long as the code runs, also after closing
			// a box.
			display.timerExec(200, closer[0]);
		};
		display.timerExec(200, closer[0]);
		try {
			code.run();
		} finally {
			// A time of -1 cancels the pending timer, so no closer runs after the code ends, even
			// if it throws.
			display.timerExec(-1, closer[0]);
		}
		return boxes.toString();
	}

	static String texts(Control control) {
		// Only labels give text, each followed by a space.
		String text = (control instanceof Label) ? ((Label) control).getText() + " " : ""; //$NON-NLS-1$ //$NON-NLS-2$
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				text += texts(child);
		return text;
	}

	@Test
	void aChangedFieldIsSavedAndShownWhenReopened() {
		Text name = open();
		assertEquals("Scanner S-1", name.getText()); //$NON-NLS-1$
		name.setText("Scanner S-2"); //$NON-NLS-1$
		assertTrue(((AppDataForm) window).doSave());
		assertTrue(window.close());
		// The window is already closed, so the close after the test must skip it.
		window = null;
		assertEquals(1, AppUIManager.getEntityHome(CI).count(new AppWhere(NAME, "Scanner S-2"))); //$NON-NLS-1$

		assertEquals("Scanner S-2", open().getText()); //$NON-NLS-1$
		assertEquals("Floor 3", ((Text) window.getDataField(new AppOID(LOCATION)).getDelegate()).getText()); //$NON-NLS-1$
	}

	@Test
	void anEmptyMandatoryFieldIsRefused() {
		Text name = open();
		name.setText(""); //$NON-NLS-1$
		// The closer is armed before doSave, because the save shows the box and waits until it
		// closes.
		closeMessageBox(shell.getDisplay(), ((AppDataForm) window).getShell());
		assertFalse(((AppDataForm) window).doSave());
		assertNotNull(message);
		assertEquals("Fill in Name of the configuration item.", message.trim()); //$NON-NLS-1$
		// The refused save leaves the stored name unchanged.
		assertEquals("Scanner S-1", AppUIManager.getEntityHome(CI).open(id, new AppAttributeSelection(NAME)).getValue(NAME)); //$NON-NLS-1$
	}
}
