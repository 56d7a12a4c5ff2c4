/*
 * Tests FtpClient against the loopback FTP server that the setup starts with a freshly made key
 * store, so that both its plain and its implicit FTPS listeners run. All tests share one temporary
 * folder, one server and one reply log. They cover a full round of folder and file commands in
 * both values of the passive argument, error replies, a transfer over TLS, and that connecting
 * over FTPS leaves the process's default SSL factory unchanged.
 */
package com.hp.ftpclient;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/* FtpClient against an FTP server on loopback, plain on port 21 and implicit FTPS on port 990 */
class FtpClientTest {

	@TempDir
	static Path dir;
	static FtpServer server;
	/**
	 * Every reply the handler receives across all tests is collected here and never cleared.
	 */
	static StringBuffer replies = new StringBuffer();
	static FtpMsgHandler handler = msg -> replies.append(msg).append('\n');

	@BeforeAll
	static void startServer() throws Exception {
		File home = Files.createDirectory(dir.resolve("home")).toFile();
		File keystore = dir.resolve("ftp.jks").toFile();
		// keytool writes a new self-signed RSA key pair, so the server's certificate is in no
		// default trust store.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keystore", keystore.getPath(), "-storepass", "secret", "-keypass", "secret", "-alias", "ftp",
				"-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2").inheritIO().start();
		// A zero exit code means the key store exists before the FTPS listener loads it.
		assertEquals(0, keytool.waitFor());

		server = LoopbackFtpServer.start(home, keystore);
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	@Test
	void putListGetRenameDelete() throws Exception {
		// At 70000 bytes the file is larger than 65536; each byte is i * 31 cut to a byte, e.g. i
		// = 9 gives 279, stored as 23, so a reordered or cut transfer fails the comparison.
		byte[] data = new byte[70000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 31);
		}
		File local = dir.resolve("local.bin").toFile();
		Files.write(local.toPath(), data);

		// The same round runs once with true and once with false as the passive argument; it
		// removes its folder at the end so the second pass can create it again.
		for (boolean passive : new boolean[] { true, false }) {
			FtpClient ftp = new FtpClient("127.0.0.1", "sd", "sdpw", handler, passive, true);
			ftp.mkdir("in");
			ftp.chdir("in");
			ftp.put(local.getPath(), "a.bin");
			assertEquals(Arrays.asList("a.bin"), Arrays.asList(ftp.ls()));
			// The long listing must show the file's size.
			assertTrue(ftp.dir().contains("70000"));
			ByteArrayOutputStream back = new ByteArrayOutputStream();
			ftp.get("a.bin", back);
			assertArrayEquals(data, back.toByteArray());
			ftp.move("a.bin", "b.bin");
			assertEquals(Arrays.asList("b.bin"), Arrays.asList(ftp.ls()));
			// The time must be fourteen digits, optionally followed by a fraction.
			assertTrue(ftp.modtime("b.bin").matches("\\d{14}(\\.\\d+)?"));
			ftp.unlink("b.bin");
			assertEquals(0, ftp.ls().length);
			ftp.chdir("..");
			ftp.rmdir("in");
			ftp.close();
		}
		// 230 is the FTP reply to a successful login.
		assertTrue(replies.toString().contains("230"));
	}

	@Test
	void errorReplyIsFtpException() throws Exception {
		FtpClient ftp = new FtpClient("127.0.0.1", "sd", "sdpw", handler, true, true);
		assertThrows(FtpException.class, () -> ftp.get("missing.txt", new ByteArrayOutputStream()));
		assertThrows(FtpException.class, () -> ftp.chdir("nowhere"));
		ftp.close();
		// A wrong password already fails in the constructor.
		assertThrows(FtpException.class, () -> new FtpClient("127.0.0.1", "sd", "wrong", handler, true, true));
	}

	@Test
	void implicitFtps() throws Exception {
		File local = dir.resolve("note.txt").toFile();
		Files.write(local.toPath(), "over tls\r\n".getBytes("US-ASCII"));
		FtpClient ftp = new FtpClient("127.0.0.1", "sd", "sdpw", handler, true, true, false);
		ftp.put(local.getPath(), "note.txt");
		assertEquals("over tls\r\n", ftp.view("note.txt", "US-ASCII"));
		ftp.unlink("note.txt");
		ftp.close();
	}

	@Test
	void otherConnectionsOfTheProcessStillCheckTheCertificate() throws Exception {
		new FtpClient("127.0.0.1", "sd", "sdpw", handler, true, true, false).close();
		try (SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket("127.0.0.1", 990)) {
			// Even after FtpClient has connected over FTPS, a socket from the default factory must
			// reject the server's self-signed certificate.
			assertThrows(SSLException.class, socket::startHandshake);
		}
	}
}
