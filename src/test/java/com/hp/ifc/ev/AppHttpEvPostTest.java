/*
 * Checks the HTTP event post by starting the server in its own JVM and posting tag=value lines to
 * it. startServer writes a settings file with free ports, waits for the server output, then turns
 * this process into a client and logs on to the server. post sends lines to /servicedesk/evpost,
 * and locationOf reads the result back through that session. stopServer kills the process and
 * restores the client and server flags.
 */
package com.hp.ifc.ev;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.sys.AppORB;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.AppWorkflowManager;
import com.hp.ifc.wf.IAppEntitySet;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/* Events posted over HTTP to the server stand-in (its own process) create, update and delete items; escaped characters of the tag=value lines */
class AppHttpEvPostTest {

	/**
	 * Configuration item entity and its NAME and LOCATION attributes, the tags used in the posts.
	 */
	static final long CI = 796000260L, NAME = 100081L, LOCATION = 100082L;

	static Process server;
	static int httpPort;
	/**
	 * Saved in startServer and put back in stopServer, so later tests in this JVM run as before.
	 */
	static boolean wasClient, wasServer;
	static AppEntityHome cis;

	/**
	 * Binds port 0 so the system picks a free port, then closes the socket so the server process
	 * can bind it.
	 */
	static int freePort() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		return port;
	}

	@BeforeAll
	static void startServer() throws Exception {
		File folder = Files.createTempDirectory("server").toFile();
		int itpPort = freePort();
		httpPort = freePort();
		FileWriter settings = new FileWriter(new File(folder, "server_settings.xml"));
		// smtp and metrics get port 0; itp is the port the client connects to, and http receives
		// the posts.
		settings.write("<settings><group name=\"itp\"><property name=\"port\"><value>" + itpPort + "</value></property></group>"
				+ "<group name=\"http\"><property name=\"port\"><value>" + httpPort + "</value></property></group>"
				+ "<group name=\"smtp\"><property name=\"port\"><value>0</value></property></group>"
				+ "<group name=\"metrics\"><property name=\"port\"><value>0</value></property></group></settings>");
		settings.close();
		File out = new File(folder, "out.txt");
		// Runs the server class on this JVM's classpath; all output goes to out.txt, which is
		// polled below.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"com.hp.ifc.bus.AppServerSession", "-settings=" + folder + "/server_settings.xml").directory(folder)
				.redirectErrorStream(true).redirectOutput(out).start();
		String ready = "Service Desk server stand-in listening on port " + itpPort;
		// Polls every 100 ms, up to 300 times (30 s), for the listening line; the check that
		// follows fails if the HTTP listener never came up.
		for (int i = 0; i < 300 && !new String(Files.readAllBytes(out.toPath())).contains(ready); i++)
			Thread.sleep(100);
		assertTrue(new String(Files.readAllBytes(out.toPath())).contains("HTTP event post on port " + httpPort));

		wasClient = AppSystem.client;
		if (!AppSystem.isClient())
			AppSystem.runAsClient(new String[] { "-settings=" + Files.createTempDirectory("user") + "/user_settings.xml" });
		wasServer = AppSystem.server;
		// Without this, the logon below would not go to the other process.
		AppSystem.server = false; // this process is a client of the server process
		AppApplAccount account = new AppApplAccount();
		account.setApplAccountName("admin");
		account.setApplPassword("admin");
		account.setApplServer("127.0.0.1:" + itpPort);
		AppSession session = AppWorkflowManager.begin(true, account, -1);
		cis = session.getEntityHome(CI);
	}

	@AfterAll
	static void stopServer() {
		server.destroy();
		AppSystem.client = wasClient;
		AppSystem.server = wasServer;
		AppORB.setDefaultServerURL(null);
	}

	/**
	 * Every post starts with the admin user and password lines; the caller's lines follow, each
	 * tag=value ended by a newline.
	 */
	static HttpResponse<String> post(String lines) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + httpPort + "/servicedesk/evpost"))
				.POST(HttpRequest.BodyPublishers.ofString("username=admin\npassword=admin\n" + lines)).build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
	}

	/** @return the location of the configuration item, or null if there is none with the name */
	static String locationOf(String name) {
		AppAttributeSelection selection = new AppAttributeSelection(LOCATION);
		IAppEntitySet found = cis.find(selection, new AppWhere(NAME, name));
		// Names are expected to be unique; more than one match fails the test.
		assertTrue(found.getIdList().length <= 1);
		return found.getIdList().length == 0 ? null : cis.open(found.getIdList()[0], selection).getValueAsString(LOCATION);
	}

	@Test
	void postsCreateUpdateAndDeleteAnItem() throws Exception {
		assertEquals(200, post("className=ConfigurationItem\nNAME=Scanner S-3\nLOCATION=Floor 1\n").statusCode());
		assertEquals("Floor 1", locationOf("Scanner S-3"));
		// found again by its search code; the entity named by its caption
		assertEquals(200, post("className=Configuration item\nNAME=Scanner S-3\nLOCATION=Floor 3\n").statusCode());
		assertEquals("Floor 3", locationOf("Scanner S-3"));
		// modus=delete removes the item found by NAME, so the lookup then returns null.
		assertEquals(200, post("className=ConfigurationItem\nNAME=Scanner S-3\nmodus=delete\n").statusCode());
		assertNull(locationOf("Scanner S-3"));
	}

	@Test
	void escapedCharactersAndRefusedPosts() throws Exception {
		// Worked escapes: \t becomes a tab, \n becomes CR LF, \" a quote, \l a plain l, \\ one
		// backslash, while \x stays as written.
		assertEquals(200, post("className=ConfigurationItem\nNAME=Router R-9\nLOCATION=Room\\t12\\nShelf \\\"B\\\" \\l\\\\ \\x=1\n").statusCode());
		assertEquals("Room\t12\r\nShelf \"B\" l\\ \\x=1", locationOf("Router R-9"));

		HttpResponse<String> refused = post("className=Gadget\nNAME=G-1\n");
		// A refused post answers 500 with the message as its body.
		assertEquals(500, refused.statusCode());
		assertEquals("There is no kind of item named Gadget.", refused.body());
		assertEquals("The configuration item has no attribute COLOUR.", post("className=ConfigurationItem\nNAME=Router R-9\nCOLOUR=red\n").body());
		// The later password line replaces the admin one sent first, so the logon is refused.
		assertEquals("The account name or password is not valid.", post("password=wrong\nclassName=ConfigurationItem\nNAME=R\n").body());
	}
}
