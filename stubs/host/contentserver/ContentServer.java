// A small working replacement of the app's content server: serves the content files in stubs/content.
package contentserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContentServer {

	private static final String API = "/api.json/";
	private static final String BANNERS = "/api/banners_for_todo.json/";
	private static final String IMAGES = "/banners/";

	private final File mContentDir;
	private final ObjectMapper mMapper = new ObjectMapper();
	private final Map<String, Integer> mCounts = new ConcurrentHashMap<>();
	private final Map<String, String> mQueries = new ConcurrentHashMap<>();
	private HttpServer mServer;

	public ContentServer(File contentDir) {
		mContentDir = contentDir;
	}

	public int start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
		return mServer.getAddress().getPort();
	}

	public void stop() {
		if (mServer != null) mServer.stop(0);
		mServer = null;
	}

	public int requestCount(String path) { return mCounts.getOrDefault(path, 0); }

	public String lastQuery(String path) { return mQueries.get(path); }

	// The URI is absolute when the server is reached as a proxy, so only its path routes.
	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		mCounts.merge(path, 1, Integer::sum);
		if (query != null) mQueries.put(path, query); else mQueries.remove(path);
		File image = file("banners/" + (path.startsWith(IMAGES) ? path.substring(IMAGES.length()) : ""));
		try {
			if (path.equals(API)) {
				boolean test = query != null && query.contains("test=yes");
				send(exchange, 200, "application/json", Files.readAllBytes(file(test ? "api_test.json" : "api.json").toPath()));
			} else if (path.equals(BANNERS)) {
				JsonNode banners = mMapper.readTree(file("banners.json")).path(param(query, "todo_id"));
				ObjectNode body = mMapper.createObjectNode();
				body.putObject("data").set("banners", banners.isArray() ? banners : mMapper.createArrayNode());
				send(exchange, 200, "application/json", mMapper.writeValueAsBytes(body));
			} else if (image.isFile() && path.indexOf('/', IMAGES.length()) < 0 && !path.contains("..")) {
				send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
			} else {
				send(exchange, 404, "text/plain", "Not found".getBytes());
			}
		} finally { exchange.close(); }
	}

	private File file(String name) { return new File(mContentDir, name); }

	private static String param(String query, String name) {
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
		}
		return "";
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
