/*
 * Checks the FTP attachment store against a loopback FTP server whose home is a temporary folder.
 * open builds an AttachmentServer from a settings array whose first two entries are the host and
 * the root folder. One test stores, fetches and deletes an item and checks the files on disk; the
 * other checks that a missing root or item raises AppException.
 */
package com.hp.ifc.attachments.ftp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.hp.ftpclient.LoopbackFtpServer;
import com.hp.ifc.attachments.AttachedItem;
import com.hp.ifc.attachments.Attachment;
import com.hp.ifc.attachments.AttachmentServer;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.types.AppOID;

/* The attachment store on an FTP server on loopback (port 21, as the client uses) */
class FTPTest {

	@TempDir
	static Path dir;
	static File home;
	static FtpServer server;

	@BeforeAll
	static void startServer() throws Exception {
		home = Files.createDirectory(dir.resolve("home")).toFile();
		// The server serves files from home, so a test can look at stored items with java.io.File.
		server = LoopbackFtpServer.start(home, null);
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	/**
	 * The root folder comes first after the host; the other entries are passed as they stand.
	 */
	static AttachmentServer open(String rootdir) {
		return AttachmentServer.openAttachmentServer(AttachmentServer.ATS_FTP_SERVER,
				new String[] { "127.0.0.1", rootdir, "sd", "sdpw", "true", "false", "false" });
	}

	@Test
	void storeFetchDelete() throws Exception {
		File local = dir.resolve("report.txt").toFile();
		Files.write(local.toPath(), "attached\r\n".getBytes("US-ASCII"));
		AttachmentServer as = open("/attachments");
		// Worked example: 123456789abcdef0 padded to 32 hex digits and cut every 3 gives
		// 000/000/000/000/000/012/345/678/9ab/cde/f0.
		AppOID container = new AppOID(0x123456789ABCDEF0L);
		Attachment a = as.openAttachment("sd", container);
		AttachedItem item = a.createAttachedItem(local.getPath(), new AppOID(7));

		// the container's OID as 32 hex digits in fragments of 3, the item named by its OID as a UUID
		String path = "attachments/sd/000/000/000/000/000/012/345/678/9ab/cde/f0/";
		// The item with OID 7 is stored under its UUID form, with the 7 in the last group.
		assertTrue(new File(home, path + "00000000-0000-0000-0000-000000000007").isFile());
		assertTrue(item.exists());
		File copy = dir.resolve("copy.txt").toFile();
		item.getCopy(copy.getPath());
		// The CRLF comes back unchanged, so the bytes round-trip exactly.
		assertEquals("attached\r\n", new String(Files.readAllBytes(copy.toPath()), "US-ASCII"));

		AttachedItem back = a.openAttachedItem(new AppOID(7));
		assertTrue(back.exists());
		back.delete();
		assertFalse(back.exists());
		assertFalse(new File(home, path + "00000000-0000-0000-0000-000000000007").exists());
		// The connection still tests good on the existing root after the delete.
		as.testConnection();
		as.close();
	}

	@Test
	void missingRootOrItem() {
		AttachmentServer as = open("/nowhere");
		// A root that does not exist makes testConnection throw.
		assertThrows(AppException.class, () -> as.testConnection());
		as.close();
		AttachmentServer store = open("/");
		// Opening an item that was never stored does not throw; exists is false and getCopy
		// throws.
		AttachedItem none = store.openAttachment("sd", new AppOID(1)).openAttachedItem(new AppOID(2));
		assertFalse(none.exists());
		assertThrows(AppException.class, () -> none.getCopy(dir.resolve("none").toString()));
		store.close();
	}
}
