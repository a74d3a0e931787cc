/*
 * Stand-in for the app's content server (DorvovioConstants.xmlFile), which can't be had here. It
 * serves the files under a folder (stubs/content) by the request's path, whatever host the URL
 * names, so that the JVM's proxy setting (http.proxyHost, http.proxyPort) points the app's fixed
 * URLs at this machine.
 *
 * Alone: java stubs/src/com/dorvovio/stubs/ContentServer.java [port] [folder]
 */
package com.dorvovio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ContentServer {

	private final HttpServer server;

	private final Path root;

	public ContentServer(int port, Path folder) throws IOException {
		root = folder.toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	/** Serves stubs/content on a free port and points the JVM's HTTP proxy at it. */
	public static ContentServer startAsProxy() throws IOException {
		ContentServer server = new ContentServer(0, Paths.get("stubs", "content"));
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
		if (!file.startsWith(root) || !Files.isRegularFile(file)) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file);
		String type = Files.probeContentType(file);
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/content");
		ContentServer server = new ContentServer(port, folder);
		System.out.println("Serving " + server.root + " on localhost:" + server.port()
				+ "; point a JVM at it with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=" + server.port());
	}
}
