/*
 * Checks that saving a service call with an attached file stores the file on the loopback FTP
 * server, in a folder derived from the call and under a name derived from the item's ID. It then
 * finds the item by file name, fetches a local copy, and destroys it, which removes the file and
 * adds a history line. A file that cannot be read makes the save fail, and no item is stored.
 */
package com.hp.idk.rep;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ftpclient.LoopbackFtpServer;
import com.hp.ifc.attachments.AttachmentServer;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.InProcessSession;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/* Files attached to a service call are stored on and fetched from the FTP attachment store of the general settings */
class AttachedItemTest {

	/**
	 * Fixed IDs of the object model that the test reads and writes; the stored item's TYPE is
	 * CALL's number as text, and that number is also the top folder on the server.
	 */
	static final long CALL = 563019801L, ATTACHMENTS = 68465L, HAS = 899743748L, ITEMS = 906297345L, ATTACHED_ITEM = 899743750L,
			OWNER = 906297349L, FILENAME = 281479567769727L, LOCAL = 899743755L, TYPE = 281479588020351L, VERSION = 281485924696141L;

	@TempDir
	static Path dir;
	static FtpServer ftp;

	/** The FTP server of the general settings: 127.0.0.1:21, user sd, folder /attachments. */
	@BeforeAll
	static void startFtp() throws Exception {
		ftp = startFtp(dir);
	}

	static FtpServer startFtp(Path dir) throws Exception {
		// A null key store gives plain FTP only; the server's home under dir/ftp lets the test
		// read the stored files straight from disk.
		return LoopbackFtpServer.start(Files.createDirectory(dir.resolve("ftp")).toFile(), null);
	}

	@AfterAll
	static void stopFtp() {
		ftp.stop();
	}

	static AppSession logOn() throws Exception {
		return InProcessSession.logOn("admin", "admin");
	}

	/** Attaches a local file to service call 5601 the way the attachment field does, and saves the call. */
	static AttachedItem attach(AppSession session, String name, String content) throws Exception {
		File local = dir.resolve(name).toFile();
		// A null content creates no local file, which the test of an unreadable file relies on.
		if (content != null)
			Files.write(local.toPath(), content.getBytes("UTF-8"));
		AppAttributeSelection items = new AppAttributeSelection();
		items.putValue(LOCAL);
		items.putValue(VERSION);
		// The nested selection opens the call with its attachment group, that group's HAS flag and
		// its items' LOCAL and VERSION, the values the edit reads and sets.
		AppAttributeSelection attachments = new AppAttributeSelection(HAS);
		attachments.putValue(ITEMS, items);
		AppAttributeSelection selection = new AppAttributeSelection();
		selection.putValue(ATTACHMENTS, attachments);
		IAppEntity call = session.getEntityHome(CALL).open(new AppOID(5601L), selection);
		call.beginEdit();
		IAppEntity group = (IAppEntity) call.getValue(ATTACHMENTS);
		IAppEntity item = group.getValueAsSet(ITEMS).addNew(items);
		item.setValue(LOCAL, local.getPath());
		group.setValue(HAS, Boolean.TRUE);
		// The file is on the server once saveEdit returns, as the test checks right after.
		call.saveEdit();
		return (AttachedItem) item;
	}

	@Test
	void storeFetchAndRemoveAnAttachedFile() throws Exception {
		AppSession session = logOn();
		AttachedItem added = attach(session, "report.txt", "Printer log\r\n");
		// in the folder of the service calls, the container of call 5601 (0x15e1), under the id of the attached item
		String uuid = String.format("00000000-0000-0000-%04x-%012x", added.getID().longValue() >>> 48, added.getID().longValue() & 0xFFFFFFFFFFFFL);
		// The call's number 5601 is written as 32 hex digits in groups of three, so 15e1 ends as
		// 015/e1.
		File onServer = dir.resolve("ftp/attachments/563019801/000/000/000/000/000/000/000/000/000/015/e1/" + uuid).toFile();
		assertEquals("Printer log\r\n", new String(Files.readAllBytes(onServer.toPath()), "UTF-8"));

		AppAttributeSelection selection = new AppAttributeSelection(FILENAME);
		selection.putValue(OWNER);
		selection.putValue(TYPE);
		selection.putValue(VERSION);
		AppOID[] found = session.getEntityHome(ATTACHED_ITEM).find(selection, new AppWhere(FILENAME, "report.txt")).getIdList();
		AttachedItem item = (AttachedItem) session.getEntityHome(ATTACHED_ITEM).open(found[0], selection);
		assertEquals(new AppOID(5601L), item.getSubOID(OWNER));
		assertEquals("563019801", item.getValueAsString(TYPE));
		// The first store of a file is version 1.
		assertEquals(1, item.getValueAsInt(VERSION));
		String copy = item.getFileFromAttachmentServer();
		// The local copy keeps the original file name.
		assertTrue(copy.endsWith(File.separator + "report.txt"));
		assertEquals("Printer log\r\n", new String(Files.readAllBytes(new File(copy).toPath()), "UTF-8"));
		AttachmentServer server = AttachedItem.openAttachmentServer();
		assertTrue(item.fileExistsOnAttachmentServer(server));
		// The server from openAttachmentServer is the caller's to close.
		server.close();

		// removed on its own, not in a form of the call: the item writes the history line of the call
		item.destroy();
		assertFalse(onServer.exists());
		IAppEntitySet lines = session.getEntityHome(100095L).find(new AppAttributeSelection(571146243L), new AppWhere(100096L, new AppOID(5601L)));
		// The last id of the found lines is taken as the line that the removal wrote.
		assertEquals("Attachment 'report.txt' removed.", lines.open(lines.getIdList()[lines.getIdList().length - 1]).getValueAsString(571146243L));
	}

	@Test
	void aFileThatCannotBeReadIsNotAttached() throws Exception {
		AppSession session = logOn();
		File gone = dir.resolve("gone.txt").toFile();
		AppException refused = assertThrows(AppException.class, () -> attach(session, "C:\\Temp\\" + gone.getName(), null));
		assertEquals(100322L, refused.getId());
		// The failed save leaves no item with that file name.
		assertEquals(0, session.getEntityHome(ATTACHED_ITEM).find(new AppAttributeSelection(FILENAME), new AppWhere(FILENAME, "gone.txt")).getIdList().length);
	}
}
