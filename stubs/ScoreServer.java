/*
 * Stand-in for the high-score server that ScoreClient posts to, which cannot be had here.
 * A small working replacement written from ScoreClient's calls, with the JDK alone: it keeps
 * the posted scores in memory and answers from them. Start it with
 *
 *     java stubs/ScoreServer.java PORT
 *
 * and point the emulator's java.net at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 * It listens on 127.0.0.1 only.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

	/** The entries of each game and sub-game ("gid/sgd"): a player name and a score. */
	private static final Map<String, List<Object[]>> tables = new HashMap<>();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/rxscadd.php", exchange -> answer(exchange, true));
		server.createContext("/rxscretrieve.php", exchange -> answer(exchange, false));
		server.start();
		System.out.println("Score server listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	private static void answer(HttpExchange exchange, boolean add) throws IOException {
		Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
		String key = form.get("gid") + "/" + form.get("sgd");
		String reply;
		synchronized (tables) {
			List<Object[]> table = tables.computeIfAbsent(key, k -> new ArrayList<>());
			if (add) {
				String name = form.getOrDefault("pid", "");
				table.add(new Object[] { name, Integer.valueOf(Integer.parseInt(form.get("score"))) });
				table.sort((a, b) -> ((Integer) b[1]).compareTo((Integer) a[1]));
				reply = "000 " + name;
			}
			else {
				int start = Integer.parseInt(form.getOrDefault("start", "0"));
				StringBuilder list = new StringBuilder();
				for (int i = Math.max(0, start); i < table.size(); i++) {
					list.append(table.get(i)[1]).append(';').append(table.get(i)[0]).append(';');
				}
				// A non-numeric field ends the list for the client.
				reply = list.length() == 0 ? "201 No scores found" : "000 " + list + "END;";
			}
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toString(StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
