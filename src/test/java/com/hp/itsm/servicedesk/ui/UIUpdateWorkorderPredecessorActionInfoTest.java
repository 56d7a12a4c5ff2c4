package com.hp.itsm.servicedesk.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* The action Update successors of a work order, as a view's Actions menu runs it: a successor that would start before its predecessor ends is moved, keeping its duration */
class UIUpdateWorkorderPredecessorActionInfoTest {

	// the work orders of the data: preparing the rack (2 June 8:00 - 3 June 17:00) comes before moving the mail server (4 June 8:00 - 5 June 12:00)
	static final long WORKORDER = 556859410L, PREPARE = 6453L, MOVE = 6454L, START = 70371L, END = 70372L, DESCRIPTION = 556335107L;

	private Shell shell;
	private AppSession session;

	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		session = AppDataFormTest.logOnConsole(shell);
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	private IAppEntity open(long id) {
		AppAttributeSelection dates = new AppAttributeSelection(START);
		dates.putValue(END);
		return session.getEntityHome(WORKORDER).open(new AppOID(id), dates);
	}

	private void updateSuccessorsOf(IAppEntity workorder) {
		UIUpdateWorkorderPredecessorActionInfo action = new UIUpdateWorkorderPredecessorActionInfo();
		action.setParamEntity(workorder);
		action.getCommand().execute(action);
	}

	@Test
	void aSuccessorStartingTooEarlyIsMoved() {
		Object start = open(MOVE).getValue(START), end = open(MOVE).getValue(END);
		updateSuccessorsOf(open(PREPARE));
		assertEquals(start, open(MOVE).getValue(START), "it starts after its predecessor ends"); //$NON-NLS-1$

		IAppEntity prepare = open(PREPARE);
		prepare.beginEdit();
		prepare.setValue(END, new Double(((Double) start).doubleValue() + 0.5));
		prepare.saveEdit();
		updateSuccessorsOf(session.getEntityHome(WORKORDER).open(new AppOID(PREPARE), new AppAttributeSelection(DESCRIPTION)));
		assertEquals(((Double) start).doubleValue() + 0.5, ((Double) open(MOVE).getValue(START)).doubleValue(), 1e-6);
		assertEquals(((Double) end).doubleValue() + 0.5, ((Double) open(MOVE).getValue(END)).doubleValue(), 1e-6);
	}
}
