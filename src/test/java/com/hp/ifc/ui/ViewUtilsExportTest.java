/*
 * Checks the export and the print of a table view of configuration items. Set-up saves two items
 * in a room named anew on each run, and the view's where clause on the location loads just those
 * two rows. One test exports them to a temporary comma separated file and reads it back. The other
 * writes the view as XML, transforms it with the table report style from the source tree, and
 * looks for the heading, the header row and the item rows in the HTML.
 */
package com.hp.ifc.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.print.AppPrintInfo;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* File > Export and File > Print of a table view: its rows as a comma separated file, and as the rows of the page its report style makes */
class ViewUtilsExportTest {

	static final long CI = AppDataFormTest.CI, NAME = AppDataFormTest.NAME, LOCATION = AppDataFormTest.LOCATION;

	private Shell shell;
	private AppTableView view;
	/**
	 * The nanosecond suffix keeps items saved by earlier runs in the same database out of the
	 * view's rows.
	 */
	private String room = "Room " + System.nanoTime(); //$NON-NLS-1$

	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		AppSession session = AppDataFormTest.logOnConsole(shell);
		// One name holds the text qualifier and the other the field delimiter of the export, so
		// the test sees how each is written.
		for (String name : new String[] { "Plotter \"A3\"", "Scanner, flatbed" }) { //$NON-NLS-1$ //$NON-NLS-2$
			AppAttributeSelection selection = new AppAttributeSelection(NAME);
			selection.putValue(LOCATION);
			IAppEntity item = session.getEntityHome(CI).openNew(selection);
			item.setValue(NAME, name);
			item.setValue(LOCATION, room);
			item.saveEdit();
		}
		AppTableViewInfo info = new AppTableViewInfo(new AppOID(CI), new AppOID(100091202L), session.getRoleInfo());
		info.setName("Devices"); //$NON-NLS-1$
		info.setFields(new AppFieldInfo[] { new AppFieldInfo(new AppOID(NAME)), new AppFieldInfo(new AppOID(LOCATION)) });
		view = new AppTableView(shell);
		view.setViewInfo(info);
		view.setWhere(new AppWhere(LOCATION, room));
		// Loaded before each test, so both tests work from the same two rows.
		view.load();
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	@Test
	void exportWritesAHeaderAndARowPerItem() throws Exception {
		File file = File.createTempFile("export", ".csv"); //$NON-NLS-1$ //$NON-NLS-2$
		// The temporary file is removed when the JVM exits.
		file.deleteOnExit();
		AppExportFileTypeInfo info = new AppExportFileTypeInfo();
		info.extension = "csv"; //$NON-NLS-1$
		info.fieldDelim = ","; //$NON-NLS-1$
		info.rowDelim = "\n"; //$NON-NLS-1$
		info.textQualifier = "\""; //$NON-NLS-1$
		info.includeHeaders = true;
		AppProgressBox box = new AppProgressBox(shell, "Export"); //$NON-NLS-1$
		// The view writes the file while the progress box runs; the box is also passed to the
		// export.
		box.run(false, false, monitor -> view.export(file, info, box));
		// The qualifier inside a value is doubled, so Plotter "A3" is written as "Plotter ""A3""".
		// The comma in Scanner, flatbed becomes a space, giving two spaces before flatbed.
		assertEquals(List.of("\"Name\",\"Location\"", "\"Plotter \"\"A3\"\"\",\"" + room + "\"", "\"Scanner  flatbed\",\"" + room + "\""), // a delimiter in a value becomes a space //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				Files.readAllLines(file.toPath()));
	}

	@Test
	void theTableReportStyleMakesARowPerItem() throws Exception {
		AppPrintInfo info = view.createPrintInfo();
		// Only the file name is compared, since the print info can hold the style sheet under any
		// directory.
		assertEquals("table.xsl", new File(info.getStyleSheet()).getName()); //$NON-NLS-1$
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		view.toXML(xml, info);
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		// The path is relative, so the test must run with the project directory as its working
		// directory.
		TransformerFactory.newInstance().newTransformer(new StreamSource(new File("src/main/rcp/repo/xsl/table/table.xsl"))) //$NON-NLS-1$
				.transform(new StreamSource(new ByteArrayInputStream(xml.toByteArray())), new StreamResult(page));
		String html = page.toString("UTF-8"); //$NON-NLS-1$
		assertTrue(html.contains("<h2>Devices</h2>"), html); //$NON-NLS-1$
		assertTrue(html.contains("<tr><th align=\"left\">Name</th><th align=\"left\">Location</th></tr>"), html); //$NON-NLS-1$
		// In the page the quote and the comma stay as typed, unlike in the export, and both rows
		// appear one after the other in a single run of markup.
		assertTrue(html.contains("<tr><td>Plotter \"A3\"</td><td>" + room + "</td></tr><tr><td>Scanner, flatbed</td><td>" + room + "</td></tr>"), html); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
