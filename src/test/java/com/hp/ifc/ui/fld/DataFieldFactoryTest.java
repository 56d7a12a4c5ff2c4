/*
 * Checks that AppUIManager.createDataField chooses the field class from the attribute alone and
 * that an AppDataBinder connects that field to an item. Each test opens a new item with two
 * attributes selected and sets a value. It then creates the field before any item is known and
 * hands the item to the binder with setEntity; only after that does the field show the value.
 * Editing the delegate widget, then validating or firing a selection, writes the value back to the
 * item. Setup logs on in-process and then through AppUIManager, because openNew uses the UI
 * manager's session.
 */
package com.hp.ifc.ui.fld;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.InProcessSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* Fields a form creates for attributes that name no UI class: the field comes from the attribute's data type, shows the item's value and writes the edited value back */
class DataFieldFactoryTest {

	// a service call e-mail: its subject (text) and priority; a periodic outage: its start date and Monday (yes/no)
	static final long EMAIL = 633318790267031L, SUBJECT = 633318790267007L, PRIORITY = 633318790266997L;
	static final long OUTAGE = 281481408479234L, START = 281481708961806L, MONDAY = 281481516941330L;

	private Shell shell;
	private AppDataBinder binder;

	@BeforeEach
	void logOn() throws Exception {
		InProcessSession.logOn("admin", "admin"); //$NON-NLS-1$ //$NON-NLS-2$
		shell = new Shell(Display.getDefault());
		AppApplAccount account = new AppApplAccount();
		account.setApplAccountName("admin"); //$NON-NLS-1$
		account.setApplPassword("admin"); //$NON-NLS-1$
		// openNew reads AppUIManager.getSession(), so a null session here would make every test
		// fail before it starts.
		assertNotNull(AppUIManager.getSession(shell, true, account));
		binder = new AppDataBinder();
	}

	@AfterEach
	void close() {
		// The binder is disposed first, while the shell that holds the fields it bound still
		// exists.
		binder.dispose();
		shell.dispose();
	}

	private IAppEntity openNew(long entity, long first, long second) {
		AppSession session = AppUIManager.getSession();
		AppAttributeSelection selection = new AppAttributeSelection(first);
		selection.putValue(second);
		return session.getEntityHome(entity).openNew(selection);
	}

	@Test
	void aTextAttributeGetsAnEditFieldBoundToTheItem() {
		IAppEntity item = openNew(EMAIL, SUBJECT, PRIORITY);
		item.setValue(SUBJECT, "Printer out of paper"); //$NON-NLS-1$
		// The field is created with no item yet. The binder fills it only at setEntity, so the
		// text is read after that call.
		Control control = AppUIManager.createDataField(shell, SUBJECT, binder);
		assertTrue(control instanceof AppEditField);
		AppEditField field = (AppEditField) control;
		binder.setEntity(item, false);
		Text text = (Text) field.getDelegate();
		assertEquals("Printer out of paper", text.getText()); //$NON-NLS-1$
		assertEquals("Subject", field.getLabelText()); //$NON-NLS-1$

		text.setText("Printer jammed"); //$NON-NLS-1$
		// Typing into the widget is not checked against the item on its own; validate is the step
		// after which the edited text must be on the item.
		assertTrue(field.validate());
		assertEquals("Printer jammed", item.getValue(SUBJECT)); //$NON-NLS-1$
	}

	@Test
	void aYesNoAttributeGetsACheckBoxBoundToTheItem() {
		IAppEntity item = openNew(OUTAGE, START, MONDAY);
		item.setValue(MONDAY, Boolean.TRUE);
		Control control = AppUIManager.createDataField(shell, MONDAY, binder);
		assertTrue(control instanceof AppBooleanField);
		AppBooleanField field = (AppBooleanField) control;
		binder.setEntity(item, false);
		Button box = (Button) field.getDelegate();
		assertTrue(box.getSelection());

		box.setSelection(false);
		// In SWT, setSelection on a Button sends no selection event, so the test fires one to make
		// the binder copy the unchecked state to the item.
		box.notifyListeners(SWT.Selection, new Event());
		assertEquals(Boolean.FALSE, item.getValue(MONDAY));
	}
}
