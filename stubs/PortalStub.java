/*
 * Stand-in for the news portal, which can't be had here. It answers the two calls that
 * CrawlerQueue makes, /ar_AE/api/add_article and /ar_AE/api/add_video, storing each post as a row
 * of the portal database's news table (schema and categories in portal.sql beside this file), and
 * answers JSON.
 *
 * Run: java -cp <class path with the MariaDB driver> stubs/PortalStub.java [port] [jdbc url]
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
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class PortalStub {

	private static String jdbcUrl;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		jdbcUrl = args.length > 1 ? args[1] : "jdbc:mariadb://127.0.0.1:3306/mysada?createDatabaseIfNotExist=true";
		Path schema = Path.of("stubs", "portal.sql");
		try (Connection conn = connect(); Statement st = conn.createStatement()) {
			for (String sql : Files.readString(schema).replaceAll("(?m)^--.*$", "").split(";")) {
				if (!sql.isBlank()) {
					st.execute(sql);
				}
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ar_AE/api/add_article", ex -> add(ex, "article"));
		server.createContext("/ar_AE/api/add_video", ex -> add(ex, "video"));
		server.start();
		System.out.println("portal stand-in on port " + port);
	}

	private static Connection connect() throws Exception {
		return DriverManager.getConnection(jdbcUrl, "root", "");
	}

	private static void add(HttpExchange ex, String posttype) throws IOException {
		Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String reply;
		int code = 200;
		try (Connection conn = connect();
				PreparedStatement ps = conn.prepareStatement("INSERT INTO news (title, description, content, status, posttype, categories,"
						+ " sub_categories, created_by, img_url, link, tags, format_date) VALUES (?, ?, ?, 0, ?, ?, ?, ?, ?, ?, ?, ?)",
						Statement.RETURN_GENERATED_KEYS)) {
			ps.setString(1, p.get("title"));
			ps.setString(2, p.get("description"));
			ps.setString(3, p.get("content"));
			ps.setString(4, posttype);
			ps.setString(5, "[\"" + p.getOrDefault("categories", "") + "\"]");
			ps.setString(6, p.get("sub_categories"));
			ps.setLong(7, Long.parseLong(p.getOrDefault("created_by", "0")));
			ps.setString(8, p.get("img_url"));
			ps.setString(9, p.get("link"));
			ps.setString(10, p.get("tags"));
			ps.setString(11, p.get("format_date"));
			ps.executeUpdate();
			try (ResultSet keys = ps.getGeneratedKeys()) {
				keys.next();
				reply = "{\"success\":\"ok\",\"id\":" + keys.getLong(1) + "}";
			}
		} catch (Exception e) {
			code = 500;
			reply = "{\"success\":\"fail\",\"message\":\"" + String.valueOf(e.getMessage()).replace("\"", "'") + "\"}";
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> form(String body) {
		Map<String, String> map = new HashMap<>();
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}
}
