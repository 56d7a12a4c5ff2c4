/*
 * Logs on in process and gets a UI session with the same admin credentials, registers a single
 * service-call form, and creates a new call before each test. The test then opens that call in a
 * data window, runs the Reply command against it, and saves. It checks that the call's history
 * grew by exactly one line whose subject is the expected label. Forms are registered before
 * createDataWindow looks them up and are reset to null afterwards.
 */
package com.hp.itsm.common.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.InProcessSession;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* The Reply action on the form of a service call: saving the form saves the line of the reply in the history of the call */
class UIReplyActionTest {

	// a service call: its description; its history lines and their subject
	static final long SERVICECALL = 563019801L, DESCRIPTION = 556335107L, HISTORY = 100334L, SUBJECT = 571146243L;

	/**
	 * The form shows only the description attribute of a service call.
	 */
	private AppFormInfo form = new AppFormInfo(new AppOID(100091002L), "Service call", new AppOID(SERVICECALL), new AppOID[] { new AppOID(DESCRIPTION) }); //$NON-NLS-1$
	private Shell shell;
	private AppSession session;
	private AppOID id;
	private IAppDataWindow window;

	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		// The returned session is not kept; the UI session below is the one the test uses.
		InProcessSession.logOn("admin", "admin"); //$NON-NLS-1$ //$NON-NLS-2$
		AppApplAccount account = new AppApplAccount();
		account.setApplAccountName("admin"); //$NON-NLS-1$
		account.setApplPassword("admin"); //$NON-NLS-1$
		session = AppUIManager.getSession(shell, true, account);
		AppHashTable forms = new AppHashTable();
		forms.put(form.getID(), form);
		AppForms.setForms(forms);

		IAppEntity call = session.getEntityHome(SERVICECALL).openNew(new AppAttributeSelection(DESCRIPTION));
		call.setValue(DESCRIPTION, "Monitor flickers"); //$NON-NLS-1$
		call.saveEdit();
		id = call.getID();
	}

	@AfterEach
	void close() {
		// The window is still null if a test fails before creating it.
		if (window != null)
			window.close();
		AppForms.setForms(null);
		shell.dispose();
	}

	/**
	 * A nested selection loads the SUBJECT of each history line, in the order getIdList returns.
	 */
	private String[] historySubjects() {
		AppAttributeSelection selection = new AppAttributeSelection();
		selection.putValue(HISTORY, new AppAttributeSelection(SUBJECT));
		IAppEntity call = session.getEntityHome(SERVICECALL).open(id, selection);
		AppOID[] lines = call.getValueAsSet(HISTORY).getIdList();
		String[] subjects = new String[lines.length];
		for (int i = 0; i < lines.length; i++)
			subjects[i] = (String) call.getValueAsSet(HISTORY).getAttributeValue(lines[i], SUBJECT);
		return subjects;
	}

	@Test
	void replySavesItsHistoryLine() {
		// Counting first means the check measures growth, whatever lines creating the call already
		// added.
		int before = historySubjects().length;
		window = AppUIManager.createDataWindow(shell, form, id);
		assertTrue(window.open(id, false));

		UIReplyActionInfo reply = new UIReplyActionInfo();
		reply.setParamEntity(window.getEntity());
		reply.setParamParentControl(window);
		// The action info carries its own parameters, so it is passed to its own command.
		reply.getCommand().execute(reply);
		assertTrue(((AppDataForm) window).save());

		String[] subjects = historySubjects();
		assertEquals(before + 1, subjects.length);
		// The expected subject is a dictionary label filled with the user's display name.
		String expected = AppDictionary.getInstance().getLabelText(281478303711564L, new String[] { "Ann Admin" }); //$NON-NLS-1$
		assertTrue(java.util.Arrays.asList(subjects).contains(expected), java.util.Arrays.toString(subjects));
	}
}
