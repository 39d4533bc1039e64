/*
 * Stand-in for the news site (www.newsportal.example and www.channel.example), which can't be
 * reached here: a small HTTP server that answers, for both hosts, every /api2 feed the app asks
 * for, computed from a data file (see news.txt), and serves a placeholder for each picture the
 * data names. The app reaches it through the JVM's http.proxyHost and http.proxyPort settings.
 */
package newsstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the data file once, when constructed, into tab-separated records grouped by kind, and
 * collects the picture paths from the src attributes in news intros and from photo URLs; each
 * request is then answered with feed XML built from those records, with the one placeholder PNG
 * for a collected path, or with 404.
 */
public class NewsServer implements HttpHandler {

	public static final String DEFAULT_DATA = "stubs/host/newsstub/news.txt";
	static final String PICTURE = "stubs/host/newsstub/picture.png";

	// the fields of each kind of record in the data file, in their order
	private static final Map<String, String[]> FIELDS = Map.of(
			"category", new String[] { "id", "post_title" },
			"news", new String[] { "id", "category", "title", "intro", "url" },
			"breaking", new String[] { "news" },
			"video", new String[] { "title", "url" },
			"photo", new String[] { "title", "url" });
	private static final Pattern SRC = Pattern.compile("src=\"([^\"]+)\"");

	private final Map<String, List<Map<String, String>>> records = new HashMap<>();
	private final Set<String> pictures = new HashSet<>();
	private final byte[] picture;

	NewsServer(Path data) throws IOException {
		for (String kind : FIELDS.keySet()) {
			records.put(kind, new ArrayList<>());
		}
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			String[] values = line.split("\t");
			String[] names = FIELDS.get(values[0]);
			if (names == null) { // comments and blank lines
				continue;
			}
			Map<String, String> record = new HashMap<>();
			for (int i = 0; i < names.length; i++) {
				record.put(names[i], values[i + 1]);
			}
			records.get(values[0]).add(record);
		}
		for (Map<String, String> item : records.get("news")) {
			Matcher m = SRC.matcher(item.get("intro"));
			while (m.find()) {
				pictures.add("/" + m.group(1));
			}
		}
		for (Map<String, String> photo : records.get("photo")) {
			pictures.add(URI.create(photo.get("url")).getPath());
		}
		picture = Files.readAllBytes(Paths.get(PICTURE));
	}

	// Starts the server on this machine for the data file, and points the JVM's HTTP proxy at it
	public static void start(String dataFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new NewsServer(Paths.get(dataFile)));
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath();
		String query = uri.getQuery() == null ? "" : uri.getQuery();
		String id = query.startsWith("id=") ? query.substring(3) : null;
		String xml = null;
		if (path.startsWith("/api2/")) {
			xml = feed(path.substring(6), id);
		}
		if (xml != null) {
			send(exchange, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
		} else if (pictures.contains(path)) {
			send(exchange, "image/png", picture);
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		}
	}

	// The XML of a feed, or null for a feed the site has not
	String feed(String name, String id) {
		List<Map<String, String>> news = records.get("news");
		switch (name) {
		case "category_sagar.php":
			return xml("categories", records.get("category"), "id", "post_title");
		case "breaking_news.php":
			return xml("Breaking_Newas", records.get("breaking"), "news");
		case "sub_cat_news.php":
			return xml("news", having(news, "category", id), "id", "title", "intro");
		case "more_news_of_sub_cat.php":
			return xml("news", having(news, "id", id), "title", "intro", "url");
		case "taza_khabar.php":
			List<Map<String, String>> latest = new ArrayList<>();
			if (!news.isEmpty()) {
				Map<String, String> item = news.get(news.size() - 1);
				latest.add(Map.of("news", "<h2>" + item.get("title") + "</h2>" + item.get("intro")));
			}
			return xml("Taza_khabar", latest, "news");
		case "videos.php":
			return xml("video", records.get("video"), "title", "url");
		case "photos.php":
			return xml("photo", records.get("photo"), "title", "url");
		default:
			return null;
		}
	}

	private static List<Map<String, String>> having(List<Map<String, String>> list, String field,
			String value) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> record : list) {
			if (record.get(field).equals(value)) {
				found.add(record);
			}
		}
		return found;
	}

	private static String xml(String tag, List<Map<String, String>> list, String... fields) {
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n");
		for (Map<String, String> record : list) {
			out.append("<").append(tag).append(">");
			for (String field : fields) {
				out.append("<").append(field).append(">").append(escape(record.get(field)))
						.append("</").append(field).append(">");
			}
			out.append("</").append(tag).append(">\n");
		}
		return out.append("</root>\n").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
