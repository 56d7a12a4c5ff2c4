package com.hp.ifc.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* The Edit jobs on the items of a table view: open and save, copy and paste, delete, update multiple */
class ViewUtilsTest {

	static final long CI = AppDataFormTest.CI, NAME = AppDataFormTest.NAME, LOCATION = AppDataFormTest.LOCATION;
	static final long SERVICE_CALL = 563019801L, DESCRIPTION = 556335107L, CALL_CI = 100062L;

	/**
	 * Set as the only form in logOn, so an item opened from the view shows this form.
	 */
	private AppFormInfo form = new AppFormInfo(new AppOID(6161L), "Configuration item", new AppOID(CI), new AppOID[] { new AppOID(NAME), new AppOID(LOCATION) }); //$NON-NLS-1$
	private Shell shell;
	private AppTableView view;
	private AppOID[] ids = new AppOID[2];
	/**
	 * The time makes the names and the rack unique, so the counts by name and the rack's where see
	 * only the items of this run.
	 */
	private String[] names = { "Router R-1 " + System.nanoTime(), "Router R-2 " + System.nanoTime() }; //$NON-NLS-1$ //$NON-NLS-2$
	private String rack = "Rack " + System.nanoTime(); //$NON-NLS-1$

	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		AppSession session = AppDataFormTest.logOnConsole(shell);
		AppHashTable forms = new AppHashTable();
		forms.put(form.getID(), form);
		AppForms.setForms(forms);
		for (int i = 0; i < names.length; i++) {
			AppAttributeSelection selection = new AppAttributeSelection(NAME);
			selection.putValue(LOCATION);
			IAppEntity item = session.getEntityHome(CI).openNew(selection);
			item.setValue(NAME, names[i]);
			item.setValue(LOCATION, rack);
			item.saveEdit();
			ids[i] = item.getID();
		}
		AppTableViewInfo info = new AppTableViewInfo(new AppOID(CI), new AppOID(6162L), session.getRoleInfo());
		info.setFields(new AppFieldInfo[] { new AppFieldInfo(new AppOID(NAME)), new AppFieldInfo(new AppOID(LOCATION)) });
		view = new AppTableView(shell);
		view.setViewInfo(info);
		view.setWhere(new AppWhere(LOCATION, rack));
		view.load();
	}

	@AfterEach
	void close() {
		// Closes every form the tests opened and clears the global forms before the shell is
		// disposed.
		AppDataFormManager.closeAll();
		AppForms.setForms(null);
		shell.dispose();
	}

	private long count(String name) {
		return AppUIManager.getEntityHome(CI).count(new AppWhere(NAME, name));
	}

	/* an item opened from the view and saved shows its new value in the view's row */
	@Test
	void anItemSavedInItsFormIsShownChangedInTheView() {
		view.setSelectedItems(new AppOID[] { ids[0] });
		IAppDataWindow window = ViewUtils.openItems(view, 2);
		Text name = (Text) window.getDataField(new AppOID(NAME)).getDelegate();
		assertEquals(names[0], name.getText());
		// The new name is typed into the field's Text, which the save then takes.
		name.setText(names[0] + "b"); //$NON-NLS-1$
		assertTrue(((AppDataForm) window).doSave());
		assertEquals(1, count(names[0] + "b")); //$NON-NLS-1$
		// The row is read after the save, and the test does not reload the view.
		assertTrue(AppTableViewTest.rows(view).contains(names[0] + "b / " + rack), AppTableViewTest.rows(view).toString()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/* a caller typed in part into a service call's form is looked up, saved and shown by name in the view */
	@Test
	void aReferenceTypedInTheFormIsShownByNameInTheView() {
		AppOID caller = new AppOID(100055L), personName = new AppOID(100021L);
		AppFormInfo callForm = new AppFormInfo(new AppOID(6163L), "Service call", new AppOID(SERVICE_CALL), new AppOID[] { new AppOID(DESCRIPTION), caller }); //$NON-NLS-1$
		AppHashTable forms = new AppHashTable();
		forms.put(callForm.getID(), callForm);
		// Replaces the forms set in logOn, so the call opens in callForm.
		AppForms.setForms(forms);
		IAppEntity call = AppUIManager.getEntityHome(SERVICE_CALL).openNew(new AppAttributeSelection(DESCRIPTION));
		call.setValue(DESCRIPTION, names[0] + " is slow"); //$NON-NLS-1$
		call.saveEdit();
		AppTableViewInfo info = new AppTableViewInfo(new AppOID(SERVICE_CALL), new AppOID(6164L), AppUIManager.getSession().getRoleInfo());
		// The second field is a path from the caller to the person's name, so the row shows a name
		// and not a reference.
		info.setFields(new AppFieldInfo[] { new AppFieldInfo(new AppOID(DESCRIPTION)), new AppFieldInfo(new AppOID[] { caller, personName }) });
		view = new AppTableView(shell);
		view.setViewInfo(info);
		view.setWhere(new AppWhere(DESCRIPTION, names[0] + " is slow")); //$NON-NLS-1$
		view.load();

		view.setSelectedItems(new AppOID[] { call.getID() });
		IAppDataWindow window = ViewUtils.openItems(view, 2);
		// Only "Oscar" is typed, the lookup makes it the person shown as "Oscar Operator", and no
		// message box may open.
		assertEquals("", AppDataFormTest.closingBoxes(() -> window.getDataField(caller).setValue("Oscar"))); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(((AppDataForm) window).doSave());
		assertEquals(List.of(names[0] + " is slow / Oscar Operator"), AppTableViewTest.rows(view)); //$NON-NLS-1$
	}

	/* a copied item pasted into the view is saved as a new item and shown */
	@Test
	void aCopiedItemIsPastedAsANewItem() {
		view.setSelectedItems(new AppOID[] { ids[1] });
		view.editCopy();
		// Pasting must open no box; the count of names[1] goes from 1 to 2 and the view from 2
		// rows to 3.
		String boxes = AppDataFormTest.closingBoxes(() -> view.editPaste());
		assertEquals("", boxes); //$NON-NLS-1$
		assertEquals(2, count(names[1]));
		assertEquals(3, view.getItemCount());
	}

	/* deleting asks first: declined, the item stays; unasked it goes, from the server and the view; an item still named by another stays */
	@Test
	void aDeletedItemLeavesTheServerAndTheView() {
		view.setSelectedItems(new AppOID[] { ids[0] });
		// Without the third argument the removal asks first; closingBoxes closes the question,
		// which declines it.
		String boxes = AppDataFormTest.closingBoxes(() -> ViewUtils.removeItems(view, 2));
		assertEquals("Remove this Configuration item?", boxes.trim()); //$NON-NLS-1$
		assertEquals(1, count(names[0]));

		// After this the view keeps one row, ids[1], of the two.
		ViewUtils.removeItems(view, 2, false);
		assertEquals(0, count(names[0]));
		assertEquals(1, view.getItemCount());

		// a service call names the other: it is kept, and the box says why
		IAppEntity call = AppUIManager.getEntityHome(SERVICE_CALL).openNew(new AppAttributeSelection(DESCRIPTION));
		call.setValue(DESCRIPTION, "Router R-2 drops packets"); //$NON-NLS-1$
		// The call names ids[1] through CALL_CI, which blocks its removal below.
		call.setValue(CALL_CI, ids[1]);
		call.saveEdit();
		view.setSelectedItems(new AppOID[] { ids[1] });
		boxes = AppDataFormTest.closingBoxes(() -> ViewUtils.removeItems(view, 2, false));
		assertEquals("The configuration item is still used by the Service call Router R-2 drops packets and cannot be deleted.", boxes.trim()); //$NON-NLS-1$
		// The refused removal leaves both the server's count and the view's rows unchanged.
		assertEquals(1, count(names[1]));
		assertEquals(1, view.getItemCount());
	}
}
