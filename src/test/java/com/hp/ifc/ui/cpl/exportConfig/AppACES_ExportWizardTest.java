package com.hp.ifc.ui.cpl.exportConfig;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppWizardDialog;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/* File > ACES > Export: the configuration items of the view group Configuration go to the XML file, the run to the log file */
public class AppACES_ExportWizardTest {

	@TempDir
	File folder;

	private Shell shell;
	private AppWizardDialog dialog;

	@AfterEach
	void close() {
		if (dialog != null)
			dialog.close();
		shell.dispose();
	}

	private Button button(String text) {
		// the mnemonic "&" is dropped and the start matched, so "Next" finds a label such as
		// "&Next >"
		return AppDataFormTest.child(dialog.getShell(), Button.class, b -> b.getText().replace("&", "").startsWith(text)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static void press(Button button) {
		// runs the button's listeners as a click would, without going through the platform's event
		// queue
		button.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void theItemsOfTheChosenViewGroupAreExported() throws Exception {
		shell = new Shell(Display.getDefault());
		AppDataFormTest.logOnConsole(shell);
		dialog = new AppWizardDialog(shell, new AppACES_ExportWizard()) {
			// the stop button's image is an SVG, which the tests (outside the workbench) cannot load
			protected ProgressMonitorPart createProgressMonitorPart(Composite composite, GridLayout layout) {
				return new ProgressMonitorPart(composite, layout, false);
			}
		};
		dialog.setBlockOnOpen(false);
		dialog.open();

		// no view group chosen yet: Next is disabled
		assertFalse(button("Next").isEnabled()); //$NON-NLS-1$
		// the list of view groups is the only list with items
		List groups = AppDataFormTest.child(dialog.getShell(), List.class, l -> l.getItemCount() > 0);
		assertArrayEquals(new String[] { "Organisation", "Configuration" }, groups.getItems()); //$NON-NLS-1$ //$NON-NLS-2$
		groups.setSelection(1);
		// setSelection alone sends no event; the double click is what makes the wizard take the
		// chosen group
		groups.notifyListeners(SWT.MouseDoubleClick, new Event());
		File xml = new File(folder, "ci.xml"), log = new File(folder, "ci.log"); //$NON-NLS-1$ //$NON-NLS-2$
		// the two text fields are found by the file names they propose
		AppDataFormTest.child(dialog.getShell(), Text.class, t -> t.getText().endsWith(".xml")).setText(xml.getPath()); //$NON-NLS-1$
		AppDataFormTest.child(dialog.getShell(), Text.class, t -> t.getText().endsWith(".log")).setText(log.getPath()); //$NON-NLS-1$
		assertTrue(button("Next").isEnabled()); //$NON-NLS-1$
		press(button("Next")); //$NON-NLS-1$

		press(button("Start")); //$NON-NLS-1$
		Display display = shell.getDisplay();
		// wait at most 20 seconds for Next to be enabled, which marks the end of the run;
		// readAndDispatch keeps the wizard's updates going, and the test sleeps 20 ms only when
		// there is no event to dispatch
		long end = System.currentTimeMillis() + 20000;
		while (!button("Next").isEnabled() && System.currentTimeMillis() < end) //$NON-NLS-1$
			if (!display.readAndDispatch())
				Thread.sleep(20);
		// the run is over: Finish on the last page, which tells its outcome
		assertFalse(button("Finish").isEnabled()); //$NON-NLS-1$
		press(button("Next")); //$NON-NLS-1$
		assertTrue(button("Finish").isEnabled()); //$NON-NLS-1$

		String exported = new String(Files.readAllBytes(xml.toPath()), "UTF-8"); //$NON-NLS-1$
		assertTrue(exported.contains("<INSTANCE CLASSNAME=\"ConfigurationItem\">"), exported); //$NON-NLS-1$
		assertTrue(exported.contains("<VALUE>Printer P-12</VALUE>"), exported); //$NON-NLS-1$
		assertTrue(exported.contains("<VALUE>Rack R-1</VALUE>"), exported); //$NON-NLS-1$
		// the people of the view group Organisation must not be exported
		assertFalse(exported.contains("CLASSNAME=\"Person\""), exported); //$NON-NLS-1$
		// the closing tags show the file was written to its end
		assertTrue(exported.trim().endsWith("</DECLGROUP></DECLARATION></CIM>"), exported); //$NON-NLS-1$
		assertTrue(new File(folder, "ci.log").exists()); //$NON-NLS-1$
	}
}
