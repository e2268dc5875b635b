/*
 * Stand-in scripts of the associados screens (AssocProcuraInscricao, AssocProcuraCPF and
 * AssocProcura ▸ Sincronizar): the online lookup of an associado by inscrição or CPF and the
 * online registration of received installments, answered from and written to server.db.
 */
package stubserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

class AssocScripts {

	static void register(Map<String, StubServer.Script> scripts) {
		// info = hex("sigla|inscricao")
		scripts.put("getinfoad.php", p -> getInfo(p.get("info"), "a.inscricao = ?"));
		// info = hex("sigla|cpf")
		scripts.put("getinfoadcpf.php", p -> getInfo(p.get("info"), "a.CPF = ?"));
		// info = hex("sigla|cobrador|remessa|tipo|...")
		scripts.put("setbxinfo.php", AssocScripts::setBaixas);
	}

	private static boolean empresaLiberada(Connection c, String sigla) throws Exception {
		try (PreparedStatement st = c.prepareStatement("select count(*) from empresas where sigla = ?")) {
			st.setString(1, sigla);
			try (ResultSet rs = st.executeQuery()) {
				return rs.next() && rs.getLong(1) > 0;
			}
		}
	}

	/** The associado and its oldest open installment as the 23 hex-encoded fields the app parses. */
	private static String getInfo(String info, String where) throws Exception {
		String[] req = StubServer.unhex(info).split("[|]");
		if (req.length != 2)
			return "DB_ERROR";
		try (Connection c = StubServer.db()) {
			if (!empresaLiberada(c, req[0]))
				return "UNKNOW1";
			try (PreparedStatement st = c.prepareStatement("select a.inscricao, a.filial, a.nome, a.endereco, a.numero,"
					+ " a.complemento, a.bairro, a.cidade, a.telefone1, a.telefone2, a.celular, a.obs, a.area,"
					+ " a.ultimoreceb, a.CPF, ifnull(k.situacao, '1'), ifnull(k.descricao, 'ATIVO'), ifnull(k.uf, 'MT'),"
					+ " ifnull(k.adcremacao, 0), ifnull(k.adesao, 0), ifnull(k.capelamort, 1)"
					+ " from associados a left join contratos k on k.inscricao = a.inscricao where " + where
					+ " order by a.inscricao limit 1")) {
				st.setString(1, req[1]);
				try (ResultSet rs = st.executeQuery()) {
					if (!rs.next())
						return "UNKNOW2";
					String ref = "(NONE)", venc = "(none)";
					long valor = 0;
					try (PreparedStatement d = c.prepareStatement("select referencia, vencimento, valor from debitos"
							+ " where inscricao = ? and recebido = 0 order by vencimento limit 1")) {
						d.setLong(1, rs.getLong(1));
						try (ResultSet r = d.executeQuery()) {
							if (r.next()) {
								ref = r.getString(1);
								venc = r.getString(2);
								valor = r.getLong(3);
							}
						}
					}
					String endereco = rs.getString(4) + (isEmpty(rs.getString(5)) ? "" : ", " + rs.getString(5));
					// Empty fields would vanish in the app's split on "[|]+": absent values go as
					// "(none)", and a missing CPF as a blank (the app trims it).
					String[] f = { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(16), ref, venc,
							String.valueOf(valor), endereco, rs.getString(7), none(rs.getString(8)), rs.getString(18),
							rs.getString(13), none(rs.getString(12)), none(rs.getString(6)), rs.getString(17),
							none(rs.getString(9)), none(rs.getString(10)), none(rs.getString(11)), none(rs.getString(14)),
							rs.getString(19), rs.getString(20), rs.getString(21),
							isEmpty(rs.getString(15)) ? " " : rs.getString(15) };
					return StubServer.hex(String.join("|", f));
				}
			}
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String none(String s) {
		return isEmpty(s) ? "(none)" : s;
	}

	/**
	 * Registers a batch of baixas: "sigla|cobrador|remessa|tipo|" followed by the records of that
	 * type. Answers "#ID: n" with the batch id the app stamps as sync on what it sent.
	 */
	private static String setBaixas(Map<String, String> params) throws Exception {
		String[] req = StubServer.unhex(params.get("info")).split("[|]");
		if (req.length < 4)
			return "ERROR";
		try (Connection c = StubServer.db()) {
			if (!empresaLiberada(c, req[0]))
				return "UNKNOW1";
			switch (req[3]) {
			case "R":
				return baixasParcelas(c, req);
			case "A":
				return PixScripts.avulsos(params);
			default:
				return "ERROR";
			}
		}
	}

	/** Type R: "qtd|total|#inscricao;referencia;valor;datapgto;horapgto#...". */
	private static String baixasParcelas(Connection c, String[] req) throws Exception {
		if (req.length != 7)
			return "ERROR";
		long qtd = Long.parseLong(req[4]);
		long total = Long.parseLong(req[5]);
		String[] regs = req[6].substring(req[6].indexOf('#') + 1).split("#");
		long soma = 0;
		for (String reg : regs)
			soma += Long.parseLong(reg.split(";", -1)[2]);
		if (regs.length != qtd || soma != total)
			return "ERROR";
		c.setAutoCommit(false);
		long id = novaBaixa(c, req, qtd, total);
		try (PreparedStatement ins = c.prepareStatement("insert into baixasparcelas (baixa, inscricao, referencia, valor,"
				+ " datapgto, horapgto) values (?, ?, ?, ?, ?, ?)");
				PreparedStatement upd = c.prepareStatement("update debitos set recebido = 1, datapgto = ?, horapgto = ?,"
						+ " sync = ? where inscricao = ? and referencia = ?")) {
			for (String reg : regs) {
				String[] v = reg.split(";", -1);
				ins.setLong(1, id);
				ins.setLong(2, Long.parseLong(v[0]));
				ins.setString(3, v[1]);
				ins.setLong(4, Long.parseLong(v[2]));
				ins.setString(5, v[3]);
				ins.setString(6, v[4]);
				ins.executeUpdate();
				upd.setString(1, v[3]);
				upd.setString(2, v[4]);
				upd.setLong(3, id);
				upd.setLong(4, Long.parseLong(v[0]));
				upd.setString(5, v[1]);
				upd.executeUpdate();
			}
		}
		c.commit();
		return "#ID: " + id;
	}

	/** The row of a received batch; its id is the sync id answered to the app. */
	private static long novaBaixa(Connection c, String[] req, long qtd, long total) throws Exception {
		try (PreparedStatement st = c.prepareStatement("insert into baixas (sigla, cobrador, remessa, tipo, qtd, total,"
				+ " dtregistro) values (?, ?, ?, ?, ?, ?, ?)")) {
			st.setString(1, req[0]);
			st.setString(2, req[1]);
			st.setString(3, req[2]);
			st.setString(4, req[3]);
			st.setLong(5, qtd);
			st.setLong(6, total);
			st.setString(7, LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
			st.executeUpdate();
		}
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("select last_insert_rowid()")) {
			rs.next();
			return rs.getLong(1);
		}
	}
}
