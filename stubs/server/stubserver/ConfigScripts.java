/*
 * The stand-in's part for the Configurações screens: filever.php (Atualizar: the version of a
 * published file, from server.db's table arquivos) and, at each reset, the files those screens
 * fetch: the company logo, the published APK and the connection test page.
 */
package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

class ConfigScripts {

	static void register(Map<String, StubServer.Script> scripts) {
		// The version of the named file, or "UNKNOW" when the server doesn't publish it.
		scripts.put("filever.php", p -> {
			try (Connection c = StubServer.db();
					PreparedStatement st = c.prepareStatement("select versao from arquivos where nome = ?")) {
				st.setString(1, p.get("info"));
				try (ResultSet rs = st.executeQuery()) {
					return rs.next() ? rs.getString(1) : "UNKNOW";
				}
			}
		});
	}

	/** Lays the files of these screens in the data folder (called by StubServer.reset). */
	static void reset() throws Exception {
		File base = StubServer.HOME.getAbsoluteFile().getParentFile();
		// The company logo: the app's own logo drawable.
		copy(new File(base, "src/main/res/drawable/ic_logo_pocket.png"),
				"custdata/pocketreceiver/" + StubServer.PASTA + "/mylogo.png");
		copy(new File(StubServer.HOME, "www/teste.html"), "teste.html");
		// The published APK: the app's package as the build makes it (unsigned).
		try (Connection c = StubServer.db();
				PreparedStatement st = c.prepareStatement("select caminho from arquivos where nome = ?")) {
			st.setString(1, "POCKETRECEIVER.APK");
			try (ResultSet rs = st.executeQuery()) {
				if (rs.next())
					copy(new File(base, "target/resources.ap_"), rs.getString(1));
			}
		}
	}

	private static void copy(File from, String path) throws Exception {
		if (!from.isFile())
			return;
		File to = StubServer.file(path);
		to.getParentFile().mkdirs();
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
