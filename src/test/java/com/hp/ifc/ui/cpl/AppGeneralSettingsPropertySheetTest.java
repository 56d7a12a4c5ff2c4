package com.hp.ifc.ui.cpl;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppPropertySheet;
import com.hp.ifc.ui.AppUIManager;
import com.hp.sd.eclipse.components.AppDataViewManagerImpl;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* The general, attachment and regional settings of the admin console's System node: their pages are captioned, a setting checked is saved by Apply, a sheet opens unchanged, and a password shows stars */
public class AppGeneralSettingsPropertySheetTest {

	// show the id of a new item after saving; save attachments in the background
	private static final long SHOW_ID = 155882L, SAVE_IN_BACKGROUND = 281479587496070L;
	// the primary time zone: Coordinated Universal Time, Eastern Time
	private static final long PRIMARY_TIME_ZONE = 2735931395L, UTC = 5801L, EASTERN = 5803L;

	/**
	 * A new shell for each test; close() disposes it after the sheet.
	 */
	private Shell shell;
	/**
	 * Set by each test to the sheet it opens; close() closes only this one.
	 */
	private AppPropertySheet sheet;

	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		AppDataFormTest.logOnConsole(shell);
	}

	@AfterEach
	void close() {
		// Null when a test failed before making its sheet.
		if (sheet != null)
			sheet.close();
		// the settings as the other tests expect them
		AppGeneralSettings.saveBooleanSetting(AppUIManager.getSession(), SHOW_ID, false);
		// The settings the tests change go back to these values whether the test passed or not.
		AppGeneralSettings.saveBooleanSetting(AppUIManager.getSession(), SAVE_IN_BACKGROUND, false);
		AppGeneralSettings.saveLongSetting(AppUIManager.getSession(), PRIMARY_TIME_ZONE, UTC);
		// Disposed last because the sheets were made on this shell.
		shell.dispose();
	}

	/* checks the box with the caption on the open sheet and applies the sheet; no caption is a bare label id */
	private void checkAndApply(String caption) {
		// Without this, open() would run the event loop until the sheet closed, and the test would
		// never get past it.
		sheet.setBlockOnOpen(false);
		sheet.open();
		Control area = sheet.getShell();
		// A button caption such as "[20]" is a label id shown where a caption is missing.
		assertFalse(AppDataFormTest.child(area, Button.class, b -> b.getText().matches("\\[\\d+\\]")) != null, "a caption is missing"); //$NON-NLS-1$ //$NON-NLS-2$
		Button box = AppDataFormTest.child(area, Button.class, b -> caption.equals(b.getText()));
		box.setSelection(true);
		// setSelection sends no event, so the listeners that mark the sheet as changed would not
		// run.
		box.notifyListeners(SWT.Selection, new Event());
		// Apply is found by its button id, not by its caption.
		Button apply = AppDataFormTest.child(area, Button.class, b -> Integer.valueOf(AppPropertySheet.APPLY_ID).equals(b.getData()));
		// closingBoxes gives the texts of the message boxes the action shows, so "" means Apply
		// showed none.
		String boxes = AppDataFormTest.closingBoxes(() -> apply.notifyListeners(SWT.Selection, new Event()));
		assertEquals("", boxes); //$NON-NLS-1$
	}

	@Test
	void aCheckedSettingIsSavedByApply() {
		sheet = new AppGeneralSettingsPropertySheet(shell);
		checkAndApply("Show the ID of a new item after saving"); //$NON-NLS-1$
		// The settings are read again, so the check sees what Apply stored.
		AppGeneralSettings.initialize(true);
		assertTrue(AppGeneralSettings.getValueAsBoolean(SHOW_ID));

		// The first sheet is closed here because close() closes only the one held in the field.
		sheet.close();
		sheet = new AppAttachmentPropertySheet(shell);
		checkAndApply("Save attachments in the background"); //$NON-NLS-1$
		AppGeneralSettings.initialize(true);
		assertTrue(AppGeneralSettings.getValueAsBoolean(SAVE_IN_BACKGROUND));
	}

	/* the conversion combos offer their own captions, not a bare label id or a page's title, and the sheet opened has nothing to apply, also once its first combo, focused, loses the focus */
	@Test
	void theRegionalSettingsOpenUnchanged() {
		sheet = new AppRegionalSettingsPropertySheet(shell);
		// Events are dispatched until none are left, so the sheet is laid out and its first combo
		// holds the focus.
		sheet.setBlockOnOpen(false);
		sheet.open();
		while (Display.getDefault().readAndDispatch())
			;
		// Moving the focus to the tab pane takes it from the first combo. The second loop lets the
		// focus-out listeners run before Apply is checked.
		sheet.getTabPane().setFocus();
		while (Display.getDefault().readAndDispatch())
			;
		Control area = sheet.getShell();
		// The page titles, to catch a combo that offers a page's title as an item.
		List<String> pages = Arrays.stream(sheet.getTabPane().getItems()).map(TabItem::getText).toList();
		assertNull(AppDataFormTest.child(area, Combo.class, c -> Arrays.stream(c.getItems()).anyMatch(i -> i.matches("\\[\\d+\\]") || pages.contains(i)))); //$NON-NLS-1$
		// A disabled Apply means neither opening the sheet nor the focus change left anything to
		// save.
		assertFalse(AppDataFormTest.child(area, Button.class, b -> Integer.valueOf(AppPropertySheet.APPLY_ID).equals(b.getData())).isEnabled());
	}

	/* with no primary time zone stored, the one chosen in its combo is saved by Apply */
	@Test
	void aPrimaryTimeZoneChosenWhereNoneIsStoredIsSavedByApply() {
		AppUIManager.setDataViewManager(new AppDataViewManagerImpl(AppUIManager.getSession()));
		// close() stores UTC again afterwards.
		AppGeneralSettings.saveStringSetting(AppUIManager.getSession(), PRIMARY_TIME_ZONE, ""); //$NON-NLS-1$
		AppGeneralSettings.initialize(true);
		sheet = new AppRegionalSettingsPropertySheet(shell);
		sheet.setBlockOnOpen(false);
		sheet.open();
		Control area = sheet.getShell();
		// Only an enabled combo counts. This skips any disabled combo that also lists the zone.
		Combo zones = AppDataFormTest.child(area, Combo.class, c -> c.isEnabled() && Arrays.stream(c.getItems()).anyMatch(i -> i.contains("Eastern Time"))); //$NON-NLS-1$
		// The index of the first item containing "Eastern Time". If there is none, indexOf gives
		// -1 and SWT ignores select(-1).
		zones.select(Arrays.stream(zones.getItems()).map(i -> i.contains("Eastern Time")).toList().indexOf(true)); //$NON-NLS-1$
		zones.notifyListeners(SWT.Selection, new Event());
		Button apply = AppDataFormTest.child(area, Button.class, b -> Integer.valueOf(AppPropertySheet.APPLY_ID).equals(b.getData()));
		assertEquals("", AppDataFormTest.closingBoxes(() -> apply.notifyListeners(SWT.Selection, new Event()))); //$NON-NLS-1$
		AppGeneralSettings.initialize(true);
		// The zone is stored as its id, EASTERN, not as its caption.
		assertEquals(EASTERN, AppGeneralSettings.getValueAsLong(PRIMARY_TIME_ZONE));
	}

	/* the password of the attachments' FTP server is shown as stars */
	@Test
	void theAttachmentPasswordIsHidden() {
		sheet = new AppAttachmentPropertySheet(shell);
		sheet.setBlockOnOpen(false);
		sheet.open();
		// getText returns the real text even when it is echoed, so the field is found by its
		// content.
		assertEquals('*', AppDataFormTest.child(sheet.getShell(), Text.class, t -> "sdpw".equals(t.getText())).getEchoChar()); //$NON-NLS-1$
	}
}
