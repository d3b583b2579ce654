/*
 * STAND-IN, not the real device: a plain replacement for the Linux set-top box that the app
 * manages. It offers what the app uses of the box: a telnet shell that logs in its one user,
 * root, echoes each command and answers with the prompt "# ", and the box's FTP server (Apache
 * FtpServer) whose user root, with the same password, has the box's file tree as home.
 * Start: BoxStandIn <box folder> <telnet port> <ftp port> [password]; port 0 takes a free one.
 */
package org.dalnonix.twmanager.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class BoxStandIn {
	private static final int IAC = 255;

	private final String password;
	private final ServerSocket telnetSocket;
	private final FtpServer ftpServer;
	/** The ports that the shell and the FTP server listen on. */
	public final int telnetPort;
	public final int ftpPort;
	/** How many sessions logged in, and how many times the box was told to reboot. */
	public volatile int logins;
	public volatile int reboots;

	public BoxStandIn(String boxFolder, int telnetPort, int ftpPort, String password) throws IOException, FtpException {
		this.password = password;
		telnetSocket = new ServerSocket(telnetPort, 5, InetAddress.getLoopbackAddress());
		this.telnetPort = telnetSocket.getLocalPort();
		Thread acceptor = new Thread(this::acceptSessions, "box-telnet");
		acceptor.setDaemon(true);
		acceptor.start();

		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser root = new BaseUser();
		root.setName("root");
		root.setPassword(password);
		root.setHomeDirectory(boxFolder);
		root.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		users.save(root);
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(ftpPort);
		FtpServerFactory factory = new FtpServerFactory();
		factory.setUserManager(users);
		Listener ftpListener = listener.createListener();
		factory.addListener("default", ftpListener);
		ftpServer = factory.createServer();
		ftpServer.start();
		this.ftpPort = ftpListener.getPort();
	}

	public void stop() throws IOException {
		ftpServer.stop();
		telnetSocket.close();
	}

	private void acceptSessions() {
		try {
			while (true) {
				Socket session = telnetSocket.accept();
				Thread shell = new Thread(() -> runSession(session), "box-shell");
				shell.setDaemon(true);
				shell.start();
			}
		} catch (IOException closed) {
			// stop() closed the socket
		}
	}

	private void runSession(Socket session) {
		try (Socket s = session) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			write(out, "login: ");
			String user = readLine(in);
			if (user == null) {
				return;
			}
			boolean passwordRight = true;
			if (!password.isEmpty()) {
				write(out, "Password: ");
				passwordRight = password.equals(readLine(in));
			}
			if (!passwordRight || !user.equals("root")) {
				write(out, "\r\nLogin incorrect\r\n");
				return;
			}
			logins++;
			write(out, "\r\n# ");
			for (String line = readLine(in); line != null; line = readLine(in)) {
				write(out, line + "\r\n");
				if (line.equals("reboot")) {
					reboots++;
					return;
				}
				if (line.equals("logout")) {
					return;
				}
				write(out, "# ");
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** One line without its end; telnet option bytes are skipped. Null at the end of input. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			if (b == IAC) {
				int command = in.read();
				if (command == 250) {
					// subnegotiation: skip to IAC SE
					int prev = 0;
					for (int c = in.read(); c != -1 && !(prev == IAC && c == 240); c = in.read()) {
						prev = c;
					}
				} else if (command >= 251 && command <= 254) {
					in.read();
				}
			} else if (b != '\r' && b != 0) {
				line.write(b);
			}
		}
		return b == -1 && line.size() == 0 ? null : line.toString("UTF-8");
	}

	public static void main(String[] args) throws Exception {
		BoxStandIn box = new BoxStandIn(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]), args.length > 3 ? args[3] : "");
		System.out.println("Box stand-in: telnet on 127.0.0.1:" + box.telnetPort + ", FTP on 127.0.0.1:" + box.ftpPort);
		Thread.currentThread().join();
	}
}
