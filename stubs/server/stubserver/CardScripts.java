/*
 * Stand-in scripts of the associado's card (Assoc): getinfod.php (installments the remessa
 * lacks), getinfodep.php (dependents) and getinfoant.php (options to pay installments in
 * advance). Each answers from server.db, hex-encoded (StubServer.hex) like the company's
 * server, or with the plain markers the card knows (UNKNOW1, UNKNOW2, NODEPS).
 */
package stubserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.Map;

public class CardScripts {

	static void register(Map<String, StubServer.Script> scripts) {
		scripts.put("getinfod.php", CardScripts::parcelas);
		scripts.put("getinfodep.php", CardScripts::dependentes);
		scripts.put("getinfoant.php", CardScripts::antecipacao);
	}

	/** info = sigla|inscricao|maior vencimento local (or "(none)"): up to three later open installments. */
	static String parcelas(Map<String, String> p) throws Exception {
		String[] info = StubServer.unhex(p.get("info")).split("\\|");
		if (info.length < 3 || info[0].isEmpty())
			return "UNKNOW1";
		String venc = info[2].equals("(none)") ? "" : info[2];
		StringBuilder sb = new StringBuilder();
		int n = 0;
		try (Connection c = StubServer.db(); PreparedStatement st = c.prepareStatement(
				"select referencia, vencimento, valor from debitos where inscricao = ? and recebido = 0 and vencimento > ? order by vencimento limit 3")) {
			st.setLong(1, Long.parseLong(info[1]));
			st.setString(2, venc);
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				sb.append("|").append(rs.getString(1)).append("|").append(rs.getString(2)).append("|").append(rs.getLong(3));
				n++;
			}
		}
		if (n == 0)
			return "UNKNOW2";
		// The card expects exactly three triples; the unused ones are filled with "(none)".
		for (int i = n; i < 3; i++)
			sb.append("|(none)|(none)|(none)");
		return StubServer.hex(n + sb.toString());
	}

	/**
	 * info = sigla|inscricao: the open monthly fees of the associado's dependents, as
	 * "n|referencia|vencimento|valor|...", which the card adds to its installments; or NODEPS.
	 */
	static String dependentes(Map<String, String> p) throws Exception {
		String[] info = StubServer.unhex(p.get("info")).split("\\|");
		if (info.length < 2 || info[0].isEmpty())
			return "UNKNOW1";
		StringBuilder sb = new StringBuilder();
		int n = 0;
		try (Connection c = StubServer.db(); PreparedStatement st = c.prepareStatement(
				"select referencia, vencimento, valor from mensalidadesdependentes where inscricao = ? order by vencimento")) {
			st.setLong(1, Long.parseLong(info[1]));
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				sb.append("|").append(rs.getString(1)).append("|").append(rs.getString(2)).append("|").append(rs.getLong(3));
				n++;
			}
		}
		return n == 0 ? "NODEPS" : StubServer.hex(n + sb.toString());
	}

	/**
	 * info = sigla|inscricao|yyyy-MM-01: "firstVenc|n;ref;valor;valorDesc|..." for 1 to 12
	 * installments from the associado's next vencimento, at its monthly fee (valormensalidade)
	 * less the discount of tabeladescontos for that many installments.
	 */
	static String antecipacao(Map<String, String> p) throws Exception {
		String[] info = StubServer.unhex(p.get("info")).split("\\|");
		if (info.length < 3 || info[0].isEmpty())
			return "UNKNOW1";
		long insc = Long.parseLong(info[1]);
		try (Connection c = StubServer.db()) {
			long mensal = 0;
			String proximo = "";
			try (PreparedStatement st = c.prepareStatement(
					"select v.valor, a.vctoproximo from valormensalidade v join associados a on a.inscricao = v.inscricao where v.inscricao = ?")) {
				st.setLong(1, insc);
				ResultSet rs = st.executeQuery();
				if (rs.next()) {
					mensal = rs.getLong(1);
					proximo = rs.getString(2);
				}
			}
			if (mensal == 0 || proximo == null || proximo.isEmpty())
				return "UNKNOW2";
			LocalDate first = LocalDate.parse(proximo);
			StringBuilder sb = new StringBuilder(first.toString());
			for (int n = 1; n <= 12; n++) {
				long desconto = 0;
				try (PreparedStatement st = c.prepareStatement(
						"select coalesce(max(desconto), 0) from tabeladescontos where parcelas <= ?")) {
					st.setInt(1, n);
					ResultSet rs = st.executeQuery();
					if (rs.next())
						desconto = rs.getLong(1);
				}
				String ref = ref(first);
				if (n > 1)
					ref = ref + "a" + ref(first.plusMonths(n - 1));
				long valor = mensal * n;
				long valorDesc = valor * (100 - desconto) / 100;
				sb.append("|").append(n).append(";").append(ref).append(";").append(valor / 100.0).append(";").append(valorDesc / 100.0);
			}
			return StubServer.hex(sb.toString());
		}
	}

	private static String ref(LocalDate d) {
		return String.format("%02d/%d", d.getMonthValue(), d.getYear());
	}
}
