/*
 * Stand-in for the PIX service and for the loose-receipt upload (type A of setbxinfo.php).
 * pixcriar.php creates a charge in server.db (table pixcobranca: its own txid, copy-and-paste
 * code, expiry), pixregonline.php registers it, pixstatus.php (both hosts) answers its state from
 * server.db; a test marks a charge paid with
 * "update pixcobranca set situacao = 'LIQUIDADO' where txid = ?" through StubServer.db().
 * avulsos() stores the loose receipts an upload holds (table avulsosrecebidos) and answers
 * "#ID: n", n being the upload's number.
 */
package stubserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.UUID;

public class PixScripts {

	// A new charge expires after an hour.
	static final long EXPIRA = 3600;

	static void register(Map<String, StubServer.Script> scripts) {
		scripts.put("pixcriar.php", PixScripts::criar);
		scripts.put("pixregonline.php", PixScripts::registrar);
		scripts.put("pixstatus.php", PixScripts::status);
	}

	private static Connection db() throws Exception {
		Connection c = StubServer.db();
		try (Statement st = c.createStatement()) {
			st.executeUpdate("create table if not exists pixcobranca (txid text primary key, cobrador text, remessa text,"
					+ " inscricao text, nome text, cpf text, referencia text, valor integer, pix text, json text,"
					+ " criado integer, expira integer, situacao text, tipo text)");
			st.executeUpdate("create table if not exists avulsosrecebidos (_id integer primary key autoincrement,"
					+ " envio integer, sigla text, cobrador text, remessa text, inscricao integer, nome text,"
					+ " referencia text, valor integer, datapgto text, horapgto text)");
		}
		return c;
	}

	/** info = hex(sigla|cob|remessa|R|inscricao|nome|cpf|referencia|valorCents) -> pix|txid|json|expira */
	static String criar(Map<String, String> p) throws Exception {
		String[] f = StubServer.unhex(p.get("info")).split("\\|", -1);
		if (f.length != 9)
			return "NO-PIX|parâmetros inválidos";
		if (!f[6].matches("\\d{11}"))
			return "NO-PIX|CPF inválido";
		long valor = Long.parseLong(f[8]);
		String txid = UUID.randomUUID().toString().replace("-", "");
		String pix = copiaECola(txid, valor);
		String json = "{\"txid\":\"" + txid + "\",\"calendario\":{\"expiracao\":" + EXPIRA + "},\"valor\":{\"original\":\""
				+ String.format("%d.%02d", valor / 100, valor % 100) + "\"},\"pixCopiaECola\":\"" + pix
				+ "\",\"infoAdicionais\":[{\"nome\":\"Referencia\",\"valor\":\"" + f[7] + "\"}]}";
		try (Connection c = db(); PreparedStatement st = c.prepareStatement("insert into pixcobranca (txid, cobrador, remessa,"
				+ " inscricao, nome, cpf, referencia, valor, pix, json, criado, expira, situacao)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'INCLUIDO')")) {
			Object[] v = { txid, f[1], f[2], f[4], f[5], f[6], f[7], valor, pix, json, System.currentTimeMillis() / 1000, EXPIRA };
			for (int i = 0; i < v.length; i++)
				st.setObject(i + 1, v[i]);
			st.executeUpdate();
		}
		return pix + "|" + txid + "|" + json + "|" + EXPIRA;
	}

	/** info = hex(P|cob|remessa|tipo|inscricao|nome|cpf|referencia|valor|txid) -> REGISTRADO! */
	static String registrar(Map<String, String> p) throws Exception {
		String[] f = StubServer.unhex(p.get("info")).split("\\|", -1);
		if (f.length != 10)
			return "ERROR|parâmetros inválidos";
		try (Connection c = db(); PreparedStatement st = c.prepareStatement("update pixcobranca set tipo = ?,"
				+ " situacao = case situacao when 'INCLUIDO' then 'REGISTRADO' else situacao end"
				+ " where txid = ? and inscricao = ? and referencia = ?")) {
			st.setString(1, f[3]);
			st.setString(2, f[9]);
			st.setString(3, f[4]);
			st.setString(4, f[7]);
			return st.executeUpdate() == 1 ? "REGISTRADO!" : "ERROR|PIX não encontrado";
		}
	}

	/** info = txid -> LIQUIDADO, or the line situacao|expira|json (no |json when the server holds none) */
	static String status(Map<String, String> p) throws Exception {
		try (Connection c = db(); PreparedStatement st = c.prepareStatement("select situacao, expira, json from pixcobranca where txid = ?")) {
			st.setString(1, p.get("info"));
			ResultSet rs = st.executeQuery();
			if (!rs.next())
				return "NO-PIX";
			if (rs.getString(1).equals("LIQUIDADO"))
				return "LIQUIDADO";
			return rs.getString(1) + "|" + rs.getLong(2) + (rs.getString(3) == null ? "" : "|" + rs.getString(3)) + "\n";
		}
	}

	/**
	 * Type A of setbxinfo.php (AssocScripts dispatches on the type):
	 * info = hex(sigla|cob|remessa|A|qtd|total|#insc;nome;ref;valor;datapgto;horapgto#...) -> #ID: n
	 */
	static String avulsos(Map<String, String> params) throws Exception {
		String[] f = StubServer.unhex(params.get("info")).split("\\|", 7);
		if (f.length != 7 || !f[3].equals("A"))
			return "ERROR";
		String[] rows = f[6].substring(1).split("#");
		long total = 0;
		for (String r : rows)
			total += Long.parseLong(r.split(";", -1)[3]);
		if (rows.length != Integer.parseInt(f[4]) || total != Long.parseLong(f[5]))
			return "ERROR";
		try (Connection c = db()) {
			long envio;
			try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("select coalesce(max(envio), 0) + 1 from avulsosrecebidos")) {
				rs.next();
				envio = rs.getLong(1);
			}
			try (PreparedStatement st = c.prepareStatement("insert into avulsosrecebidos (envio, sigla, cobrador, remessa,"
					+ " inscricao, nome, referencia, valor, datapgto, horapgto) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
				for (String r : rows) {
					String[] v = r.split(";", -1);
					Object[] a = { envio, f[0], f[1], f[2], Long.parseLong(v[0]), v[1], v[2], Long.parseLong(v[3]), v[4], v[5] };
					for (int i = 0; i < a.length; i++)
						st.setObject(i + 1, a[i]);
					st.executeUpdate();
				}
			}
			return "#ID: " + envio;
		}
	}

	// The charge's BR Code (EMV fields, CRC16-CCITT at the end).
	private static String copiaECola(String txid, long valor) {
		String conta = campo("00", "br.gov.bcb.pix") + campo("25", "pix.example/qr/v2/" + txid);
		String s = campo("00", "01") + campo("26", conta) + campo("52", "0000") + campo("53", "986")
				+ campo("54", String.format("%d.%02d", valor / 100, valor % 100)) + campo("58", "BR")
				+ campo("59", "PAX NACIONAL") + campo("60", "CUIABA") + campo("62", campo("05", "***")) + "6304";
		int crc = 0xFFFF;
		for (char ch : s.toCharArray()) {
			crc ^= ch << 8;
			for (int i = 0; i < 8; i++)
				crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
		}
		return s + String.format("%04X", crc);
	}

	private static String campo(String id, String v) {
		return id + String.format("%02d", v.length()) + v;
	}
}
