/*
 * Opens a label text in the data window that the UI manager creates for the label text entity,
 * edits its Text field, and checks what a save writes or refuses. open builds the window, requires
 * it to be an AppLabelTextForm, and loads the given label. It then sends a focus-in to the text
 * widget before the test types into it. One test saves a changed German text and reads it back
 * twice: through the entity home and by reopening the form. The other clears the text and expects
 * the save to fail with one message box, leaving the stored text unchanged. AppDataFormTest does
 * the logging on and the collecting of message boxes.
 */
package com.hp.ifc.ui.local;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* The German text of a label as the admin console opens it (Data management > Languages > Label text > German) */
public class AppLabelTextFormTest {

	// the label texts: the label, the language and the text; German; the texts of the labels Languages and Data management
	private static final long LABEL_TEXT = 73949L, LABEL = 281478465716323L, LANGUAGE = 281478465716321L, TEXT = 281478465716320L;
	private static final int GERMAN = 1031;
	private static final AppOID LANGUAGES = new AppOID(6711L), DATA_MANAGEMENT = new AppOID(6713L);

	private Shell shell;
	private IAppDataWindow window;

	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		AppDataFormTest.logOnConsole(shell);
	}

	@AfterEach
	void close() {
		// window is null when a test has already closed it itself, and closing is skipped then.
		if (window != null)
			window.close();
		shell.dispose();
	}

	private Text open(AppOID id) {
		window = AppUIManager.createDataWindow(shell, AppObjectModel.getEntityInfo(new AppOID(LABEL_TEXT)));
		assertTrue(window instanceof AppLabelTextForm);
		assertTrue(window.open(id, false));
		Text text = (Text) window.getDataField(new AppOID(TEXT)).getDelegate();
		text.notifyListeners(SWT.FocusIn, new Event()); // the user clicks into the text
		return text;
	}

	@Test
	void aChangedTextIsSavedInItsLanguage() {
		AppWhere german = new AppWhere();
		german.putValue(1, new AppCriterium(LANGUAGE, Integer.valueOf(GERMAN)));
		// Before anything is saved, the store must hold exactly two label texts in German.
		assertEquals(2, AppUIManager.getEntityHome(LABEL_TEXT).count(german));

		Text text = open(LANGUAGES);
		assertEquals("Sprachen", text.getText()); //$NON-NLS-1$
		text.setText("Sprachen der Konsole"); //$NON-NLS-1$
		assertTrue(((AppDataForm) window).doSave());
		assertTrue(window.close());
		// Cleared so that teardown does not close this closed window again; the later open call
		// sets it anew.
		window = null;

		AppAttributeSelection selection = new AppAttributeSelection(TEXT);
		selection.putValue(LANGUAGE);
		selection.putValue(LABEL);
		// The item is opened by the label's id with text, language and label selected. It must
		// carry both the new text and the German language code, which shows the save updated the
		// German row.
		assertEquals("Sprachen der Konsole", AppUIManager.getEntityHome(LABEL_TEXT).open(LANGUAGES, selection).getValue(TEXT)); //$NON-NLS-1$
		assertEquals(Integer.valueOf(GERMAN), AppUIManager.getEntityHome(LABEL_TEXT).open(LANGUAGES, selection).getValue(LANGUAGE));
		assertEquals("Sprachen der Konsole", open(LANGUAGES).getText()); //$NON-NLS-1$
	}

	@Test
	void anEmptyTextIsRefused() {
		Text text = open(DATA_MANAGEMENT);
		text.setText(""); //$NON-NLS-1$
		// closingBoxes runs the save and returns the text of the message boxes it closed. The
		// refused save must show exactly the missing-text message.
		String boxes = AppDataFormTest.closingBoxes(() -> assertFalse(((AppDataForm) window).doSave()));
		assertEquals("Fill in Text of the label text.", boxes.trim()); //$NON-NLS-1$
		// The stored German text is still the original one, so the failed save wrote nothing.
		assertEquals("Datenverwaltung", AppUIManager.getEntityHome(LABEL_TEXT).open(DATA_MANAGEMENT, new AppAttributeSelection(TEXT)).getValue(TEXT)); //$NON-NLS-1$
	}
}
