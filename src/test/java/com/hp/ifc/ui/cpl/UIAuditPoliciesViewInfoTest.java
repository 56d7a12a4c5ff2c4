/*
 * Opens the audit policies dialog for an entity and checks a field in its tree the way a click
 * does, then presses a button found by its label text. Reopening the dialog shows whether the
 * choice was stored. The second test also switches a configuration item's auditing on, edits the
 * item in its data window and reads its history lines. Dialogs are built with create() rather than
 * opened, so the test can look up and drive their widgets directly.
 */
package com.hp.ifc.ui.cpl;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.sd.eclipse.components.AppDataViewManagerImpl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/* A field checked in the audit policy dialog of an entity and applied is audited: the dialog shows it checked, and "Audit these fields" chosen, when it opens again, and a change of it made in the item's form is in the item's history */
class UIAuditPoliciesViewInfoTest {

	static final long SERVICE_CALL = 563019801L, HISTORY = 100099L, SUBJECT = 571146243L;

	/**
	 * Uses service calls when no entity is given.
	 */
	private static UIAuditPoliciesViewInfo.ItemTableView.AuditPoliciesDialog open(Shell shell) {
		return open(shell, SERVICE_CALL);
	}

	/**
	 * create() builds the shell and controls without entering a modal loop, so getShell gives a
	 * dialog whose widgets the test can find and drive.
	 */
	private static UIAuditPoliciesViewInfo.ItemTableView.AuditPoliciesDialog open(Shell shell, long entity) {
		UIAuditPoliciesViewInfo.ItemTableView.AuditPoliciesDialog dialog = new UIAuditPoliciesViewInfo.ItemTableView.AuditPoliciesDialog(shell);
		dialog.setEntityInfo(AppObjectModel.getEntityInfo(entity));
		dialog.create();
		return dialog;
	}

	/**
	 * Looks only at the top-level items of the first Tree found. It returns null when no caption
	 * matches, so a later getChecked would throw NullPointerException.
	 */
	private static TreeItem field(UIAuditPoliciesViewInfo.ItemTableView.AuditPoliciesDialog dialog, String caption) {
		for (TreeItem item : AppDataFormTest.child(dialog.getShell(), Tree.class, t -> true).getItems())
			if (item.getText().equals(caption))
				return item;
		return null;
	}

	/* checks the field as a click on its box does, and presses Apply */
	private static void checkAndApply(UIAuditPoliciesViewInfo.ItemTableView.AuditPoliciesDialog dialog, TreeItem field) {
		// setChecked sends no event, so the listener also gets the Selection event a click makes,
		// with the item set and detail SWT.CHECK.
		field.setChecked(true);
		Event check = new Event();
		check.item = field;
		check.detail = SWT.CHECK;
		field.getParent().notifyListeners(SWT.Selection, check);
		// The first button whose text equals the text of label 1000063 is pressed with a Selection
		// event.
		AppDataFormTest.child(dialog.getShell(), Button.class, b -> b.getText().equals(AppUIManager.getLabelText(1000063L))).notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void anAppliedFieldIsAudited() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			AppDataFormTest.logOnConsole(shell);
			UIAuditPoliciesViewInfo.ItemTableView.AuditPoliciesDialog dialog = open(shell);
			TreeItem caller = field(dialog, "Caller"); //$NON-NLS-1$
			assertFalse(caller.getChecked());
			checkAndApply(dialog, caller);
			dialog.close();

			dialog = open(shell);
			// The radio button is found by the SWT.RADIO style bit and by its label text.
			assertTrue(AppDataFormTest.child(dialog.getShell(), Button.class, b -> (b.getStyle() & SWT.RADIO) != 0
					&& b.getText().equals(AppUIManager.getLabelText(2432237770L))).getSelection());
			assertTrue(field(dialog, "Caller").getChecked()); //$NON-NLS-1$
			// This test never touches Status, so its check comes from the policy that was stored
			// already.
			assertTrue(field(dialog, "Status").getChecked()); //$NON-NLS-1$
			assertFalse(field(dialog, "Service").getChecked()); //$NON-NLS-1$
			dialog.close();
		} finally {
			shell.dispose();
		}
	}

	@Test
	void aChangeOfAnAuditedFieldOfAConfigurationItemMadeInItsFormIsInItsHistory() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		IAppDataWindow window = null;
		try {
			AppSession session = AppDataFormTest.logOnConsole(shell);
			AppUIManager.setDataViewManager(new AppDataViewManagerImpl(session));
			UIAuditPoliciesViewInfo.ItemTableView.AuditPoliciesDialog dialog = open(shell, AppDataFormTest.CI);
			Button audit = AppDataFormTest.child(dialog.getShell(), Button.class, b -> (b.getStyle() & SWT.RADIO) != 0
					&& b.getText().equals(AppUIManager.getLabelText(2432237770L)));
			TreeItem location = field(dialog, "Location"); //$NON-NLS-1$
			// The tree is disabled until the radio is chosen. setSelection fires no event, so the
			// Selection event that follows is what lets the dialog enable the tree.
			assertFalse(location.getParent().getEnabled(), "no field can be checked while not audited"); //$NON-NLS-1$
			audit.setSelection(true);
			audit.notifyListeners(SWT.Selection, new Event());
			assertTrue(location.getParent().isEnabled());
			checkAndApply(dialog, location);
			dialog.close();

			// Name and location are read. The same selection is reused later with the history
			// lines added.
			AppAttributeSelection selection = new AppAttributeSelection(AppDataFormTest.NAME);
			selection.putValue(AppDataFormTest.LOCATION);
			IAppEntity item = session.getEntityHome(AppDataFormTest.CI).openNew(selection);
			item.setValue(AppDataFormTest.NAME, "Plotter P-3"); //$NON-NLS-1$
			item.setValue(AppDataFormTest.LOCATION, "Floor 1"); //$NON-NLS-1$
			// saveEdit stores the new item, so it has the id that the window opens it by.
			item.saveEdit();
			window = AppUIManager.createDataWindow(shell, AppForms.getFormInfo("Configuration item"), item.getID()); //$NON-NLS-1$
			assertTrue(window.open(item.getID(), false));
			for (long field : new long[] { AppDataFormTest.LOCATION, AppDataFormTest.NAME }) {
				Text text = (Text) window.getDataField(new AppOID(field)).getDelegate();
				text.setText(field == AppDataFormTest.NAME ? "Plotter P-4" : "Floor 4"); //$NON-NLS-1$ //$NON-NLS-2$
				// The FocusOut event is sent after setText so the form takes the typed text into
				// the field before saving.
				text.notifyListeners(SWT.FocusOut, new Event()); // as leaving the field
			}
			assertTrue(((AppDataForm) window).doSave());

			// The history is selected as a nested set whose lines carry their subject.
			selection.putValue(HISTORY, new AppAttributeSelection(SUBJECT));
			IAppEntitySet lines = session.getEntityHome(AppDataFormTest.CI).open(item.getID(), selection).getValueAsSet(HISTORY);
			// Name and location both changed, but only location is audited, so a single history
			// line is expected.
			assertEquals(1, lines.getEntityCount(), "the name is not audited");
			assertEquals("Location changed from Floor 1 to Floor 4.", lines.getAttributeValue(lines.getIdList()[0], SUBJECT)); //$NON-NLS-1$
		} finally {
			// The window is null when the test fails before it is created.
			if (window != null)
				window.close();
			shell.dispose();
		}
	}
}
