package com.hp.ftpclient;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/* An FTP server on loopback for the tests, on the ports the client uses: 21, and 990 for implicit FTPS; user sd, password sdpw */
public final class LoopbackFtpServer {

	private LoopbackFtpServer() {
	}

	/** @param keystore key store (password "secret") of the FTPS listener, null for plain FTP only */
	public static FtpServer start(File home, File keystore) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory plain = new ListenerFactory();
		// The port is fixed because the client is given a host only; the server does not start if
		// another process holds the port.
		plain.setPort(21);
		factory.addListener("default", plain.createListener());
		// With a null key store only the plain listener exists, as AttachedItemTest starts it.
		if (keystore != null) {
			SslConfigurationFactory ssl = new SslConfigurationFactory();
			ssl.setKeystoreFile(keystore);
			ssl.setKeystorePassword("secret");
			ListenerFactory secure = new ListenerFactory();
			secure.setPort(990);
			secure.setSslConfiguration(ssl.createSslConfiguration());
			// Implicit: TLS starts as soon as the connection opens, with no AUTH command.
			secure.setImplicitSsl(true);
			factory.addListener("secure", secure.createListener());
		}
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("sd");
		user.setPassword("sdpw");
		user.setHomeDirectory(home.getPath());
		// Without WritePermission the user could only read, and the tests' store, rename and
		// delete would fail.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		users.save(user);
		factory.setUserManager(users);
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}
}
