/*
 * Stand-in for the upload of the day's work (setbaixas.php, posted by SincronizarWeb and
 * DescarregarRedeLocal): "dados" is the record RepositorioCobrador.geraBaixas built and "info"
 * the file it goes to under the collector's folder (the folder chkdat.php looks in), both hex.
 * Like a PHP script writing a file, it stores the record only in a folder that exists and
 * answers "111" when stored, "000" otherwise.
 */
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class SyncScripts {

	static void register(Map<String, StubServer.Script> scripts) {
		scripts.put("setbaixas.php", p -> {
			String info = StubServer.unhex(p.get("info"));
			File f = StubServer.file(info);
			if (info.isEmpty() || p.get("dados") == null || !f.getParentFile().isDirectory())
				return "000";
			Files.write(f.toPath(), StubServer.unhex(p.get("dados")).getBytes(StandardCharsets.UTF_8));
			return "111";
		});
	}
}
