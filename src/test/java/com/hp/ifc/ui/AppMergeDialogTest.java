package com.hp.ifc.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* A save refused because someone else saved the item meanwhile: the own changes are merged into the item as saved */
class AppMergeDialogTest {

	static final long CI = AppDataFormTest.CI, NAME = AppDataFormTest.NAME, LOCATION = AppDataFormTest.LOCATION;

	private Shell shell;
	private AppSession session;
	private AppOID id;
	private AppMergeDialog dialog;

	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		session = AppDataFormTest.logOnConsole(shell);
		// Both name and location are selected, so both are saved with the new item.
		IAppEntity item = session.getEntityHome(CI).openNew(selection());
		item.setValue(NAME, "Switch W-1"); //$NON-NLS-1$
		item.setValue(LOCATION, "Floor 1"); //$NON-NLS-1$
		item.saveEdit();
		id = item.getID();
	}

	@AfterEach
	void close() {
		if (dialog != null)
			dialog.close();
		shell.dispose();
	}

	private static AppAttributeSelection selection() {
		AppAttributeSelection selection = new AppAttributeSelection(NAME);
		selection.putValue(LOCATION);
		return selection;
	}

	/**
	 * Each call opens its own copy of the saved item and begins editing it, so two calls act as
	 * two users.
	 */
	private IAppEntity edit() {
		IAppEntity item = session.getEntityHome(CI).open(id, selection());
		item.beginEdit();
		return item;
	}

	private IAppEntity saved() {
		return session.getEntityHome(CI).open(id, selection());
	}

	/* mine changed the name, the other the location: the saved item gets my name and keeps the other's location */
	@Test
	void ownChangesOfOtherFieldsAreMergedAndSaved() {
		IAppEntity mine = edit();
		mine.setValue(NAME, "Switch W-2"); //$NON-NLS-1$
		IAppEntity other = edit();
		other.setValue(LOCATION, "Floor 2"); //$NON-NLS-1$
		other.saveEdit();
		// Mine was opened before the other's save, so its save is refused.
		assertThrows(RuntimeException.class, () -> mine.saveEdit());

		// The target is opened after the other's save, so it already holds Floor 2.
		IAppEntity target = edit();
		dialog = new AppMergeDialog(shell, null);
		// Merge copies my changes into the target, which is then saved in the usual way.
		dialog.merge(mine, target);
		target.saveEdit();
		assertEquals("Switch W-2", saved().getValue(NAME)); //$NON-NLS-1$
		assertEquals("Floor 2", saved().getValue(LOCATION)); //$NON-NLS-1$
	}

	/* both changed the name: mine cannot be merged, the other's stays */
	@Test
	void aFieldChangedByBothIsNotMerged() {
		IAppEntity mine = edit();
		mine.setValue(NAME, "Switch W-3"); //$NON-NLS-1$
		IAppEntity other = edit();
		other.setValue(NAME, "Switch W-4"); //$NON-NLS-1$
		other.saveEdit();

		IAppEntity target = edit();
		dialog = new AppMergeDialog(shell, null);
		dialog.merge(mine, target);
		// Nothing is merged: the target is unchanged and keeps the other's name.
		assertFalse(target.isChanged());
		assertEquals("Switch W-4", target.getValue(NAME)); //$NON-NLS-1$
	}
}
