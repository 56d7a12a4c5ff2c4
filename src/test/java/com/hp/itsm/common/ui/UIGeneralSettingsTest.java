package com.hp.itsm.common.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.fld.AppBooleanField;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* The Service Desk page of the general settings: it shows whether the search codes of the CIs are unique and saves a change */
class UIGeneralSettingsTest {

	// the general setting: unique search codes of configuration items (yes in the data)
	static final long UNIQUE_SEARCH_CODES = 281480808759306L;

	private Shell shell;

	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		AppDataFormTest.logOnConsole(shell);
		// Loads the settings the page reads; after each apply they are loaded again, so the
		// asserts read the saved value rather than the page's.
		AppGeneralSettings.initialize(true);
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	@Test
	void thePageShowsAndSavesTheSetting() {
		UIGeneralSettings page = new UIGeneralSettings();
		page.createPage(shell);
		// The first boolean field on the page is taken as the setting.
		AppBooleanField unique = AppDataFormTest.child(shell, AppBooleanField.class, f -> true);
		assertTrue(unique.getValueAsBoolean());

		unique.setValue(Boolean.FALSE);
		assertTrue(page.apply());
		AppGeneralSettings.initialize(true);
		assertFalse(AppGeneralSettings.getValueAsBoolean(UNIQUE_SEARCH_CODES));

		// Setting it back to yes restores the value in the data for the other tests.
		unique.setValue(Boolean.TRUE);
		assertTrue(page.apply());
		AppGeneralSettings.initialize(true);
		assertTrue(AppGeneralSettings.getValueAsBoolean(UNIQUE_SEARCH_CODES));
	}
}
