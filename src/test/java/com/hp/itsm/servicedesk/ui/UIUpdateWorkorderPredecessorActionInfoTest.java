package com.hp.itsm.servicedesk.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.fld.AppGridPaneField;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.sd.eclipse.components.AppDataViewManagerImpl;

import java.util.Arrays;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* The action Update successors of a work order, as a view's Actions menu runs it: a successor that would start before its predecessor ends is moved, keeping its duration; a predecessor is chosen on the Predecessors page of the work order form, and its row is drawn when the page is chosen on the reopened form; the New of the Predecessor field's menu makes a work order of the change of the successor */
class UIUpdateWorkorderPredecessorActionInfoTest {

	// the work orders of the data: preparing the rack (2 June 8:00 - 3 June 17:00) comes before moving the mail server (4 June 8:00 - 5 June 12:00)
	static final long WORKORDER = 556859410L, PREPARE = 6453L, MOVE = 6454L, START = 70371L, END = 70372L, DESCRIPTION = 556335107L,
			CORE_SWITCH = 6439L, PREDECESSORS = 101440L, RELATION = 281478685589508L, PREDECESSOR = 281478685589511L, SUCCESSOR = 281478685589509L,
			CHANGE = 724041792L, MAIL_CHANGE = 6452L;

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

	/**
	 * reads the work order anew with only its start and end, so values saved since are seen
	 */
	private IAppEntity open(long id) {
		AppAttributeSelection dates = new AppAttributeSelection(START);
		dates.putValue(END);
		return session.getEntityHome(WORKORDER).open(new AppOID(id), dates);
	}

	/* handles the events of half a second, as a shown form does */
	private void idle() {
		// readAndDispatch returns at once when idle, so the loop runs for the whole half second
		for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end;)
			shell.getDisplay().readAndDispatch();
	}

	private void updateSuccessorsOf(IAppEntity workorder) {
		// as the Actions menu runs it: the work order is handed to the action, then its command
		// runs
		UIUpdateWorkorderPredecessorActionInfo action = new UIUpdateWorkorderPredecessorActionInfo();
		action.setParamEntity(workorder);
		action.getCommand().execute(action);
	}

	/* a form open besides the ones given */
	private static AppDataForm otherForm(Object... windows) {
		// the first form, by the "sd.form.current" of its shell, that is not one of the given
		// windows; null when there is none
		for (Shell s : Display.getDefault().getShells())
			if (s.getData("sd.form.current") instanceof AppDataForm && !Arrays.asList(windows).contains(s.getData("sd.form.current"))) //$NON-NLS-1$ //$NON-NLS-2$
				return (AppDataForm) s.getData("sd.form.current"); //$NON-NLS-1$
		return null;
	}

	/* New on the Predecessors page of the work order's form, the predecessor's form it opens handed to the code given */
	private void onTheNewPredecessorForm(IAppDataWindow window, Consumer<AppDataForm> code) {
		// the second page is Predecessors; setSelection sends no Selection event, so it is sent by
		// hand
		TabFolder pages = AppDataFormTest.child(((AppDataForm) window).getShell(), TabFolder.class, f -> true);
		pages.setSelection(1);
		pages.notifyListeners(SWT.Selection, new Event());
		// the form New opens is modal and blocks below, so the code runs from a timer inside its
		// event loop
		shell.getDisplay().timerExec(500, () -> code.accept(otherForm(window)));
		AppGridPaneField predecessors = (AppGridPaneField) window.getDataField(new AppOID(PREDECESSORS));
		// New is found by its caption, as the platform gives it; no message box may be closed
		// meanwhile
		assertEquals("", AppDataFormTest.closingBoxes(() -> AppDataFormTest.child(predecessors, Button.class, //$NON-NLS-1$
				b -> b.getText().equals(AppUIManager.getCaptionText(1000036L, false))).notifyListeners(SWT.Selection, null)));
	}

	@Test
	void aSuccessorStartingTooEarlyIsMoved() {
		// the successor's dates before any update
		Object start = open(MOVE).getValue(START), end = open(MOVE).getValue(END);
		// moving the mail server starts after preparing the rack ends, so nothing is moved
		updateSuccessorsOf(open(PREPARE));
		assertEquals(start, open(MOVE).getValue(START), "it starts after its predecessor ends"); //$NON-NLS-1$

		IAppEntity prepare = open(PREPARE);
		prepare.beginEdit();
		// the predecessor now ends 0.5 after the successor starts: a successor starting at s and
		// ending at e moves to s + 0.5 and e + 0.5, keeping its duration
		prepare.setValue(END, new Double(((Double) start).doubleValue() + 0.5));
		prepare.saveEdit();
		// the action gets the predecessor opened without its dates, so it reads them itself
		updateSuccessorsOf(session.getEntityHome(WORKORDER).open(new AppOID(PREPARE), new AppAttributeSelection(DESCRIPTION)));
		// the dates are doubles, compared to within 1e-6
		assertEquals(((Double) start).doubleValue() + 0.5, ((Double) open(MOVE).getValue(START)).doubleValue(), 1e-6);
		assertEquals(((Double) end).doubleValue() + 0.5, ((Double) open(MOVE).getValue(END)).doubleValue(), 1e-6);
	}

	@Test
	void aWorkOrderMadeInTheListIsOpenedFromItMoved() {
		// File > New makes the work order in the list of work orders; it starts before its predecessor, moving the mail server, ends
		IAppEntitySet list = session.getEntityHome(WORKORDER).find(new AppAttributeSelection(DESCRIPTION), new AppWhere());
		// added through the list, as File > New adds it, so the list knows the new work order
		IAppEntity made = list.addNew(new AppAttributeSelection(DESCRIPTION));
		made.setValue(DESCRIPTION, "Install the patch panel"); //$NON-NLS-1$
		// it starts and ends as the rack's preparation, so before the mail server's move ends
		made.setValue(START, open(PREPARE).getValue(START));
		made.setValue(END, open(PREPARE).getValue(END));
		made.saveEdit();
		AppAttributeSelection ends = new AppAttributeSelection(PREDECESSOR);
		ends.putValue(SUCCESSOR);
		// a relation with the mail server's move as predecessor and the new work order as
		// successor
		IAppEntity relation = session.getEntityHome(RELATION).openNew(ends);
		relation.setValue(PREDECESSOR, new AppOID(MOVE));
		relation.setValue(SUCCESSOR, made.getID());
		relation.saveEdit();
		updateSuccessorsOf(open(MOVE));
		AppAttributeSelection dates = new AppAttributeSelection(START);
		dates.putValue(END);
		// read through the list it was made in, its start must now be its predecessor's end
		assertEquals(open(MOVE).getValue(END), list.open(made.getID(), dates).getValue(START), "its form shows it moved"); //$NON-NLS-1$
	}

	@Test
	void aPredecessorChosenOnThePageOfTheWorkOrderFormIsKept() {
		AppUIManager.setDataViewManager(new AppDataViewManagerImpl(session));
		IAppDataWindow window = AppUIManager.createDataWindow(shell, AppObjectModel.getEntityInfo(WORKORDER)); // the form the list of work orders opens
		assertTrue(window.open(new AppOID(CORE_SWITCH), false));
		window.show();
		// start and end both at the rack preparation's start, so the work order begins before its
		// predecessor ends and is moved below
		window.getEntity().setValue(START, open(PREPARE).getValue(START));
		window.getEntity().setValue(END, open(PREPARE).getValue(START));
		// New on the Predecessors page opens the predecessor's form, whose lookup finds the work order by its description
		onTheNewPredecessorForm(window, predecessor -> {
			UIPredecessorLookup lookup = AppDataFormTest.child(predecessor.getShell(), UIPredecessorLookup.class, f -> true);
			AppDataFormTest.child(lookup, Text.class, t -> t.getVisible()).setText("Prepare the new rack"); //$NON-NLS-1$
			// the predecessor's form is saved and closed only when its lookup found the work order
			if (lookup.validate() && predecessor.doSave())
				predecessor.close();
		});
		assertTrue(((AppDataForm) window).doSave());
		window.close();
		// reopened, the form is drawn on its first page; the predecessor's row is drawn once its page is chosen
		IAppDataWindow reopened = AppUIManager.createDataWindow(shell, AppObjectModel.getEntityInfo(WORKORDER));
		assertTrue(reopened.open(new AppOID(CORE_SWITCH), false));
		reopened.show();
		// the reopened form is drawn on its first page before another page is chosen
		idle();
		TabFolder pages = AppDataFormTest.child(((AppDataForm) reopened).getShell(), TabFolder.class, f -> true);
		pages.setSelection(1);
		pages.notifyListeners(SWT.Selection, new Event());
		idle();
		Table rows = AppDataFormTest.child((AppGridPaneField) reopened.getDataField(new AppOID(PREDECESSORS)), Table.class, t -> t.isVisible());
		// a first cell wider than 1 pixel is drawn; its bounds are the message when it is not
		assertTrue(rows.getItem(0).getBounds(0).width > 1, rows.getItem(0).getBounds(0).toString());
		reopened.close();

		// the chosen predecessor is stored, so the update moves the core switch's start to the
		// rack preparation's end
		updateSuccessorsOf(open(PREPARE));
		assertEquals(open(PREPARE).getValue(END), open(CORE_SWITCH).getValue(START), "the successor starts when its predecessor ends"); //$NON-NLS-1$
	}

	@Test
	void theNewOfThePredecessorsMenuMakesAWorkOrderOfTheChangeOfTheSuccessor() {
		AppUIManager.setDataViewManager(new AppDataViewManagerImpl(session));
		IAppDataWindow window = AppUIManager.createDataWindow(shell, AppObjectModel.getEntityInfo(WORKORDER));
		assertTrue(window.open(new AppOID(MOVE), false));
		window.show();
		// an array, so that the code run from the timer can set it
		boolean[] offered = new boolean[1];
		onTheNewPredecessorForm(window, predecessor -> {
			UIPredecessorLookup lookup = AppDataFormTest.child(predecessor.getShell(), UIPredecessorLookup.class, f -> true);
			// asked before New is chosen, as the field's menu asks it
			offered[0] = lookup.getNewItemAllowed(); // as the field's menu asks for its New
			lookup.onNewItem();
			// the form New opened is the one besides the work order's and the predecessor's
			AppDataForm made = otherForm(window, predecessor);
			((Text) made.getDataField(new AppOID(DESCRIPTION)).getDelegate()).setText("Order the cables"); //$NON-NLS-1$
			// && stops at the first failure: the new work order is saved and closed before the
			// predecessor that refers to it is saved
			if (made.doSave() && made.close() && predecessor.doSave())
				predecessor.close();
		});
		assertTrue(offered[0], "the menu offers New"); //$NON-NLS-1$
		assertTrue(((AppDataForm) window).doSave());
		window.close();
		IAppEntitySet made = session.getEntityHome(WORKORDER).find(new AppAttributeSelection(CHANGE), new AppWhere(DESCRIPTION, "Order the cables")); //$NON-NLS-1$
		// the new work order belongs to the change of its successor, the mail server's move
		assertEquals(new AppOID(MAIL_CHANGE), made.open(made.getIdList()[0], new AppAttributeSelection(CHANGE)).getSubOID(CHANGE));
	}
}
