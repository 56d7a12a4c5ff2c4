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
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.sd.eclipse.components.AppDataViewManagerImpl;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/* The menu of the Predecessor field in the form a work order's Predecessors page opens: its New makes a work order of the change of the successor, which becomes the predecessor */
class UIPredecessorLookupTest {

	// moving the mail server (6454) is a work order of the change 6452; 724041792 is the change a work order belongs to
	static final long WORKORDER = 556859410L, MOVE = 6454L, CHANGE = 724041792L, MAIL_CHANGE = 6452L, DESCRIPTION = 556335107L, PREDECESSORS = 101440L;

	/* a form open besides the ones given */
	private static AppDataForm otherForm(Object... windows) {
		for (Shell s : Display.getDefault().getShells())
			if (s.getData("sd.form.current") instanceof AppDataForm && !Arrays.asList(windows).contains(s.getData("sd.form.current"))) //$NON-NLS-1$ //$NON-NLS-2$
				return (AppDataForm) s.getData("sd.form.current"); //$NON-NLS-1$
		return null;
	}

	@Test
	void itsNewMakesAWorkOrderOfTheChangeOfTheSuccessor() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		AppSession session = AppDataFormTest.logOnConsole(shell);
		AppUIManager.setDataViewManager(new AppDataViewManagerImpl(session));
		IAppDataWindow window = AppUIManager.createDataWindow(shell, AppObjectModel.getEntityInfo(WORKORDER));
		assertTrue(window.open(new AppOID(MOVE), false));
		window.show();
		TabFolder pages = AppDataFormTest.child(((AppDataForm) window).getShell(), TabFolder.class, f -> true);
		pages.setSelection(1);
		pages.notifyListeners(SWT.Selection, new Event());
		boolean[] offered = new boolean[1];
		shell.getDisplay().timerExec(500, () -> {
			AppDataForm predecessor = otherForm(window);
			UIPredecessorLookup lookup = AppDataFormTest.child(predecessor.getShell(), UIPredecessorLookup.class, f -> true);
			offered[0] = lookup.getNewItemAllowed(); // as the field's menu asks for its New
			lookup.onNewItem();
			AppDataForm made = otherForm(window, predecessor);
			((Text) made.getDataField(new AppOID(DESCRIPTION)).getDelegate()).setText("Order the cables"); //$NON-NLS-1$
			if (made.doSave() && made.close() && predecessor.doSave())
				predecessor.close();
		});
		AppGridPaneField predecessors = (AppGridPaneField) window.getDataField(new AppOID(PREDECESSORS));
		assertEquals("", AppDataFormTest.closingBoxes(() -> AppDataFormTest.child(predecessors, Button.class, //$NON-NLS-1$
				b -> b.getText().equals(AppUIManager.getCaptionText(1000036L, false))).notifyListeners(SWT.Selection, null)));
		assertTrue(offered[0], "the menu offers New"); //$NON-NLS-1$
		assertTrue(((AppDataForm) window).doSave());
		window.close();
		IAppEntitySet made = session.getEntityHome(WORKORDER).find(new AppAttributeSelection(CHANGE), new AppWhere(DESCRIPTION, "Order the cables")); //$NON-NLS-1$
		assertEquals(new AppOID(MAIL_CHANGE), made.open(made.getIdList()[0], new AppAttributeSelection(CHANGE)).getSubOID(CHANGE));
		shell.dispose();
	}
}
