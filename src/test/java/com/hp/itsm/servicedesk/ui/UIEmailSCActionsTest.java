/*
 * Drives the reply, reply-to-all and forward actions on a service call's form against a GreenMail
 * SMTP server that listens on a free local port. Before each test, openCall opens the call in a
 * test form and points the session's mail port setting at the server; afterwards, close restores
 * the setting and disposes any extra shells. The run helper chooses the mail in the call's e-mail
 * grid and starts the action. It then polls the display for the modal e-mail form, runs the check
 * inside that modal loop and closes the form. The other tests check the Actions menu: it gains
 * three entries when a call has e-mails, and building it leaves the console form on its current
 * tab page.
 */
package com.hp.itsm.servicedesk.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppGridView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.IAppEntitySetControl;
import com.hp.ifc.ui.cmd.ActionMenuBuilder;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.wf.IAppEntity;
import com.hp.sd.eclipse.components.AppDataViewManagerImpl;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.function.Consumer;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* Reply, reply to all and forward of the e-mail chosen in the form of a service call: the new e-mail quotes it and is sent when saved */
class UIEmailSCActionsTest {

	// a service call and its e-mails; an e-mail: sender, receivers, copy receivers, subject, text; the mail from outside on call 5602
	static final long SERVICECALL = 563019801L, DESCRIPTION = 556335107L, EMAILS = 633318790267038L, EMAIL = 633318790267031L, FROM = 633318790267019L,
			TO = 633318790267015L, CC = 633318790267011L, SUBJECT = 633318790267007L, BODY = 633318790267027L, CALL = 5602L, MAIL = 6341L;

	/**
	 * Started once before all the tests and stopped once after them, so every test sends to the
	 * same server.
	 */
	static GreenMail smtp;
	private Shell shell;
	private IAppDataWindow window;

	@BeforeAll
	static void startSmtp() {
		// Port 0 with dynamicPort lets GreenMail choose a free port; openCall reads the actual
		// port back from the server.
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort()); //$NON-NLS-1$
		smtp.start();
	}

	@AfterAll
	static void stopSmtp() {
		smtp.stop();
	}

	private static AppFormInfo form(long id, long entity, long... attributes) {
		AppOID[] fields = new AppOID[attributes.length];
		for (int i = 0; i < attributes.length; i++)
			fields[i] = new AppOID(attributes[i]);
		return new AppFormInfo(new AppOID(id), "Form " + id, new AppOID(entity), fields); //$NON-NLS-1$
	}

	@BeforeEach
	void openCall() throws Exception {
		shell = new Shell(Display.getDefault());
		AppUIManager.setDataViewManager(new AppDataViewManagerImpl(AppDataFormTest.logOnConsole(shell)));
		// Stores the server's port as a general setting of the session, so that a saved e-mail is
		// sent to this server; close writes "25" back.
		AppGeneralSettings.saveStringSetting(AppUIManager.getSession(), 281484364677129L, String.valueOf(smtp.getSmtp().getPort()));
		AppHashTable forms = new AppHashTable();
		AppFormInfo callForm = form(100091311L, SERVICECALL, DESCRIPTION, EMAILS);
		AppFormInfo mailForm = form(100091312L, EMAIL, FROM, TO, CC, SUBJECT, BODY);
		forms.put(callForm.getID(), callForm);
		forms.put(mailForm.getID(), mailForm);
		// While a test runs these are the only forms known, so the call opens with just
		// DESCRIPTION and EMAILS, and this is the only form for EMAIL.
		AppForms.setForms(forms);
		window = AppUIManager.createDataWindow(shell, callForm, new AppOID(CALL));
		assertTrue(window.open(new AppOID(CALL), false));
		window.show();
	}

	@AfterEach
	void close() {
		// Restores the setting so that a later test or run does not keep the test server's port.
		AppGeneralSettings.saveStringSetting(AppUIManager.getSession(), 281484364677129L, "25"); //$NON-NLS-1$
		for (Shell s : Display.getDefault().getShells())
			if (s != shell && !s.isDisposed())
				s.dispose();
		// Clearing the forms makes AppForms fall back to its own forms, which
		// theActionsMenuLeavesTheFormOnItsPage relies on to get the console's call form.
		AppForms.setForms(null);
		shell.dispose();
	}

	/*
	 * chooses the mail in the call's e-mail list and runs the action from the call's form; the e-mail it opens (a modal form) is
	 * handed to the check, then closed
	 */
	private void run(UIEmailSCActionInfo action, Consumer<AppDataForm> check) {
		((IAppEntitySetControl) window.getDataField(new AppOID(EMAILS)).getDelegate()).moveToID(new AppOID(MAIL));
		// The action receives the call entity and the window as its parameters, as it would when
		// started from the form's menu.
		action.setParamEntity(window.getEntity());
		action.setParamParentControl(window);
		Display display = Display.getDefault();
		// Single-element arrays let the poll, which runs later from the display's timer, pass its
		// results back to run.
		Throwable[] failed = new Throwable[1];
		boolean[] checked = new boolean[1];
		Runnable[] poll = new Runnable[1];
		// The poll sets itself again every 100 ms until a visible shell holds a form other than
		// the call's. It then runs the check and records any failure instead of throwing inside
		// the event loop. Finally it closes the form, which ends the modal loop that execute is
		// waiting in.
		poll[0] = () -> {
			for (Shell s : display.getShells())
				if (s.isVisible() && s.getData("sd.form.current") instanceof AppDataForm && s.getData("sd.form.current") != window) { //$NON-NLS-1$ //$NON-NLS-2$
					AppDataForm form = (AppDataForm) s.getData("sd.form.current"); //$NON-NLS-1$
					try {
						check.accept(form);
					}
					catch (Throwable t) {
						failed[0] = t;
					}
					checked[0] = true;
					// The form is closed through closingBoxes so that any message box shown while
					// closing is dismissed instead of blocking.
					AppDataFormTest.closingBoxes(() -> form.close());
					return;
				}
			display.timerExec(100, poll[0]);
		};
		display.timerExec(100, poll[0]);
		// Blocks while the modal e-mail form is open; only the poll returns control here.
		action.getCommand().execute(action);
		// A delay of -1 cancels the timer, so a pending poll, for example when no form appeared,
		// does not fire during a later test.
		display.timerExec(-1, poll[0]);
		assertTrue(checked[0], "no e-mail form"); //$NON-NLS-1$
		// Errors from the check, assertion failures among them, are rethrown as they are; any
		// other throwable is wrapped so that the test still fails.
		if (failed[0] instanceof Error)
			throw (Error) failed[0];
		if (failed[0] != null)
			throw new AssertionError(failed[0]);
	}

	@Test
	void aReplyToTheSenderQuotesTheMailAndIsSentWhenSaved() throws Exception {
		run(new UIReplyEmailSCActionInfo(), form -> {
			IAppEntity reply = form.getEntity();
			assertEquals("<postmaster@localhost>", reply.getValue(TO)); //$NON-NLS-1$
			assertEquals("RE: Mail to the sales team still bounces", reply.getValue(SUBJECT)); //$NON-NLS-1$
			assertTrue(reply.getValueAsString(BODY).contains("> Since this morning every mail to sales@localhost comes back.")); //$NON-NLS-1$
			assertTrue(form.save());
		});
		// Saving the form sent the reply, so it is the server's first message.
		assertEquals("RE: Mail to the sales team still bounces", smtp.getReceivedMessages()[0].getSubject()); //$NON-NLS-1$
		// the call's e-mail list shows the saved reply once
		AppGridView mails = (AppGridView) window.getDataField(new AppOID(EMAILS)).getDelegate();
		// Equal counts of entities and grid rows mean the saved reply did not add a duplicate row.
		assertEquals(mails.getEntitySet().getEntityCount(), mails.getRecordSet().size());
	}

	@Test
	void theActionsMenuOffersAReplyOnlyWithAMailChosen() {
		// The first menu is built while the call with e-mails is open and the second after the
		// window has switched to a call without any; they differ by the three e-mail actions.
		MenuManager chosen = new MenuManager(), none = new MenuManager();
		ActionMenuBuilder.appendActionsMenu(chosen, window.getEntity(), window);
		// call 5601 has no e-mail
		assertTrue(window.open(new AppOID(5601L), false));
		ActionMenuBuilder.appendActionsMenu(none, window.getEntity(), window);
		// reply, reply to all and forward
		assertEquals(none.getSize() + 3, chosen.getSize());
	}

	@Test
	void aReplyToAllAndAForwardTakeTheirReceivers() {
		// Both actions run on the same chosen mail, and each is checked in its own modal form.
		run(new UIReplyAllEmailSCActionInfo(), form -> {
			assertEquals("<postmaster@localhost>,<servicedesk@localhost>", form.getEntity().getValue(TO)); //$NON-NLS-1$
			assertEquals("<helpdesk@localhost>", form.getEntity().getValue(CC)); //$NON-NLS-1$
		});
		run(new UIForwardEmailSCActionInfo(), form -> {
			assertEquals("", form.getEntity().getValue(TO)); //$NON-NLS-1$
			assertEquals("FW: Mail to the sales team still bounces", form.getEntity().getValue(SUBJECT)); //$NON-NLS-1$
		});
	}

	@Test
	void theActionsMenuLeavesTheFormOnItsPage() {
		// the call's form of the console, with its e-mails on a page of their own
		AppForms.setForms(null);
		window = AppUIManager.createDataWindow(shell, AppForms.getFormInfo(new AppOID(5922L)), new AppOID(CALL));
		assertTrue(window.open(new AppOID(CALL), false));
		window.show();
		((IAppEntitySetControl) window.getDataField(new AppOID(EMAILS)).getDelegate()).moveToID(new AppOID(MAIL));
		TabFolder pages = AppDataFormTest.child(((AppDataForm) window).getShell(), TabFolder.class, f -> true);
		// The first page is selected so that the test can tell whether building the menu switches
		// to another page.
		pages.setSelection(0);
		MenuManager menu = new MenuManager();
		ActionMenuBuilder.appendActionsMenu(menu, window.getEntity(), window);
		// Pending events are dispatched so that any page change the menu causes has happened
		// before the index is read.
		while (Display.getDefault().readAndDispatch())
			;
		assertEquals(0, pages.getSelectionIndex());
	}
}
