/*
 * Brings up once per JVM everything the tests talk to. It drops the two test databases on the
 * local MariaDB and runs the portal as a separate Java process on port 18090. It starts a local
 * HTTP proxy that answers from PAGES, and serves the web application from src/main/webapp under
 * Jetty on port 18080. After start, dao, mysadaDao and ioc reach into the running application's
 * Ioc container, while get and post call it over HTTP. start must run before the other members,
 * since Mvcs.ctx is filled only once Jetty has loaded the webapp.
 */
package com.evvolix;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.nutz.dao.Dao;
import org.nutz.mvc.Mvcs;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.Request;
import us.codecraft.webmagic.selector.PlainText;

/**
 * Starts, once for all tests, the portal stand-in and the web application under Jetty on fresh
 * databases (see custom/conf.properties of the tests), and a proxy that serves the pages that
 * jobs fetch with nutz Http.
 */
public class App {

	/**
	 * Base of every call made by get and post; it matches the address Jetty binds in start.
	 */
	public static final String URL = "http://127.0.0.1:18080";

	/**
	 * The pages that the proxy serves, by their full url.
	 */
	public static final Map<String, String> PAGES = new HashMap<String, String>();

	/**
	 * Set only after Jetty has started, so a start that throws is tried again by the next caller.
	 */
	private static boolean started;

	/**
	 * Used for calls without a user. Its CookieManager keeps one session across all anonymous
	 * calls of all test classes.
	 */
	private static final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	/**
	 * Logged in calls keep no session, so that each is made as its own account.
	 */
	private static final HttpClient loginClient = HttpClient.newHttpClient();

	/**
	 * synchronized so that two test classes starting together cannot both run the setup.
	 */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		// The databases are dropped so each run begins empty. The portal's JDBC url creates
		// mysada_test again through createDatabaseIfNotExist.
		try (Connection conn = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "");
				Statement st = conn.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS crawler_test");
			st.execute("DROP DATABASE IF EXISTS mysada_test");
		}
		// The portal is a single source file run by the java launcher with the tests' class path;
		// its output goes to target/portal-stub.log.
		Process portal = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "stubs/PortalStub.java", "18090",
				"jdbc:mariadb://127.0.0.1:3306/mysada_test?createDatabaseIfNotExist=true").redirectErrorStream(true)
				.redirectOutput(new File("target/portal-stub.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(portal::destroy));
		// Polls up to 60 s until port 18090 accepts a connection. The result is not checked, so
		// start goes on even if the port never opens.
		await(() -> {
			try (Socket s = new Socket("127.0.0.1", 18090)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		}, 60);

		// Port 0 lets the system pick any free port, which is read back for http.proxyPort.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", ex -> {
			String page = PAGES.get(ex.getRequestURI().toString());
			byte[] body = (page == null ? "" : page).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(page == null ? 404 : 200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		proxy.start();
		// Only the http properties are set, so https requests are not sent to this proxy.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));

		Server server = new Server(new InetSocketAddress("127.0.0.1", 18080));
		WebAppContext context = new WebAppContext("src/main/webapp", "/");
		// With parent loader priority, classes on the test class path, Nutz among them, come from
		// one loader. The static Mvcs context that the webapp fills is then the one that dao and
		// ioc read.
		context.setParentLoaderPriority(true);
		server.setHandler(context);
		server.start();
		started = true;
	}

	public static Dao dao() {
		return Mvcs.ctx().getDefaultIoc().get(Dao.class, "dao");
	}

	public static Dao mysadaDao() {
		return Mvcs.ctx().getDefaultIoc().get(Dao.class, "mysadaDao");
	}

	public static <T> T ioc(Class<T> type) {
		return Mvcs.ctx().getDefaultIoc().get(type);
	}

	/**
	 * Waits up to the given seconds for the condition.
	 */
	public static boolean await(Callable<Boolean> condition, int seconds) throws Exception {
		// Checks the condition every 100 ms until the deadline: 10 s allows about 100 checks. It
		// returns false once time is up, and the condition may be checked one last time just
		// before then.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			if (condition.call()) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	public static HttpResponse<String> get(String path, String user) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(URL + path)).GET(), user);
	}

	/**
	 * Posts a form of name, value pairs.
	 */
	public static HttpResponse<String> post(String path, String user, String... form) throws Exception {
		StringBuilder sb = new StringBuilder();
		// form holds name, value pairs, so its length must be even; an odd length throws
		// ArrayIndexOutOfBoundsException. Both parts are URL-encoded, so ("a", "x y") becomes
		// a=x+y.
		for (int i = 0; i < form.length; i += 2) {
			sb.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		return send(HttpRequest.newBuilder(URI.create(URL + path)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(sb.toString())), user);
	}

	private static HttpResponse<String> send(HttpRequest.Builder request, String user) throws Exception {
		// A null user sends the call anonymously on the cookie-keeping client.
		if (user == null) {
			return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
		}
		// Basic credentials use the user name as both name and password.
		request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + user).getBytes(StandardCharsets.UTF_8)));
		return loginClient.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * A downloaded page as webmagic hands it to a processor.
	 */
	public static Page page(Request request, String html) {
		// The page is built without a download, so tests can pass saved HTML straight to a
		// processor.
		Page page = new Page();
		page.setRequest(request);
		page.setUrl(new PlainText(request.getUrl()));
		page.setRawText(html);
		return page;
	}
}
