/*
 * STAND-IN, not the real web host: a small HTTP server for the EPG web host that the app names
 * (http://epg-logos.example/epg/). It serves the files of a folder by the request's path
 * (/epg/<name>.xml, /epg/logo/<name>.gif) and answers 404 for a missing one. The app reaches it
 * through the JVM's proxy setting: http.proxyHost=127.0.0.1 and http.proxyPort=<port>.
 * Start: EpgHostStandIn <folder> <port>; port 0 takes a free one.
 */
package org.dalnonix.twmanager.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class EpgHostStandIn {
	private final HttpServer server;

	public EpgHostStandIn(String folder, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			// a proxied request carries the whole URL; its path names the file
			Path file = Paths.get(folder, exchange.getRequestURI().getPath());
			if (Files.isRegularFile(file)) {
				byte[] body = Files.readAllBytes(file);
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		EpgHostStandIn host = new EpgHostStandIn(args[0], Integer.parseInt(args[1]));
		System.out.println("EPG host stand-in on 127.0.0.1:" + host.getPort() + " for the proxy settings http.proxyHost/http.proxyPort");
	}
}
