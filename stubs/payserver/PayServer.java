// Stand-in for the pay server that Payelex asks for an app's channels and for an order's status.
// It listens on 127.0.0.1 only, answers the channels from a JSON file, and every check unpaid.
//   java -cp target/classes payserver.PayServer PORT CHANNELS_JSON
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class PayServer {
	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("pay server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/payelex/");
	}

	/** Port 0 takes a free one. */
	public static HttpServer start(int port, String channelsFile) throws IOException {
		final byte[] channels = Files.readAllBytes(Paths.get(channelsFile));
		final Map<String, Integer> orders = new HashMap<String, Integer>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/payelex/api/mobile/channels.php", exchange -> answer(exchange, channels));
		server.createContext("/payelex/api/mobile/check.php", exchange -> {
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			String key = query.get("app_id") + "/" + query.get("uid") + "/" + query.get("product_id");
			int id;
			synchronized (orders) {
				orders.putIfAbsent(key, orders.size() + 1);
				id = orders.get(key);
			}
			answer(exchange, ("{\"orderId\":\"" + id + "\",\"transId\":\"T" + id + "\",\"appId\":" + quote(query.get("app_id"))
					+ ",\"uid\":" + quote(query.get("uid")) + ",\"productId\":" + quote(query.get("product_id"))
					+ ",\"status\":\"UNPAID\",\"lastUpdate\":" + System.currentTimeMillis() + "}").getBytes(StandardCharsets.UTF_8));
		});
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static String quote(String text) {
		return text == null ? "null" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
