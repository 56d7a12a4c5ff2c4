package com.hp.ifc.wf;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.idk.rep.AuditPolicies;
import com.hp.idk.rep.AuditPolicy;
import com.hp.ifc.net.AppURL;
import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.sys.AppORB;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

/* A session logs on to the server stand-in (in process, or as its own process over ITP) and works with service calls; a custom field saved over ITP is in the console's model at once, an audit policy is read back as saved */
class AppWorkflowManagerTest {

	static final long CALL = 563019801L, ID = 749535233L, DESCRIPTION = 556335107L, FOLDER = 100053L, HELP_DESK = 5302L;

	static AppSession logOn(String name, String password, String server) throws Exception {
		// Client mode is set once per JVM; its user settings file goes to a fresh temporary
		// folder.
		if (!AppSystem.isClient())
			AppSystem.runAsClient(new String[] { "-settings=" + Files.createTempDirectory("user") + "/user_settings.xml" });
		AppApplAccount account = new AppApplAccount();
		account.setApplAccountName(name);
		account.setApplPassword(password);
		account.setApplServer(server);
		// A null server logs on in this process; a "host:port" server logs on over ITP.
		return AppWorkflowManager.begin(true, account, -1);
	}

	@Test
	void logOnWithTheRightPasswordOnly() throws Exception {
		AppSession session = logOn("admin", "admin", null);
		assertEquals(new AppOID(5101L), session.getAccountID());
		assertTrue(session.getRoleInfo().isSystemAdministrator());

		// The right account with the wrong password is refused with id 100101.
		AppException refused = assertThrows(AppException.class, () -> logOn("operator", "admin", null));
		assertEquals(100101L, refused.getId());
		assertEquals("The account name or password is not valid.", refused.getMessage());
	}

	@Test
	void anotherAccountsCachedRoleIsNotGivenWhenTheServerCannotBeReached() throws Exception {
		logOn("admin", "admin", null); // the role cache holds the role of admin's account
		// The port is taken and released again, so nothing listens on it and any connection to it
		// fails.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		AppORB.setDefaultServerURL(new AppURL("127.0.0.1", port));
		try {
			// The operator's role is not in the cache, so it has to come from the server; an error
			// is expected here, never the admin's cached role.
			assertThrows(RuntimeException.class, () -> AppWorkflowManager.CachedRole.getRoleInfo(new AppOID(5102L))); // operator's account
		}
		finally {
			// The default server is static and is reset for the tests that follow.
			AppORB.setDefaultServerURL(null);
		}
	}

	@Test
	void saveFindUpdateCountAndDeleteInProcess() throws Exception {
		workWithServiceCalls(logOn("operator", "operator", null), "in process");
	}

	@Test
	void saveFindUpdateCountAndDeleteOverItp() throws Exception {
		overItp("operator", session -> workWithServiceCalls(session, "over ITP"));
	}

	/** A custom field saved by a 3-tier console is an attribute of its entity in the console's model at once. */
	@Test
	void aCustomFieldSavedOverItpIsInTheModelAtOnce() throws Exception {
		overItp("admin", session -> {
			AppAttributeSelection label = new AppAttributeSelection(281478465847387L); // the field key
			AppAttributeSelection selection = new AppAttributeSelection(1043L); // the entity
			selection.putValue(1080295425L); // custom
			selection.putValue(281478372131283L); // the validation type
			selection.putValue(236781571L, label);
			IAppEntity field = session.getEntityHome(104L).openNew(selection);
			field.setValue(1043L, new AppOID(CALL));
			field.setValue(1080295425L, Boolean.TRUE);
			field.setValue(281478372131283L, new AppOID(100005L)); // text
			IAppEntity key = session.getEntityHome(205L).openNew(label);
			key.setValue(281478465847387L, "Budget");
			field.setValue(236781571L, key);
			field.saveEdit();
			AppAttributeInfo budget = AppObjectModel.getAttributeInfo(field.getID());
			assertEquals("Budget", budget.getName());
			assertSame(AppObjectModel.getEntityInfo(CALL), budget.getEntityInfo());
		});
	}

	/** An audit policy saved by a 3-tier console is read back by it as saved, not from its cached copy. */
	@Test
	void anAuditPolicySavedOverItpIsReadBackAsSaved() throws Exception {
		overItp("admin", session -> {
			// The folder key is the AppUtilities.hash, seeded with 0, of the folder's AppOID hash
			// code.
			int folder = AppUtilities.hash(0, new AppOID(FOLDER).hashCode());
			// The cache is filled first, so a read that did not pick up the update would return
			// the old copy.
			AuditPolicies.getCopyOfAllAuditPolicies(true); // as the dialog opens
			AuditPolicies.updateAuditPolicies(session, new AuditPolicy[] { new AuditPolicy(new AppOID(CALL), true, new int[] { folder }) });
			assertTrue(Arrays.stream(AuditPolicies.getCopyOfAllAuditPolicies(true)).anyMatch(p -> p.getEntityID().equals(CALL) && p.audit(folder)));
		});
	}

	/**
	 * Runs a server in its own JVM on a free port and hands a session logged on to it over ITP to
	 * the work.
	 */
	private static void overItp(String account, Consumer<AppSession> work) throws Exception {
		File folder = Files.createTempDirectory("server").toFile();
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		FileWriter settings = new FileWriter(new File(folder, "server_settings.xml"));
		settings.write("<settings><group name=\"itp\"><property name=\"port\"><value>" + port + "</value></property></group></settings>");
		settings.close();
		File out = new File(folder, "out.txt");
		// Same java and class path as this JVM; the server's output goes to out.txt, where its
		// ready line is looked for.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"com.hp.ifc.bus.AppServerSession", "-settings=" + folder + "/server_settings.xml").directory(folder)
				.redirectErrorStream(true).redirectOutput(out).start();
		// AppSystem.server is static, so it is restored for the in-process tests.
		boolean wasServer = AppSystem.server;
		try {
			String ready = "Service Desk server stand-in listening on port " + port;
			// Waits up to 30 seconds (300 checks, 100 ms apart) for the ready line.
			for (int i = 0; i < 300 && !new String(Files.readAllBytes(out.toPath())).contains(ready); i++)
				Thread.sleep(100);
			assertTrue(new String(Files.readAllBytes(out.toPath())).contains(ready));
			// This must be set before the log-on for the session to become a 3-tier client.
			AppSystem.server = false; // this process is the client only
			AppSession session = logOn(account, account, "127.0.0.1:" + port);
			assertTrue(AppSystem.is3TierClient());
			assertNotNull(session.getServerURL());
			work.accept(session);
		}
		finally {
			// The process is stopped and the static state restored even when the work fails.
			server.destroy();
			AppSystem.server = wasServer;
			AppORB.setDefaultServerURL(null);
			AppCacheManager.setAsUnFresh(102L); // the other tests read the model of their own server
			AppCacheManager.setAsUnFresh(155814L); // and its audit policies
		}
	}

	/** Creates, finds, opens, updates, counts and deletes a service call. */
	private static void workWithServiceCalls(AppSession session, String text) {
		AppEntityHome home = session.getEntityHome(CALL);
		AppAttributeSelection selection = new AppAttributeSelection(DESCRIPTION);
		selection.putValue(FOLDER);
		selection.putValue(ID);
		IAppEntity call = home.openNew(selection);
		// The text suffix keeps the rows of the two runs apart in the finds and counts by
		// description.
		call.setValue(DESCRIPTION, "Printer jams " + text);
		call.setValue(FOLDER, new AppOID(HELP_DESK));
		call.saveEdit();
		assertTrue(((Long) call.getValue(ID)).longValue() > 2, "a functional id after the stored ones");

		IAppEntitySet found = home.find(selection, new AppWhere(DESCRIPTION, "Printer jams " + text));
		assertArrayEquals(new AppOID[] { call.getID() }, found.getIdList());

		IAppEntity opened = home.open(call.getID(), selection);
		assertEquals(call.getValue(ID), opened.getValue(ID));
		opened.beginEdit();
		opened.setValue(DESCRIPTION, "Printer jams daily " + text);
		opened.saveEdit();
		assertEquals(1, home.count(new AppWhere(DESCRIPTION, "Printer jams daily " + text)));
		// The update replaced the old description, so it is no longer counted.
		assertEquals(0, home.count(new AppWhere(DESCRIPTION, "Printer jams " + text)));

		// Deleting the call leaves the data as it was before the test.
		opened.destroy();
		assertEquals(0, home.count(new AppWhere(DESCRIPTION, "Printer jams daily " + text)));
	}
}
