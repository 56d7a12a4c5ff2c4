package com.hp.itsm.common.ui.sp;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataFormTest;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/* An entity of the service pages' template settings opens in its settings dialog, with the field of its templates */
class UISPTemplateSettingsViewInfoTest {

	/**
	 * These IDs are passed straight to AppOID. SERVICE_CALL is the entity both dialogs open on.
	 */
	static final long SERVICE_CALL = 563019801L, SP_TEMPLATES = 281481384558597L, SP_VIEWS = 281481384558598L;

	@Test
	void theSelectedEntityOpensInItsSettings() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			AppDataFormTest.logOnConsole(shell);
			UISPTemplateSettingsViewInfo.ItemTableView entities = new UISPTemplateSettingsViewInfo.ItemTableView(shell);
			entities.setViewInfo(new UISPTemplateSettingsViewInfo());
			entities.load();
			// Both dialogs open on the list's selected entity, so the selection is asserted before
			// either dialog is built.
			entities.moveToID(new AppOID(SERVICE_CALL));
			assertEquals(new AppOID(SERVICE_CALL), entities.getSelectedID());

			// as the list opens it; the help button's image is an SVG, which the tests cannot load
			UISPTemplateSettingsDialog templates = new UISPTemplateSettingsDialog(shell, AppObjectModel.getEntityInfo(entities.getSelectedID())) {
				public boolean isHelpAvailable() {
					return false;
				}
			};
			// The list is handed over so the dialog works on the entity selected in it.
			assertTrue(templates.open(entities, false));
			assertNotNull(templates.getDataField(new AppOID(SP_TEMPLATES)));
			templates.close();

			UISPViewSettingsDialog views = new UISPViewSettingsDialog(shell, AppObjectModel.getEntityInfo(entities.getSelectedID())) {
				public boolean isHelpAvailable() {
					return false;
				}
			};
			assertTrue(views.open(entities, false));
			assertNotNull(views.getDataField(new AppOID(SP_VIEWS)));
			views.close();
		} finally {
			// Disposing the shell in finally means a failed assertion still leaves no shell behind
			// for the next test.
			shell.dispose();
		}
	}
}
