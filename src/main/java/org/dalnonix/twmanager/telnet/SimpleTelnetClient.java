package org.dalnonix.twmanager.telnet;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;

import org.apache.commons.net.telnet.TelnetClient;

/**
 * One telnet session to the box: lines are sent with a CR LF end, and replies are read up to an
 * awaited text.
 */
public class SimpleTelnetClient {
	private final String host;
	private final int port;
	private final TelnetClient telnet = new TelnetClient();
	private Reader in;
	private PrintStream out;

	public SimpleTelnetClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void connect() throws IOException {
		telnet.connect(host, port);
		in = new InputStreamReader(telnet.getInputStream(), "UTF-8");
		out = new PrintStream(telnet.getOutputStream(), true, "UTF-8");
	}

	public void send(String line) {
		out.print(line + "\r\n");
		out.flush();
	}

	/**
	 * Reads until text has arrived and returns everything read since the previous wait, text
	 * included. Throws when the session ends first.
	 */
	public String waitFor(String text) throws InterruptedException {
		StringBuilder sb = new StringBuilder();
		try {
			int c;
			while ((c = in.read()) != -1) {
				sb.append((char) c);
				if (sb.length() >= text.length() && sb.substring(sb.length() - text.length()).equals(text)) {
					return sb.toString();
				}
			}
		} catch (IOException e) {
			throw new InterruptedException(e.getMessage());
		}
		throw new InterruptedException("Telnet session closed while waiting for \"" + text + "\"");
	}

	public String sendAndWaitFor(String cmd, String text) throws InterruptedException {
		send(cmd);
		return waitFor(text);
	}
}
