/*
 * Starts a loopback SMTP server that needs a logon, plus an FTP server. It then writes the port,
 * auth flag and user name into the general settings, so the default mail account sends through
 * them. The tests share that settings store. Each one sets the password first, because the refusal
 * test leaves a wrong one behind and test order is not fixed.
 */
package com.hp.ifc.rep;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ftpclient.LoopbackFtpServer;
import com.hp.idk.rep.AttachedItem;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.InProcessSession;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.nio.file.Files;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/* The mail account of the general settings sends mail, with attachments, to an SMTP server on loopback that asks for a logon */
class AppMailAccountTest {

	/**
	 * Ids of the general settings and of the attribute written below; they are used only as keys
	 * here.
	 */
	static final long PORT = 281484364677129L, USER = 100311L, PASSWORD = 100312L, USE_AUTH = 100313L, LOCAL = 899743755L;

	static GreenMail smtp;
	static FtpServer ftp;
	static AppSession session;

	/** The SMTP server, and the FTP attachment server of the general settings (127.0.0.1:21, user sd), which the account opens for attachments. */
	@BeforeAll
	static void start() throws Exception {
		// Started before the mail server, since the account opens the FTP attachment server when
		// it sends attachments.
		ftp = LoopbackFtpServer.start(Files.createTempDirectory("ftp").toFile(), null);
		// Port 0 with dynamicPort lets the server take a free port; that port is then saved into
		// the settings below.
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort())
				.withConfiguration(GreenMailConfiguration.aConfig().withUser("sd@localhost", "sd", "sdpw"));
		smtp.start();
		session = InProcessSession.logOn("admin", "admin");
		AppGeneralSettings.saveStringSetting(session, PORT, String.valueOf(smtp.getSmtp().getPort()));
		AppGeneralSettings.saveStringSetting(session, USE_AUTH, "1");
		AppGeneralSettings.saveStringSetting(session, USER, "sd");
	}

	@AfterAll
	static void stop() {
		// Puts the port and auth settings back to plain values, so later test classes sharing the
		// settings do not reach a stopped server.
		AppGeneralSettings.saveStringSetting(session, PORT, "25");
		AppGeneralSettings.saveStringSetting(session, USE_AUTH, "0");
		smtp.stop();
		ftp.stop();
	}

	@Test
	void sendAMailWithAnAttachedFile() throws Exception {
		AppGeneralSettings.saveStringSetting(session, PASSWORD, "sdpw");
		File local = Files.createTempFile("report", ".txt").toFile();
		Files.write(local.toPath(), "line 1\r\nline 2\r\n".getBytes("UTF-8"));
		AttachedItem attached = (AttachedItem) session.getEntityHome(899743750L).openNew(new AppAttributeSelection(LOCAL));
		attached.setValue(LOCAL, local.getPath());
		AppMailAccount.getDefaultMailAccount().sendMail("Ann Admin <ann@example.org>", null, "Printer P-12", "Prints blank pages.\n.\nToner?",
				AppMailAccount.MAIL_PRIORITY_HIGH, new AttachedItem[] { attached });
		// Runs the account's main entry, which sends the second mail counted and checked below.
		AppMailAccount.main(new String[0]);

		MimeMessage[] received = smtp.getReceivedMessages();
		assertEquals(2, received.length);
		MimeMessage mail = received[0];
		assertEquals("Printer P-12", mail.getSubject());
		assertEquals("\"Service Desk\" <servicedesk@localhost>", mail.getHeader("From", null));
		// The display name in front of the address is stripped, so only the bracketed address is
		// compared.
		assertEquals("<ann@example.org>", mail.getHeader("To", null).replaceAll(".*(<.*>)", "$1"));
		assertEquals("High", mail.getHeader("Importance", null));
		Multipart parts = (Multipart) mail.getContent();
		assertEquals("Prints blank pages.\n.\nToner?", ((String) parts.getBodyPart(0).getContent()).trim());
		assertEquals(local.getName(), parts.getBodyPart(1).getFileName());
		assertEquals("line 1\r\nline 2\r\n", new String(parts.getBodyPart(1).getInputStream().readAllBytes(), "UTF-8"));
		assertTrue(local.exists(), "the file of a new attached item is still to be stored");
		assertEquals("testing\n1\n2\n3", ((String) received[1].getContent()).trim());
		assertEquals("tester@devhost.example", received[1].getAllRecipients()[0].toString());
	}

	@Test
	void aBlindCopyIsSentWithoutShowingItsRecipient() throws Exception {
		AppGeneralSettings.saveStringSetting(session, PASSWORD, "sdpw");
		// Purged first, so only this test's mails are counted.
		smtp.purgeEmailFromAllMailboxes();
		AppMailAccount account = AppMailAccount.getDefaultMailAccount();
		account.sendMailEx(account.getEmailAddress(), account.getDisplayName(), null, "ann@example.org", null, "boss@example.org", "Printer P-12",
				"Fixed.", AppMailAccount.MAIL_PRIORITY_NORMAL);

		MimeMessage[] received = smtp.getReceivedMessages();
		// Purged again right after the read, so later tests start with an empty mailbox.
		smtp.purgeEmailFromAllMailboxes();
		// One copy goes to the To recipient and one to the blind copy recipient, but neither may
		// carry a BCC header.
		assertEquals(2, received.length);
		assertNull(received[0].getHeader("BCC", null));
	}

	@Test
	void aRefusedLogonFailsTheMail() {
		// The server rejects this password, and the account must turn the failed logon into an
		// AppException.
		AppGeneralSettings.saveStringSetting(session, PASSWORD, "wrong");
		AppException refused = assertThrows(AppException.class,
				() -> AppMailAccount.getDefaultMailAccount().sendMail("ann@example.org", "No logon", "text", AppMailAccount.MAIL_PRIORITY_NORMAL));
		assertTrue(refused.getMessage().startsWith("Mail server 127.0.0.1 gives an error"), refused.getMessage());
	}
}
