package com.hp.ifc.ui.cpl;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.wf.AppSession;
import com.hp.sd.eclipse.components.AppDataViewManagerImpl;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/* The custom code classes page of the admin console lists the custom code classes with their kind; the dialog of one shows its fields and saves a changed one, and opens at its own size */
class AppCustomCodeViewInfoTest {

	static final long CAPTION = 236781569L, INHERITS_FROM = 1023L, ICON = 281478647382017L, IMPACT_AREA = 6805L;

	@Test
	void listTheClassesAndSaveAChangedField() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		AppCustomCodeDialog dialog = null;
		try {
			AppSession session = AppDataFormTest.logOnConsole(shell);
			AppUIManager.setDataViewManager(new AppDataViewManagerImpl(session));
			// The view is built on the console shell; load reads the classes from the repository.
			AppCustomCodeViewInfo.AppCustomCodeView classes = new AppCustomCodeViewInfo.AppCustomCodeView(shell);
			classes.setViewInfo(new AppCustomCodeViewInfo());
			classes.load();
			// Two classes in this order, one row each, so the columns line up row by row.
			assertEquals(List.of("Impact area", "Site"), AppDataViewViewInfoTest.column(classes, "Caption.Text")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals(List.of("Ordered code", "Hierarchical code"), AppDataViewViewInfoTest.column(classes, "Code type")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals(List.of("", ""), AppDataViewViewInfoTest.column(classes, "Icon")); // no icon yet //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			// the dialog of a class: its caption, its kind and its icon; a changed icon is saved and shown again
			dialog = new AppCustomCodeDialog(shell);
			assertTrue(dialog.open(classes, false, new AppOID(IMPACT_AREA), true));
			// The caption and the class it inherits from hold references, not texts.
			assertEquals(new AppOID(6803L), dialog.getDataField(new AppOID(CAPTION)).getValue());
			assertEquals(new AppOID(633318811041872L), dialog.getDataField(new AppOID(INHERITS_FROM)).getValue());
			IAppDataField icon = dialog.getDataField(new AppOID(ICON));
			assertEquals("", ((Text) icon.getDelegate()).getText()); //$NON-NLS-1$
			((Text) icon.getDelegate()).setText("Code"); //$NON-NLS-1$
			assertTrue(icon.validate()); // leaving the field
			assertTrue(((AppDataForm) dialog).doSave());
			dialog.close();
			// A new dialog reads the value back from the repository and not from the old widgets.
			dialog = new AppCustomCodeDialog(shell);
			assertTrue(dialog.open(classes, false, new AppOID(IMPACT_AREA), true));
			assertEquals("Code", ((Text) dialog.getDataField(new AppOID(ICON)).getDelegate()).getText()); //$NON-NLS-1$
		} finally {
			// Closes the dialog in use when an assert fails before its own close.
			if (dialog != null)
				dialog.close();
			shell.dispose();
		}
	}

	/* the custom code dialog opens at its own size, not at the one the icons dialog (of the same entity) was left at */
	@Test
	void openAtItsOwnSize() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			AppDataFormTest.logOnConsole(shell);
			AppIconsViewInfo.IconsForm icons = new AppIconsViewInfo.IconsForm(shell);
			assertTrue(icons.open(new AppOID(IMPACT_AREA), false));
			// A non-blocking open returns at once, so the size can be set and read; a blocking one
			// would wait for the user.
			icons.setBlockOnOpen(false);
			icons.open();
			// The size is read back, since the platform may adjust the one set.
			icons.getShell().setSize(295, 114);
			int left = icons.getShell().getSize().x;
			icons.close();
			AppCustomCodeDialog dialog = new AppCustomCodeDialog(shell);
			assertTrue(dialog.open(new AppOID(IMPACT_AREA), false));
			dialog.setBlockOnOpen(false);
			dialog.open();
			int width = dialog.getShell().getSize().x;
			dialog.close();
			// Differing widths show that the size left by the icons dialog is not used for this
			// one.
			assertNotEquals(left, width);
		} finally {
			shell.dispose();
		}
	}
}
