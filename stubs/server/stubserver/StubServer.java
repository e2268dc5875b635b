/*
 * Stand-in for the company's servers, run on this machine by the tests and the start command.
 * The app's host names point here through stubs/hosts (-Djdk.net.hosts.file). It answers the
 * scripts the app calls from its own data folder (target/stubdata): files it serves, and
 * server.db, a SQLite database built from stubs/remessa.sql (plus stubs/server.sql, rows that
 * only the server holds). Ports: 80 and 8098 (HTTP), 443 (HTTPS), 8901 (the PC on the local
 * network).
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class StubServer {

	/** A script (xxx.php): answers the request's parameters, or null for "not found". */
	public interface Script {
		String answer(Map<String, String> params) throws Exception;
	}

	public static final File HOME = new File(System.getProperty("stubserver.home", "stubs"));
	public static final File DATA = new File(System.getProperty("stubserver.data", "target/stubdata"));
	public static final String KEYSTORE = System.getProperty("javax.net.ssl.trustStore", "target/stubserver.p12");

	// The sample company and collector whose remessa the server holds.
	public static final String PASTA = "paxnacional";
	public static final String COBRADOR = "101";

	private static final Map<String, Script> scripts = new HashMap<String, Script>();
	static {
		// Activation is a licence server: its stand-in always refuses.
		scripts.put("chkenterprise.php", p -> "UNKNOW");
		// "111" when the file exists.
		scripts.put("chkdat.php", p -> file(unhex(p.get("info"))).isFile() ? "111" : "000");
		ConfigScripts.register(scripts);
		SyncScripts.register(scripts);
		AssocScripts.register(scripts);
		CardScripts.register(scripts);
		PixScripts.register(scripts);
	}

	private static HttpServer[] servers;

	/** Starts the server once for this JVM, on a new data folder; later calls leave it running. */
	public static synchronized void start() throws Exception {
		if (servers != null)
			return;
		reset();
		SSLContext ssl = SSLContext.getInstance("TLS");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		ssl.init(kmf.getKeyManagers(), null, null);
		// JSSE builds its tables of curves now, while the JDK's providers come first: once Robolectric
		// has put Conscrypt first, that first build fails and no handshake is answered.
		ssl.createSSLEngine();
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		servers = new HttpServer[] { HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https,
				HttpServer.create(new InetSocketAddress("127.0.0.1", 8098), 0),
				HttpServer.create(new InetSocketAddress("127.0.0.1", 8901), 0) };
		for (HttpServer s : servers) {
			s.createContext("/", StubServer::handle);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
	}

	public static synchronized void stop() {
		if (servers != null)
			for (HttpServer s : servers)
				s.stop(0);
		servers = null;
	}

	/** Lays the data folder anew: server.db and the collector's remessa file in each place the app looks. */
	public static void reset() throws Exception {
		deleteTree(DATA);
		DATA.mkdirs();
		File db = new File(DATA, "server.db");
		runSql(db, new File(HOME, "remessa.sql"), new File(HOME, "server.sql"));
		File remessa = new File(DATA, "remessa.db");
		runSql(remessa, new File(HOME, "remessa.sql"));
		for (String path : new String[] { "custdata/pocketreceiver/" + PASTA + "/cob" + COBRADOR + "/pocketreceiverdb.zip",
				"pocket/" + PASTA + "/cob" + COBRADOR + "/pocketreceiverdb.zip",
				"remessas/cob" + COBRADOR + "/exportar/pocketreceiverdb.dat" }) {
			File f = file(path);
			f.getParentFile().mkdirs();
			Files.copy(remessa.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		ConfigScripts.reset();
	}

	/** A connection to the server's own database. */
	public static Connection db() throws Exception {
		return connect(new File(DATA, "server.db"));
	}

	// The driver is called directly: DriverManager refuses it to the tests' own class loader.
	private static Connection connect(File db) throws Exception {
		return new org.sqlite.JDBC().connect("jdbc:sqlite:" + db.getPath(), new java.util.Properties());
	}

	private static void runSql(File db, File... sqls) throws Exception {
		try (Connection c = connect(db); Statement st = c.createStatement()) {
			for (File sql : sqls) {
				if (!sql.isFile())
					continue;
				for (String cmd : new String(Files.readAllBytes(sql.toPath()), StandardCharsets.UTF_8)
						.replaceAll("(?m)^--.*$", "").split(";\\s*\n"))
					if (!cmd.trim().isEmpty())
						st.executeUpdate(cmd);
			}
		}
	}

	/** A file of the data folder, by the path the app names (leading slashes and ".." left out). */
	public static File file(String path) {
		return new File(DATA, path.replace("..", "").replaceAll("^/+", ""));
	}

	public static String hex(String s) {
		StringBuilder sb = new StringBuilder();
		for (byte b : s.getBytes(StandardCharsets.UTF_8))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	public static String unhex(String h) {
		if (h == null)
			return "";
		byte[] b = new byte[h.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
		return new String(b, StandardCharsets.UTF_8);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = null;
		try {
			Script script = scripts.get(path.substring(path.lastIndexOf('/') + 1));
			if (script != null) {
				String answer = script.answer(params(ex));
				if (answer != null)
					body = answer.getBytes(StandardCharsets.UTF_8);
			} else {
				File f = file(URLDecoder.decode(path, "UTF-8"));
				if (f.isFile())
					body = Files.readAllBytes(f.toPath());
			}
		} catch (Exception e) {
			body = ("EXCEPTION: " + e).getBytes(StandardCharsets.UTF_8);
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		ByteArrayOutputStream post = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(post);
		String all = (q == null ? "" : q) + "&" + post.toString("UTF-8");
		for (String kv : all.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return p;
	}

	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				deleteTree(c);
		f.delete();
	}

	/** The start command's server: runs until the process ends. */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server on 127.0.0.1:80, 443, 8098, 8901; data in " + DATA);
	}
}
