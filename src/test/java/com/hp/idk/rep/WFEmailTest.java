/*
 * Checks mail for a service call against a local GreenMail SMTP server and an FTP server that the
 * statically imported startFtp helper starts on the temporary folder. startSmtp runs once before
 * the tests: it binds SMTP to a free loopback port and saves that port under setting
 * 281484364677129L, which stopSmtp sets back to 25. The first test saves a new e-mail with an
 * attached file in the call's e-mail set, then sends a second mail through the default mail
 * account. The second test checks that a mail with no receiver is refused. Both tests read the
 * same smtp server's list of received messages.
 */
package com.hp.idk.rep;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppMailAccount;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import static com.hp.idk.rep.AttachedItemTest.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.ftpserver.FtpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/* An e-mail saved with a service call is sent with its attachment; a mail sent about a call is recorded with it */
class WFEmailTest {

	/**
	 * Attribute ids on the e-mail entity and the call; EMAILS is the call's set of e-mails that
	 * both tests add to.
	 */
	static final long EMAILS = 633318790267038L, TO = 633318790267015L, SUBJECT = 633318790267007L, BODY = 633318790267027L, ATTACHMENT = 633318790267004L;

	@TempDir
	static Path dir;
	static FtpServer ftp;
	static GreenMail smtp;

	@BeforeAll
	static void startSmtp() throws Exception {
		ftp = startFtp(dir);
		// Port 0 with dynamicPort lets GreenMail pick a free port, which is read back on the next
		// lines.
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		smtp.start();
		// The port is saved as a string, so mail sent by the application reaches this server
		// instead of port 25.
		AppGeneralSettings.saveStringSetting(logOn(), 281484364677129L, String.valueOf(smtp.getSmtp().getPort()));
	}

	@AfterAll
	static void stopSmtp() throws Exception {
		// Restores 25 before stopping, so sessions opened later do not point at a closed port.
		AppGeneralSettings.saveStringSetting(logOn(), 281484364677129L, "25");
		smtp.stop();
		ftp.stop();
	}

	@Test
	void anEmailOfACallIsSentWhenSavedAndAMailAboutTheCallIsRecorded() throws Exception {
		AppSession session = logOn();
		File local = dir.resolve("log.txt").toFile();
		Files.write(local.toPath(), "jam at tray 2".getBytes("UTF-8"));
		// Nested selections must reach down to the attachment items' LOCAL path, or the new mail
		// could not fill them in.
		AppAttributeSelection items = new AppAttributeSelection(LOCAL);
		AppAttributeSelection attachments = new AppAttributeSelection(HAS);
		attachments.putValue(ITEMS, items);
		AppAttributeSelection email = new AppAttributeSelection(TO);
		email.putValue(SUBJECT);
		email.putValue(BODY);
		email.putValue(ATTACHMENT, attachments);
		AppAttributeSelection selection = new AppAttributeSelection();
		selection.putValue(EMAILS, email);
		IAppEntity call = session.getEntityHome(CALL).open(new AppOID(5601L), selection);
		IAppEntitySet emails = call.getValueAsSet(EMAILS);
		IAppEntity mail = emails.addNew(email);
		mail.setValue(TO, "ann@example.org");
		mail.setValue(SUBJECT, "Your printer");
		mail.setValue(BODY, "See the log.");
		// The ATTACHMENT value is itself an entity holding ITEMS and the HAS flag.
		IAppEntity group = (IAppEntity) mail.getValue(ATTACHMENT);
		group.getValueAsSet(ITEMS).addNew(items).setValue(LOCAL, local.getPath());
		// HAS is set after the item is added.
		group.setValue(HAS, Boolean.TRUE);
		// Saving the set is what sends the new mail; the assertions below read what GreenMail
		// received.
		emails.saveChanges();

		MimeMessage sent = smtp.getReceivedMessages()[0];
		assertEquals("Your printer", sent.getSubject());
		Multipart parts = (Multipart) sent.getContent();
		// Index 1 is the second MIME part, which carries the attached file name.
		assertEquals("log.txt", parts.getBodyPart(1).getFileName());
		// Exactly one stored item named log.txt shows the attachment was kept as well as sent.
		assertEquals(1, session.getEntityHome(ATTACHED_ITEM).find(new AppAttributeSelection(FILENAME),
				new AppWhere(FILENAME, "log.txt")).getIdList().length, "the attachment is stored");

		// as the rule action "send e-mail" does: the mail is recorded with the call
		call = session.getEntityHome(CALL).open(new AppOID(5601L), selection);
		// setContext binds the mail to the call; the record shows up in EMAILS only after that set
		// is saved on the next line.
		AppMailAccount.getDefaultMailAccount().setContext(call, null).sendMail("ann@example.org", "Call 1 closed", "Done.", 0);
		call.getValueAsSet(EMAILS).saveChanges();
		// The count is absolute: the other test purges all mailboxes when it ends, so either run
		// order leaves exactly these two messages.
		assertEquals(2, smtp.getReceivedMessages().length);
		IAppEntitySet recorded = session.getEntityHome(CALL).open(new AppOID(5601L), selection).getValueAsSet(EMAILS);
		assertEquals(2, recorded.getIdList().length);
		// The sent mail is looked up by subject in entity 633318790267031L, and exactly one match
		// is expected.
		assertEquals(1, session.getEntityHome(633318790267031L).count(new AppWhere(SUBJECT, "Call 1 closed")));
	}

	@Test
	void anEmailWithNoReceiverIsRefusedBeforeSendingAndSentOnceOneIsGiven() throws Exception {
		AppAttributeSelection email = new AppAttributeSelection(TO);
		email.putValue(SUBJECT);
		AppAttributeSelection selection = new AppAttributeSelection();
		selection.putValue(EMAILS, email);
		IAppEntitySet emails = logOn().getEntityHome(CALL).open(new AppOID(5602L), selection).getValueAsSet(EMAILS);
		IAppEntity mail = emails.addNew(email);
		mail.setValue(SUBJECT, "Forwarded");
		// The count is taken before the save, so the check below holds whatever earlier tests left
		// on the server.
		int sent = smtp.getReceivedMessages().length;
		// The refusal comes before anything is sent; only the end of the message is compared.
		String refused = assertThrows(RuntimeException.class, () -> emails.saveChanges()).getMessage();
		assertTrue(refused.endsWith("To address in email is required"), refused);
		mail.setValue(TO, "sales@localhost");
		emails.saveChanges();
		assertEquals(sent + 1, smtp.getReceivedMessages().length);
		// Clears the server, so the other test's absolute count of 2 holds in either order.
		smtp.purgeEmailFromAllMailboxes();
	}
}
