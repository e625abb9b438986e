/*
 * Stand-in for the M2D server, which can't be had here: a small HTTP server on 127.0.0.1 that
 * serves the marker files and the manual from a folder.
 *
 * Start: java stubs/M2dServer.java DIR PORT
 *   GET /dbdownloadfilev3.php?searchfile=NAME&playtime=MS  the bytes of DIR/NAME.m2d, or else the
 *                                                        text NAME ("no marker file for this mp3")
 *   GET /M2Ddata/FILE                                      the bytes of DIR/FILE, or else 404
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class M2dServer {

	public static void main(String[] args) throws IOException {
		Path dir = Path.of(args[0]);
		int port = Integer.parseInt(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/dbdownloadfilev3.php", exchange -> {
			String name = parameter(exchange.getRequestURI().getRawQuery(), "searchfile");
			Path m2d = dir.resolve(name + ".m2d");
			send(exchange, 200, Files.isRegularFile(m2d) ? Files.readAllBytes(m2d)
					: name.getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/M2Ddata/", exchange -> {
			Path file = dir.resolve(exchange.getRequestURI().getPath().substring("/M2Ddata/".length()));
			if (Files.isRegularFile(file)) {
				send(exchange, 200, Files.readAllBytes(file));
			} else {
				send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		System.out.println("M2dServer serving " + dir + " on http://127.0.0.1:" + port);
	}

	private static String parameter(String query, String key) {
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] parts = pair.split("=", 2);
			if (parts[0].equals(key) && parts.length == 2) {
				return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
