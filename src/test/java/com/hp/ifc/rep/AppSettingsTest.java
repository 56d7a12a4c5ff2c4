/*
 * Initializes server and user settings from command-line style arguments pointing into temp
 * directories. The tests save values of several kinds, read the file again and compare. They also
 * create a database account and read it back through AppConnectionInfo. Since AppSettings holds
 * static groups, each test starts by initializing with its own file.
 */
package com.hp.ifc.rep;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/* Settings files of the server and the client, and the database account the server reads from them */
class AppSettingsTest {

	@Test
	void settingsGroupsAreSavedAndReadBack(@TempDir Path dir) {
		String file = dir.resolve("conf").resolve("server_settings.xml").toString();
		// The unrelated "-x" argument is skipped. The settings path in quotes is taken without
		// them, as the check of toString shows.
		AppSettings.initializeServer(new String[] {"-x", "/settings=\"" + file + "\""});
		AppSettingsGroup itp = AppSettings.SERVER_SETTINGS.createSubGroup("itp");
		itp.setProperty("port", Integer.valueOf(31000));
		itp.setComments("port", "listening port");
		AppSettings.SERVER_SETTINGS.setProperty("key", new byte[] {1, 2, -1});
		AppSettings.SERVER_SETTINGS.addProperty("hosts", "a");
		AppSettings.SERVER_SETTINGS.addProperty("hosts", "b");
		// A property with a null value is still kept: it is present but has no value.
		AppSettings.SERVER_SETTINGS.addProperty("empty", null);
		// A backslash in the group name makes nested groups, so "deep" lives in group b inside
		// group a.
		AppSettings.SERVER_SETTINGS.createSubGroup("a\\b").setProperty("deep", Boolean.TRUE);
		// Saving through a subgroup writes the whole file, since properties from the root and
		// other groups are read back later.
		assertTrue(itp.save());
		assertEquals(file, AppSettings.SERVER_SETTINGS.toString());

		AppSettings.initializeServer(new String[] {"-settings=" + file});
		AppSettingsGroup read = AppSettings.getServerSettings();
		// The group and property names are matched regardless of case, so "ITP" and "Port" find
		// what was saved as "itp" and "port".
		assertEquals(31000, read.getSubGroup("ITP").getPropertyAsInt("port", 30999));
		assertEquals("listening port", read.getSubGroup("itp").getComments("Port"));
		assertArrayEquals(new byte[] {1, 2, -1}, read.getPropertyAsByteArray("key"));
		assertArrayEquals(new String[] {"a", "b"}, read.getProperties("hosts"));
		assertTrue(read.containsProperty("empty"));
		assertNull(read.getProperty("empty"));
		assertTrue(read.getSubGroup("a").getSubGroup("b").getPropertyAsBoolean("deep").booleanValue());
	}

	@Test
	void userSettingsFileNamesTheUserFolder(@TempDir Path dir) {
		String file = dir.resolve("data").resolve("user_settings.xml").toString();
		// The option name is matched regardless of case, and the user folder is the file's
		// directory with a trailing separator.
		AppSettings.initializeUser(new String[] {"/SETTINGS=" + file});
		assertEquals(dir.resolve("data") + File.separator, AppSettings.getUserFolder());
		assertEquals(file, AppSettings.USER_SETTINGS.toString());
	}

	@Test
	void connectionInfoReadsTheDefaultAccount(@TempDir Path dir) {
		AppSettings.initializeServer(new String[] {"/settings=" + dir.resolve("server_settings.xml")});
		String id = AppConnectionInfo.createDBAccount("unknown", true, " Main ", 0, "oracle.jdbc.OracleDriver",
				"sd", "s3cret", "dbhost", "1522", "SD", 2, 8, "rep", "r3p", "rephost", "", "", 1, 4);

		// Read from the saved file again so the checks see stored values, not the objects in
		// memory.
		AppSettings.initializeServer(new String[] {"/settings=" + dir.resolve("server_settings.xml")});
		AppConnectionInfo.reinitialize();
		assertEquals(id, AppConnectionInfo.getCurrentDefault());
		AppConnectionInfo ds = AppConnectionInfo.get(11);
		assertEquals("Main", ds.getAccountName());
		assertEquals("oracle.jdbc.OracleDriver", ds.getProvider());
		assertEquals("sd", ds.getUsername());
		assertEquals("s3cret", ds.getPassword());
		assertEquals("dbhost:1522:SD", ds.getHost() + ":" + ds.getPort() + ":" + ds.getInstance());
		assertEquals(8, ds.getMaxConnections());
		AppConnectionInfo repo = AppConnectionInfo.get(1);
		assertEquals("r3p", repo.getPassword());
		// The empty repository port reads back as 1521 and the empty instance stays empty.
		assertEquals("rephost:1521:", repo.getHost() + ":" + repo.getPort() + ":" + repo.getInstance());
		assertEquals(1, repo.getMinConnections());
	}
}
