package com.hp.ifc.ui.cpl.ald;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRepository;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* The form designer of the admin console on the form of the configuration items: a field removed from its page is gone from the form once saved; a field renamed is captioned so */
public class FormDesignerTest {

	// the form of the configuration items and the location on it
	private static final long FORM = 5921L, LOCATION = 100082L, TEXT = 281478465716320L;

	private Shell shell;
	private IAppDataWindow window;
	private AppFormInfo original;

	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		AppDataFormTest.logOnConsole(shell);
		// the form as it is before the test, which close() saves back, so a test may remove fields
		// and still leave the form as the other tests know it
		original = AppForms.getFormInfo(new AppOID(FORM));
	}

	@AfterEach
	void close() {
		// null when a test opens no data window, as the rename test does
		if (window != null)
			window.close();
		// the form as the other tests know it
		AppRepository.saveInfo(AppUIManager.getSession(), 208L, new AppOID(FORM), original);
		// reread the forms after the restore so later reads of the form see the saved original
		AppForms.getSingleton().refreshData(AppUIManager.getSession());
		shell.dispose();
	}

	@Test
	void aFieldRemovedFromThePageIsGoneFromTheSavedForm() {
		int fields = original.getAttributeIds().length;
		window = AppUIManager.createDataWindow(shell, AppObjectModel.getEntityInfo(new AppOID(208L)));
		assertTrue(window.open(new AppOID(FORM), false));
		FormDesigner designer = (FormDesigner) window;
		// not blocking, so the test goes on while the designer is open
		designer.setBlockOnOpen(false);
		designer.open();
		FormPage page = AppDataFormTest.child(designer.getShell(), FormPage.class, p -> true);
		assertEquals(fields - 1, page.getAttributeInfos().length); // the history is on a page of its own

		// Remove in the context menu of the location
		Field location = AppDataFormTest.child(page, Field.class, f -> f.getAttributeInfo().getAttribute().equals(new AppOID(LOCATION)));
		Menu menu = location.getMenu();
		assertSame(menu, AppDataFormTest.child(location, org.eclipse.swt.widgets.Text.class, t -> true).getMenu()); // a right click on the field's text
		// Show first, as when the menu pops up, then item 0, Remove
		menu.notifyListeners(SWT.Show, new Event());
		menu.getItem(0).notifyListeners(SWT.Selection, new Event());
		// the leading "*" in the title marks unsaved changes
		assertTrue(designer.getText().startsWith("*")); //$NON-NLS-1$
		assertEquals(fields - 2, page.getAttributeInfos().length);

		assertTrue(designer.doSave());
		AppOID[] saved = AppForms.getFormInfo(new AppOID(FORM)).getAttributeIds();
		// the page lacks the history, the form keeps it: with 10 fields the page shows 9, after
		// the removal 8, and the saved form has 9
		assertEquals(fields - 1, saved.length);
		assertFalse(java.util.Arrays.asList(saved).contains(new AppOID(LOCATION)));
	}

	/** Rename saves the English text of the location's label (73949): the field is captioned so at once. */
	@Test
	void aFieldRenamedIsCaptionedSo() {
		IAppEntity text = AppUIManager.getSession().getEntityHome(73949L).open(new AppOID(5653L), new AppAttributeSelection(TEXT));
		try {
			text.beginEdit();
			text.setValue(TEXT, "Site"); //$NON-NLS-1$
			text.saveEdit();
			assertEquals("Site", AppObjectModel.getAttributeInfo(LOCATION).getText()); //$NON-NLS-1$
		} finally {
			text.beginEdit();
			text.setValue(TEXT, "Location"); //$NON-NLS-1$
			text.saveEdit();
		}
	}
}
