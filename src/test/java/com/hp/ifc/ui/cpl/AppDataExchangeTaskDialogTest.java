/*
 * Tests the admin console's dialog for data exchange tasks through its window and its buttons. One
 * test saves a task only once export is ticked. Another test shows that ticking import enables the
 * account, and that starting without one is refused. A third test starts a task against a fake
 * java and reads back the arguments the fake received.
 */
package com.hp.ifc.ui.cpl;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.IAppEntitySetControl;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.DataWindowTestBase;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.IAppEntity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/* A new data exchange task of the admin console: one that neither exports nor imports is refused, an export task is saved; ticking import opens its account, which it needs; the importer gets the password as it was typed */
public class AppDataExchangeTaskDialogTest extends DataWindowTestBase {

	// the data exchange task: its XML file, export and import
	private static final long TASK = 281478739984466L, XML_FILE = 281478739984469L, EXPORT = 281478777274369L, IMPORT = 281478739984470L;

	// the import's account and mapping, a mapping's file
	private static final long ACCOUNT = 281478739984473L, MAPPING = 281478739984475L, MAPPING_FILE = 381190L;

	@Test
	void aTaskIsSavedOnlyWhenItExportsOrImports(@TempDir Path dir) {
		// The XML path is unique to this test, so counting tasks by that path finds only this
		// task.
		String xml = dir.resolve("calls.xml").toString(); //$NON-NLS-1$
		window = AppUIManager.createDataWindow(shell, AppObjectModel.getEntityInfo(new AppOID(TASK)));
		assertTrue(window.openNew((IAppEntitySetControl) null));
		AppDataExchangeTaskDialog task = (AppDataExchangeTaskDialog) window;
		task.oXmlField.setValue(xml);
		// The OK button is found by its dialog id and not by its label.
		Button ok = AppDataFormTest.child(task.getShell(), Button.class, b -> b.getData() != null && b.getData().equals(IDialogConstants.OK_ID));

		// With neither export nor import ticked, OK shows only this message and saves nothing.
		String boxes = AppDataFormTest.closingBoxes(() -> ok.notifyListeners(SWT.Selection, new Event()));
		assertEquals("Choose export, import or both.", boxes.trim()); //$NON-NLS-1$
		assertEquals(0, AppUIManager.getEntityHome(TASK).count(new AppWhere(XML_FILE, xml)));

		// Ticking oIniBox makes this an export task: after OK it is saved with export set and
		// import not set.
		task.oIniBox.setChecked(true);
		boxes = AppDataFormTest.closingBoxes(() -> ok.notifyListeners(SWT.Selection, new Event()));
		window = null;
		assertEquals(1, AppUIManager.getEntityHome(TASK).count(new AppWhere(XML_FILE, xml)));
		assertEquals(1, AppUIManager.getEntityHome(TASK).count(new AppWhere(EXPORT, Boolean.TRUE)));
		assertEquals(0, AppUIManager.getEntityHome(TASK).count(new AppWhere(IMPORT, Boolean.TRUE)));
	}

	@Test
	void anImportTaskTickedOpensItsAccountWhichItNeeds() {
		window = AppUIManager.createDataWindow(shell, AppObjectModel.getEntityInfo(new AppOID(TASK)));
		assertTrue(window.openNew((IAppEntitySetControl) null));
		AppDataExchangeTaskDialog task = (AppDataExchangeTaskDialog) window;
		// beside the data exchange folder's DTD, which an import needs
		task.oXmlField.setValue(new File("src/main/rcp/data_exchange/xml/items.xml").getAbsolutePath()); //$NON-NLS-1$
		// The import box is found by its label text, label 4490985479L.
		Button importData = AppDataFormTest.child(task.getShell(), Button.class, b -> b.getText().equals(AppUIManager.getLabelText(4490985479L)));
		// The account field stays disabled until import is ticked.
		assertFalse(task.oAccountField.isEnabled());
		importData.setSelection(true);
		importData.notifyListeners(SWT.Selection, new Event());
		assertTrue(task.oAccountField.isEnabled());

		// The start button carries the id CLIENT_ID + 1.
		Button start = AppDataFormTest.child(task.getShell(), Button.class, b -> b.getData() != null && b.getData().equals(IDialogConstants.CLIENT_ID + 1));
		String boxes = AppDataFormTest.closingBoxes(() -> start.notifyListeners(SWT.Selection, new Event()));
		// With no account chosen, starting shows a message that contains label 201L.
		assertTrue(boxes.contains(AppUIManager.getLabelText(201L)), boxes);
	}

	@Test
	void theImporterGetsAPasswordWithBlanksAndQuotesAsOneArgument(@TempDir Path dir) throws Exception {
		// The task needs a saved mapping with a file before it can import.
		IAppEntity mapping = AppUIManager.getEntityHome(381184L).openNew(new AppAttributeSelection(MAPPING_FILE));
		mapping.setValue(381187L, "Items"); //$NON-NLS-1$
		mapping.setValue(MAPPING_FILE, "items.map"); //$NON-NLS-1$
		mapping.saveEdit();
		IAppEntity task = AppUIManager.getEntityHome(TASK).openNew(new AppAttributeSelection(XML_FILE));
		task.setValue(IMPORT, Boolean.TRUE);
		task.setValue(ACCOUNT, new AppOID(5101L));
		task.setValue(MAPPING, mapping.getID());
		task.setValue(XML_FILE, "items.xml"); //$NON-NLS-1$
		// the java the task starts writes its arguments, one a line
		Path java = Files.createDirectories(dir.resolve("bin")).resolve("java"); //$NON-NLS-1$ //$NON-NLS-2$
		// The fake java prints each argument on its own line into args, so an argument that
		// contains blanks still takes exactly one line.
		Files.writeString(java, "#!/bin/sh\nprintf '%s\\n' \"$@\" > \"" + dir.resolve("args") + "\"\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		java.toFile().setExecutable(true);
		String home = System.getProperty("java.home"); //$NON-NLS-1$
		// The task's program is looked up under java.home, so the fake in dir/bin is started
		// instead of the real java; the property is restored in finally.
		System.setProperty("java.home", dir.toString()); //$NON-NLS-1$
		try {
			AppDataExchangeTaskDialog.enqueueTask(task, dir.toString(), "my \"pass word\"", false); //$NON-NLS-1$
			// The task is queued and starts later, so the test waits up to 10 seconds for the args
			// file.
			for (int i = 0; i < 100 && !Files.exists(dir.resolve("args")); i++) //$NON-NLS-1$
				Thread.sleep(100);
		} finally {
			System.setProperty("java.home", home); //$NON-NLS-1$
		}
		List<String> arguments = Files.readAllLines(dir.resolve("args")); //$NON-NLS-1$
		// The password comes right after the account name admin, and its blanks and quotes are
		// unchanged.
		assertEquals("my \"pass word\"", arguments.get(arguments.indexOf("admin") + 1), arguments.toString()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
