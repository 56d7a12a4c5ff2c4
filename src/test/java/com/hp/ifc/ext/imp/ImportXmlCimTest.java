/*
 * Tests the XML import and the data exchange tasks that start it. The first test writes an item
 * file with settings(), runs a master in the main thread and a servant in a second thread on the
 * same settings, and then checks the items and the shared log. The second test drives the file
 * handler step by step: it parses the header, chops the file into chunks and locks and unlocks
 * chunks. The third test builds a mapping and a task, turns the task's command line into
 * arguments() for the importer, and then switches the same task to export.
 */
package com.hp.ifc.ext.imp;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.ev.rules.AppExecuteCmdLine;
import com.hp.ifc.ext.exp.Extractor;
import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppSettingsGroup;
import com.hp.ifc.rep.AppSettingsGroupRoot;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.cpl.AppDataExchangeTaskDialog;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.AppWorkflowManager;
import com.hp.ifc.wf.IAppEntity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/* An XML import by a master and a servant that share a folder of chunk files; a chunk is locked by one process at a time; a data exchange task imports, another exports */
class ImportXmlCimTest {

	/**
	 * CI is the entity home that counts imported items, and NAME is the attribute that each item's
	 * NAME property is matched against.
	 */
	static final long CI = 796000260L, NAME = 100081L;

	/** The settings of an import of the items into the in-process server; the file holds the items. */
	static AppSettingsGroup settings(Path folder, String file, int items, String extra) throws Exception {
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\"><DECLARATION><DECLGROUP>\n");
		for (int i = 1; i <= items; i++)
			xml.append("<VALUE.OBJECT><INSTANCE CLASSNAME=\"ConfigurationItem\"><PROPERTY NAME=\"NAME\" TYPE=\"string\"><VALUE>" + file + " " + i
					+ "</VALUE></PROPERTY><PROPERTY NAME=\"LOCATION\" TYPE=\"string\"><VALUE>Rack " + i + "</VALUE></PROPERTY></INSTANCE></VALUE.OBJECT>\n");
		// The extra text follows the generated items, so an item passed here comes last in the
		// file.
		xml.append(extra).append("</DECLGROUP></DECLARATION></CIM>\n");
		Files.write(folder.resolve(file + ".xml"), xml.toString().getBytes("UTF-8"));
		AppSettingsGroup group = new AppSettingsGroupRoot(folder + "/none.xml").getSubGroup("import");
		group.setProperty("account", "admin");
		group.setProperty("password", "admin");
		group.setProperty("xmlfile", folder + "/" + file + ".xml");
		group.setProperty("sharedfolder", folder + "/shared");
		// With two items per chunk, the 7 Routers and the extra Gadget make 4 chunks, and the
		// Gadget is item 2 of the fourth one; the 5 Hubs make 3 chunks of 2, 2 and 1.
		group.setProperty("chunksize", Integer.valueOf(2));
		group.setProperty("polltime", Integer.valueOf(100));
		return group;
	}

	@Test
	void aMasterAndAServantLoadAllChunks() throws Exception {
		// The client is started only once per JVM, with its user settings file in a fresh
		// temporary folder.
		if (!AppSystem.isClient())
			AppSystem.runAsClient(new String[] { "-settings=" + Files.createTempDirectory("user") + "/user_settings.xml" });
		Path folder = Files.createTempDirectory("import");
		AppSettingsGroup settings = settings(folder, "Router", 7,
				"<VALUE.OBJECT><INSTANCE CLASSNAME=\"Gadget\"><PROPERTY NAME=\"NAME\"><VALUE>G</VALUE></PROPERTY></INSTANCE></VALUE.OBJECT>\n");
		// The servant's result goes into an array because the lambda cannot assign a local; -1
		// stays there if the servant never returns.
		int[] servant = { -1 };
		Thread thread = new Thread(() -> servant[0] = new ImportXmlCim(System.out).run(settings, false));
		thread.start();
		// The main thread passes true and the other thread passes false, and both use the same
		// shared folder and chunk files.
		assertEquals(0, new ImportXmlCim(System.out).run(settings, true));
		// The join is bounded at 20 seconds, so a servant that hangs makes the next assertion fail
		// instead of blocking the test.
		thread.join(20000);
		assertEquals(0, servant[0]);

		AppApplAccount account = new AppApplAccount();
		account.setApplAccountName("admin");
		account.setApplPassword("admin");
		AppSession session = AppWorkflowManager.begin(true, account, -1);
		for (int i = 1; i <= 7; i++)
			assertEquals(1, session.getEntityHome(CI).count(new AppWhere(NAME, "Router " + i)));
		// Only import.log is left in the shared folder, so every chunk file was consumed and no
		// error folder was created.
		assertArrayEquals(new String[] { "import.log" }, new File(folder + "/shared").list());
		String log = new String(Files.readAllBytes(folder.resolve("shared/import.log")), "UTF-8");
		// The Gadget has no matching item kind, so it only produces a warning naming its chunk and
		// its position, and the import still returns 0.
		assertTrue(log.contains(": Warning: Router_00004.xml, item 2 (Gadget): There is no kind of item named Gadget."), log);
		assertTrue(log.contains("master: Import ended") && log.contains("servant: Import ended"), log);
	}

	@Test
	void aChunkIsLockedOnceAndATimedOutOneGoesToTheErrorFolder() throws Exception {
		Path folder = Files.createTempDirectory("import");
		AppImpTask task = new AppImpTask(settings(folder, "Hub", 5, ""), true, new AppImpState());
		AppImpXmlFileHandler files = task.getXmlFileHandler();
		files.parseHeader();
		assertEquals(3, task.getState().getTotalXmlChunks());
		files.chopWholeXmlFile();
		String shared = task.getSharedFolder();
		String[] chunks = new File(shared).list((dir, name) -> name.endsWith(".xml"));
		Arrays.sort(chunks);
		assertArrayEquals(new String[] { "Hub_00001.xml", "Hub_00002.xml", "Hub_00003.xml" }, chunks);

		// Successive locks hand out chunks in name order and never hand out a chunk that is
		// already locked.
		File first = files.lockChunkFile(shared);
		File second = files.lockChunkFile(shared);
		assertEquals("Hub_00001.xml", first.getName());
		assertEquals("Hub_00002.xml", second.getName());
		assertEquals(first, files.getLockedChunkFile(shared));
		// A chunk moved to the error folder gets the reason as a name prefix,
		// "time_out_Hub_00001.xml" here.
		files.moveChunkFileToErrorDir(first, "time_out");
		files.unlockChunkFile(first);
		assertTrue(new File(folder + "/shared/error/time_out_Hub_00001.xml").exists());
		// Once the first chunk has moved away, the second one is the only locked chunk that is
		// left.
		assertEquals(second, files.getLockedChunkFile(shared));
		files.unlockChunkFile(second);
		// After it is unlocked, the same chunk can be locked again, and it holds 2 items.
		assertEquals(second, files.lockChunkFile(shared));
		assertEquals(2, files.readInstances(second).size());
	}

	/** The arguments a data exchange task starts its program with, its command line split as the task splits it (the log and configuration in the test's folder; no server: the test's own) */
	static String[] arguments(String[] task, Path folder, String log, String ini) {
		// Drops null parts, joins the rest with blanks and splits them again with the task's own
		// parser. Everything after the last '=' of a .log argument is replaced, so
		// "-log=x/import.log" becomes "-log=<folder>/import.log". A whole .ini argument becomes
		// the ini file in the folder, so ini is needed only when such an argument occurs.
		return Arrays.stream(AppExecuteCmdLine.parse(String.join(" ", Arrays.stream(task).filter(a -> a != null).toArray(String[]::new)))).map(a -> a.endsWith(".log") ? a.replaceFirst("[^=]*$", folder.resolve(log).toString())
				: a.endsWith(".ini") ? folder.resolve(ini).toString() : a).toArray(String[]::new);
	}

	@Test
	void aTaskImportsTheItemsOfItsFileAndAnotherExportsThem() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		AppSession session = AppDataFormTest.logOnConsole(shell);
		Path folder = Files.createTempDirectory("exchange");
		settings(folder, "Switch", 2, "");
		// This is a new import mapping, the entity that AppDataExchangeTaskDialogTest calls
		// MAPPING, named Switches with the file switches.
		IAppEntity mapping = session.getEntityHome(381184L).openNew(new AppAttributeSelection());
		mapping.setValue(381187L, "Switches");
		mapping.setValue(381190L, "switches");
		mapping.saveEdit();
		// This is a new data exchange task that imports Switch.xml with the admin account and the
		// new mapping.
		IAppEntity task = session.getEntityHome(281478739984466L).openNew(new AppAttributeSelection());
		task.setValue(281478739984469L, folder + "/Switch.xml");
		task.setValue(281478739984470L, Boolean.TRUE);
		// The first record found for admin supplies the account id; if none is found,
		// getIdList()[0] throws.
		task.setValue(281478739984473L, session.getEntityHome(201L).find(new AppAttributeSelection(2012L), new AppWhere(2012L, "admin")).getIdList()[0]);
		task.setValue(281478739984475L, mapping.getID());
		String[] args = arguments(AppDataExchangeTaskDialog.getSdImportParameters(task, "admin", false), folder, "import.log", null);
		// ImportXmlCim.getSettings turns the task's arguments back into settings, and the importer
		// then runs with true.
		assertEquals(0, new ImportXmlCim(System.out).run(ImportXmlCim.getSettings(args), true));
		assertEquals(1, session.getEntityHome(CI).count(new AppWhere(NAME, "Switch 2")));

		// The same task is switched from import to export. Its ini name ends in .ini, so
		// arguments() swaps in export.ini, which lists NAME and LOCATION as the attributes to
		// write.
		task.setValue(281478739984470L, Boolean.FALSE);
		task.setValue(281478777274369L, Boolean.TRUE);
		task.setValue(281478739984468L, "ConfigurationItems.ini");
		task.setValue(281478739984469L, folder + "/export.xml");
		Files.write(folder.resolve("export.ini"), "[Connection]\naccount=admin\npassword=admin\n[ConfigurationItem]\nattributes=NAME,LOCATION\n".getBytes("UTF-8"));
		assertEquals(0, Extractor.run(arguments(AppDataExchangeTaskDialog.getSdExportParameters(task), folder, "export.log", "export.ini")));
		String xml = new String(Files.readAllBytes(folder.resolve("export.xml")), "UTF-8");
		// Both properties appear, in the ini's order, in the exported instance of the first
		// imported item.
		assertTrue(xml.contains("<INSTANCE CLASSNAME=\"ConfigurationItem\"><PROPERTY NAME=\"NAME\" TYPE=\"string\"><VALUE>Switch 1</VALUE></PROPERTY><PROPERTY NAME=\"LOCATION\" TYPE=\"string\"><VALUE>Rack 1</VALUE></PROPERTY></INSTANCE>"), xml);
		assertTrue(xml.contains("<VALUE>Switch 2</VALUE>"), xml);
		shell.dispose();
	}
}
