// Stand-in for the stats server that step2 reports each quiz run to (appstats.example), which can't be had here.
// It answers fnName=addcount by counting the calls for each appname and market, replying with the new count.
// Start: java stubs/appstats.java [port]   (port 8080 when none is given); the app reaches it through
// the JDK's proxy settings http.proxyHost=127.0.0.1 and http.proxyPort=<port>.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class appstats {
	public static void main(String[] args) throws Exception {
		Map<String, Integer> counts = new HashMap<String, Integer>();
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/tuangou/handler.php", exchange -> {
			Map<String, String> query = new HashMap<String, String>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : (raw == null ? "" : raw).split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			if ("addcount".equals(query.get("fnName"))) {
				byte[] body = String.valueOf(counts.merge(query.get("appname") + "," + query.get("market"), 1, Integer::sum))
						.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(400, -1);
			}
			exchange.close();
		});
		server.start();
		System.out.println("appstats stand-in on 127.0.0.1:" + port);
	}
}
