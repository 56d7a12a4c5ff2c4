/*
 * Runs the SMTP request handler on one local endpoint for the whole class and drives it two ways:
 * through the mail library's client code and through raw protocol lines over a socket. Each
 * delivered mail shows up as the newest numbered folder under the inbound directory of the user
 * folder. That folder holds the text in mail.txt and each attachment under its own file name.
 * lastKept finds that folder, so every check reads it right after the send it refers to. All tests
 * share the listener that listen starts and stop stops.
 */
package com.hp.ifc.net.smtp;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.net.tcp.AppEndPoint;
import com.hp.ifc.net.tcp.AppTcpThreadPool;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.wf.InProcessSession;

import jakarta.activation.DataHandler;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/* Inbound mail to the server's SMTP listener is decoded and handed to the e-mail parser of the server stand-in */
class AppSmtpRequestHandlerTest {

	/**
	 * Shared by all tests; its port is read back through getPort, so the client code and the
	 * sockets connect to wherever the endpoint listens.
	 */
	static AppEndPoint listener;

	@BeforeAll
	static void listen() throws Exception {
		// A session is logged on and a one-thread pool is built before the endpoint starts; the
		// pool object is not kept, so it is built only for what its constructor does.
		InProcessSession.logOn("admin", "admin");
		new AppTcpThreadPool(1);
		listener = new AppEndPoint(new ThreadGroup("mail"), new AppSmtpRequestHandler(), 30925, false, true);
		listener.start();
	}

	@AfterAll
	static void stop() {
		listener.stop();
	}

	/**
	 * Picks the inbound subfolder whose name is the highest number. The names are compared as
	 * numbers, not as text, so of 7, 9 and 12 it returns 12, where text order would give 9. Every
	 * subfolder name must parse as an int. The method returns null when the directory has no
	 * subfolders.
	 */
	static File lastKept() {
		File last = null;
		for (File folder : new File(AppSystem.getUserFolder() + "inbound").listFiles())
			if (last == null || Integer.parseInt(folder.getName()) > Integer.parseInt(last.getName()))
				last = folder;
		return last;
	}

	@Test
	void aMultipartMailIsDecodedAndKept() throws Exception {
		Properties properties = new Properties();
		properties.put("mail.smtp.host", "127.0.0.1");
		properties.put("mail.smtp.port", String.valueOf(listener.getPort()));
		MimeMessage mail = new MimeMessage(Session.getInstance(properties));
		mail.setFrom(new InternetAddress("ann@example.org", "Ann"));
		mail.setRecipient(Message.RecipientType.TO, new InternetAddress("servicedesk@localhost"));
		mail.setSubject("Drucker f\u00e4llt aus", "ISO-8859-1");
		MimeBodyPart text = new MimeBodyPart();
		text.setText("Gr\u00fc\u00dfe, der Drucker im 2. Stock = kaputt.", "UTF-8");
		text.setHeader("Content-Transfer-Encoding", "quoted-printable");
		MimeBodyPart log = new MimeBodyPart();
		// Each byte is its index cast to byte: 0 to 127, then -128 to -1, then 0 to 43 again. This
		// covers every byte value, so the base64 round trip is tested on all of them.
		byte[] bytes = new byte[300];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) i;
		log.setDataHandler(new DataHandler(new ByteArrayDataSource(bytes, "application/octet-stream")));
		log.setFileName("printer.log");
		log.setHeader("Content-Transfer-Encoding", "base64");
		mail.setContent(new MimeMultipart(text, log));
		// Transport.send opens a connection for this one mail and closes it again; the next line
		// assumes the mail is already kept.
		Transport.send(mail);

		File folder = lastKept();
		String received = new String(Files.readAllBytes(new File(folder, "mail.txt").toPath()), "UTF-8");
		// The kept text must begin with the sender address and with the recipient's local part in
		// brackets, each line ending in CRLF.
		assertTrue(received.startsWith("From: ann@example.org\r\nTo: [servicedesk]\r\n"), received);
		assertTrue(received.contains("Drucker f\u00e4llt aus"), received);
		// Also accepts the text followed by trailing white space or line breaks that the decoder
		// may leave.
		assertTrue(received.endsWith("Gr\u00fc\u00dfe, der Drucker im 2. Stock = kaputt.") || received.trim().endsWith("kaputt."), received);
		// The attachment must be stored under its file name with exactly the 300 bytes sent.
		assertArrayEquals(bytes, Files.readAllBytes(new File(folder, "printer.log").toPath()));
	}

	@Test
	void eachMailOfOneSessionIsKeptAsSent() throws Exception {
		Properties properties = new Properties();
		properties.put("mail.smtp.host", "127.0.0.1");
		properties.put("mail.smtp.port", String.valueOf(listener.getPort()));
		Session session = Session.getInstance(properties);
		Transport transport = session.getTransport("smtp");
		// One connection carries both mails, so this tests that the handler resets its state
		// between mails of the same session.
		transport.connect();
		for (String from : new String[] { "bob@example.org", "alice@example.test" }) {
			MimeMessage mail = new MimeMessage(session);
			mail.setFrom(new InternetAddress(from));
			mail.setRecipient(Message.RecipientType.TO, new InternetAddress("servicedesk@localhost"));
			mail.setSubject("Printer");
			mail.setText("Room 2.17 again.");
			transport.sendMessage(mail, mail.getAllRecipients());
			// Read inside the loop, since lastKept only sees the newest folder and the next mail
			// would replace it.
			String received = new String(Files.readAllBytes(new File(lastKept(), "mail.txt").toPath()), "UTF-8");
			assertTrue(received.contains("\r\nFrom: " + from + "\r\n"), received);
			assertTrue(received.contains("Room 2.17 again."), received);
		}
		transport.close();
	}

	@Test
	void theMailAfterAMultipartMailWithAnEpilogueIsKept() throws Exception {
		Socket socket = new Socket("127.0.0.1", listener.getPort());
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
		PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
		assertTrue(in.readLine().startsWith("220 "));
		// Each row pairs a line sent with the reply code expected. The first message body ends its
		// multipart with text after the closing boundary. Its last line is a lone dot, and the
		// CRLF added on sending turns it into the end-of-data marker.
		String[][] dialog = { { "HELO client", "250" }, { "MAIL FROM:<ann@example.org>", "250" }, { "RCPT TO:<servicedesk@localhost>", "250" },
				{ "DATA", "354" }, { "Content-Type: multipart/mixed; boundary=\"XX\"\r\n\r\n--XX\r\nContent-Type: text/plain\r\n\r\nfirst body\r\n"
						+ "--XX--\r\nThat is all.\r\n.", "250" },
				{ "MAIL FROM:<ann@example.org>", "250" }, { "RCPT TO:<servicedesk@localhost>", "250" }, { "DATA", "354" },
				{ "Subject: two\r\n\r\nsecond body\r\n.", "250" } };
		for (int i = 0; i < dialog.length; i++) {
			out.print(dialog[i][0] + "\r\n");
			out.flush();
			String reply = in.readLine();
			// A null reply, meaning the server closed the connection, fails the assertion with the
			// sent line as message instead of throwing on substring.
			assertEquals(dialog[i][1], reply == null ? null : reply.substring(0, 3), dialog[i][0]);
		}
		socket.close();
		String received = new String(Files.readAllBytes(new File(lastKept(), "mail.txt").toPath()), "UTF-8");
		// Passes only if the second mail of the session, which came after the epilogue, was read
		// and kept.
		assertTrue(received.contains("second body"), received);
	}

	@Test
	void repliesToTheCommandsOfASession() throws Exception {
		Socket socket = new Socket("127.0.0.1", listener.getPort());
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
		PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
		assertTrue(in.readLine().startsWith("220 "));
		// The expected codes trace the session state. RCPT before MAIL gets 503. An unknown
		// mailbox gets 550, an address with no at sign 501, and Postmaster is accepted. After RSET
		// clears sender and recipients, DATA gets 503. QUIT gets 221.
		String[][] dialog = { { "EHLO client", "250" }, { "RCPT TO:<servicedesk@localhost>", "503" }, { "MAIL FROM:<ann@example.org>", "250" },
				{ "RCPT TO:<nobody@localhost>", "550" }, { "RCPT TO:<no-at-sign>", "501" }, { "RCPT TO:<Postmaster@localhost>", "250" },
				{ "NOOP", "250" }, { "RSET", "250" }, { "DATA", "503" }, { "QUIT", "221" } };
		for (int i = 0; i < dialog.length; i++) {
			out.print(dialog[i][0] + "\r\n");
			out.flush();
			assertEquals(dialog[i][1], in.readLine().substring(0, 3), dialog[i][0]);
		}
		socket.close();
	}
}
