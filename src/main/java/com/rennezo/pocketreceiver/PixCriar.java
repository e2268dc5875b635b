/*
 * Shows a member's charge details from the intent extras in locked fields and, on request, has a
 * web endpoint create a Pix copy-and-paste code for them. onClick checks the CPF and the locally
 * stored Pix record. criarPIX sends the request, and salvarPIX stores the reply and stamps the
 * payment date and time on the debit or avulso record. registrarPIX then reports the txid back and
 * marks the record as registered. The fields filled in onCreate are read later by the asynchronous
 * callbacks, and failures are logged through salvarErro.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

public class PixCriar extends Activity implements View.OnClickListener {

	/**
	 * Static, yet replaced on every onCreate, so callbacks that run later use whichever instances
	 * were set last.
	 */
	private static MyTools mt;
	private static MyPrefs mp;
    /**
     * Replaced for each request; a callback dismisses whatever dialog this field holds when it
     * runs.
     */
    private ProgressDialog myDialog;
    private String nome, cpf, referencia, tipo;
    /**
     * valor is in cents, as its display divides it by 100.
     */
    private Long inscricao, valor, id;
    
    @Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.criarpix);

		definirEventos();

		mt = new MyTools(this);
		mp = new MyPrefs(this);
		
		inscricao = null;
		nome = null;
		cpf = null;
		referencia  = null;
		valor = null;
		tipo = null;
		id = null;
		
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			// Bundle.getLong returns 0 for an absent key, so these Long fields come back as 0
			// rather than null.
			inscricao = extras.getLong("inscricao");
			nome = extras.getString("nome");
			cpf = extras.getString("CPF");
			referencia = extras.getString("referencia");
			valor = extras.getLong("valor");
			tipo = extras.getString("TIPO");
			id = extras.getLong("ID");
			
			// With no usable CPF in the extras, it is looked up in the local member repository by
			// inscricao.
			if (cpf == null || cpf.trim().isEmpty()) {
				if (inscricao != null) {
					RepositorioAssociado repo_assoc = new RepositorioAssociado(this);
					cpf = repo_assoc.buscaCPFAssociado(inscricao);
				}
			}
		
			if (inscricao != null) {
				TextView txt = (TextView) findViewById(R.id.edtInscricao);
				if (txt != null) {
			        txt.setText(inscricao.toString());
					txt.setEnabled(false);
				}
			}
			if (nome != null) {
				TextView txt = (TextView) findViewById(R.id.edtNome);
				if (txt != null) {
			        txt.setText(nome);
					txt.setEnabled(false);
				}
			}
			if (cpf != null) {
				TextView txt = (TextView) findViewById(R.id.edtCPF);
				if (txt != null) {
			        txt.setText(cpf.trim());
					// The CPF field stays editable only when it is blank or fails mt.isCPF, so a
					// valid stored CPF cannot be changed.
					txt.setEnabled(cpf.trim().isEmpty() || !mt.isCPF(cpf));
				}
			}
			if (referencia != null) {
				TextView txt = (TextView) findViewById(R.id.edtReferencia);
				if (txt != null) {
			        txt.setText(referencia);
					txt.setEnabled(false);
				}
			}
			if (valor != null) {
				TextView txt = (TextView) findViewById(R.id.edtValor);
				if (txt != null) {
	  		        // Uses the device locale's currency format with exactly two decimals; for
	  		        // example, valor 12345 becomes 123.45 before formatting.
	  		        NumberFormat nf = NumberFormat.getCurrencyInstance();
			        nf.setMinimumFractionDigits(2);
			        nf.setMaximumFractionDigits(2);
			        Double val = (double) valor / 100;
			        String strVal = nf.format( val );
			        txt.setText(strVal);
					txt.setEnabled(false);
				}
			}
			if (id == null) {
				id = 0L;
			}
		} else {
			mt.toast("Parametros não fornecidos para criar o pix.");
		}
	}

	/**
	 * Runs before mt and mp are built, so it only attaches the click listeners.
	 */
	private void definirEventos() {
		View btn = findViewById(R.id.btnCriarPIX);
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnVoltar);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnVoltar:
			this.finish();
			break;
		case R.id.btnCriarPIX:
			TextView txt = (TextView) findViewById(R.id.edtCPF);
			String sCPF = txt.getText().toString().trim();
			// After mt.onlyDigits the value must be exactly 11 characters long, or the user is
			// asked for the CPF.
			sCPF = mt.onlyDigits(sCPF);
			if (sCPF.length() != 11) {
				mt.aviso("Informe o CPF do associado!");
			} else {
				// The typed CPF is used when the field was editable: none was passed in or found
				// for the member, or the stored one fails mt.isCPF.
				if (cpf == null || cpf.trim().isEmpty() || !mt.isCPF(cpf)) {
					cpf = sCPF;		
				}
				// An empty stored code means no Pix exists yet, and a stored code that
				// chkExpiracaoPix reports as expired is also replaced. Otherwise creation is
				// refused.
				String pix = Main.reposit_cob.pegaRegistroPix(inscricao.toString(), referencia, tipo);
				boolean expirado = Main.reposit_cob.chkExpiracaoPix(inscricao.toString(), referencia, tipo);
				if (pix.isEmpty() || expirado) {
					criarPIX();
				} else {
					mt.aviso("PIX já foi criado!");
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void criarPIX() {
		// Creation goes ahead if either mt.isOnline or mt.isWiFi reports a connection.
		if (!mt.isOnline() && !mt.isWiFi()) {
			mt.aviso("Você está sem conexão.\nNão é possível gerar o PIX.");
		} else {
			String sSigla = mp.getEmpresaSigla();
			String sCob = mp.codigoRecebedor();
			if (sSigla.equals("") || sCob.equals("")) {
				mt.aviso("Informações para acesso online não registradas.\nPor favor contate sua central.");
			} else {
				myDialog = new ProgressDialog(this);
				myDialog.setMessage("Criando PIX copia e cola.\nPor favor aguarde...");
				myDialog.setCancelable(false);
				myDialog.show();
				// Pipe-separated payload with a literal R in the fourth field. Null fields are
				// concatenated as the text "null", and valor goes in raw cents.
				String info = mp.getEmpresaSigla() 
						+ "|" + sCob 
						+ "|" + Main.reposit_cob.CobradorRemessa(1L)
						+ "|R|" + inscricao
						+ "|" + nome
						+ "|" + cpf
						+ "|" + referencia
						+ "|" + valor;
				String sURLBase = "https://app-server.example/";
				// substring(sSigla.length()) cuts off the leading production code; with sSigla
				// "AB", "AB|..." becomes the homologation code followed by "|...".
				if (mp.HomologacaoAtiva()) {
					// The homologation endpoint gets the homologation company code in the first field.
					info = mp.getEmpresaSiglaHomolog() + info.substring(sSigla.length());
					sURLBase += "pixhomolog/";
				} else {
					sURLBase += "pixapi/";
				}
		        // The whole payload travels hex-encoded in the single info query parameter.
		        String myURL = sURLBase + "pixcriar.php?info=" + mt.convertStringToHex(info);
		        AsyncHttpClient client = new AsyncHttpClient();
		        client.get(myURL, new AsyncHttpResponseHandler() {
	                @Override
	                public void onSuccess(String response) {
						if(myDialog.isShowing()) {
							myDialog.dismiss();
						}
						// Replies are checked in this order: empty, NO-TOKEN|, NO-PIX|, an HTML
						// busy page, and only then parsed as Pix data.
						if (response.trim().length() == 0) {
			        		mt.aviso("Servidor não enviou resposta.");
			        	} else if (response.trim().startsWith("NO-TOKEN|")) {
							mt.aviso("Não foi possível solicitar a criação do PIX.");
							salvarErro(response);
			        	} else if (response.trim().startsWith("NO-PIX|")) {
							mt.aviso("Não foi possível criar o PIX.");
							salvarErro(response);
			        	} else {
				        	Locale ptBr = new Locale("pt", "BR");
							// Lower-casing with a fixed pt-BR locale lets the HTML markers match
							// whatever case the server sends.
							String resp = response.trim().toLowerCase(ptBr);
							if (resp.contains("<!doctype html>") ||
								resp.contains("<title>one moment, please")) {
								mt.aviso("Servidor ocupado!\nAguarde alguns minutos e tente novamente por favor.");
							} else {
								// Any exception from saving the Pix, stamping the receipt or
								// starting registration is shown and logged instead of escaping
								// the callback.
								try {
									salvarPIX(response.trim());											
								} catch (Exception e) {
									mt.longtoast("Não foi possivel salvar as informações do PIX.");
									salvarErro("Não foi possivel salvar as informações do PIX."
											+ "|" + e.getMessage());
								}
							}
			        	}
	                }
	                @Override
	                public void onFailure(Throwable e, String response) {
						if(myDialog.isShowing()) {
							myDialog.dismiss();
						}
						mt.aviso("Não foi possível contatar o servidor.");
						salvarErro(e.getMessage());	
						if (response != null && !response.isEmpty()) {
							salvarErro(response);
						}
	                }
	            });
			}
		}
	}
	
	/**
	 * Second request, sent only after the Pix was saved locally. It sends mode P or H instead of
	 * the company code, the real tipo, and the txid at the end.
	 */
	private void registrarPIX(String txid) {
		if (!mt.isOnline() && !mt.isWiFi()) {
			mt.aviso("Você está sem conexão.\nNão é possível registrar o PIX.");
		} else {
			String sSigla = mp.getEmpresaSigla();
			String sCob = mp.codigoRecebedor();
			if (sSigla.equals("") || sCob.equals("")) {
				mt.aviso("Informações para acesso online não registradas.\nPor favor contate sua central.");
			} else {
				String sURLBase = "https://app-server.example/";
				String sModo = "P";
				if (mp.HomologacaoAtiva()) {
					sModo = "H";
				}
				myDialog = new ProgressDialog(this);
				myDialog.setMessage("Registrando o PIX online.\nPor favor aguarde...");
				myDialog.setCancelable(false);
				myDialog.show();
				String info = sModo	+ "|" + sCob 
						+ "|" + Main.reposit_cob.CobradorRemessa(1L)
						+ "|" + tipo
						+ "|" + inscricao
						+ "|" + nome
						+ "|" + cpf
						+ "|" + referencia
						+ "|" + valor
						+ "|" + txid;
		        String myURL = sURLBase + "pixregonline.php?info=" + mt.convertStringToHex(info);
		        AsyncHttpClient client = new AsyncHttpClient();
		        client.get(myURL, new AsyncHttpResponseHandler() {
	                @Override
	                public void onSuccess(String response) {
						if(myDialog.isShowing()) {
							myDialog.dismiss();
						}
						if (response.trim().length() == 0) {
			        		mt.aviso("Servidor não enviou resposta.");
			        	} else if (response.trim().startsWith("ERROR|")) {
							mt.aviso("Não foi possível registrar o PIX online.");
							salvarErro(response);
			        	} else if (response.trim().startsWith("REGISTRADO!")) {
							try {
								String erro = Main.reposit_cob.regPixOnline(
										inscricao.toString(),
										referencia,
										tipo);
								if (erro.isEmpty()) {
									mt.aviso("PIX Registrado!");
									finish();
								} else {
									mt.aviso("Erro ao salvar informações de registro do PIX:\n" + erro);
								}
							} catch (Exception e) {
								mt.longtoast("Não foi possivel salvar as informações de registro do PIX.");
								salvarErro("Não foi possivel salvar as informações de registro do PIX."
										+ "|" + e.getMessage());
							}
			        	} else {
							// Any other reply leaves the registration state unknown; the raw text
							// is logged for later checking.
							mt.aviso("Não foi possível identificar se o PIX online foi registrado.");
							salvarErro(response);
			        	}
	                }
	                @Override
	                public void onFailure(Throwable e, String response) {
						if(myDialog.isShowing()) {
							myDialog.dismiss();
						}
						mt.aviso("Não foi possível contatar o servidor.");
						salvarErro(e.getMessage());	
						if (response != null && !response.isEmpty()) {
							salvarErro(response);
						}
	                }
	            });
			}
		}
	}

	/**
	 * The regex "[|]+" merges consecutive pipes, so an empty field shrinks the result; for
	 * example, "a||b|c" gives three parts and is rejected.
	 */
	private void salvarPIX(String info) {
		String[] aInfo;
		String delims = "[|]+";
		String pix, txid, json, expira;
		// Expected response: pix|txid|json|expira
		aInfo = info.split(delims);
		if (aInfo.length != 4) {
			mt.msgerro("Informações retornadas inconsistentes.\nPor favor contate o suporte.");
		} else {
			pix = aInfo[0];
			txid = aInfo[1];
			json = aInfo[2];
			expira = aInfo[3];
			// An empty return means the row was stored. Only then is the receipt stamped and
			// online registration started, in that order.
			String erro = Main.reposit_cob.registrarPix(
					inscricao.toString(), 
					nome,
					cpf,
					referencia,
					valor.toString(), 
					tipo, 
					txid, 
					pix, 
					json, 
					expira, 
					id.toString());
			if (erro.isEmpty()) {
	        	mt.aviso("PIX criado!");
	        	atualizarDataHoraRecibo();
	        	registrarPIX(txid);
			} else {
				mt.aviso("Erro ao salvar informações do PIX:\n" + erro);
			}
		}
	}

	/**
	 * Writes the current device date as yyyy-MM-dd and time as HH:mm to the record found by id: a
	 * Debito when tipo is "R", an Avulso otherwise.
	 */
	private void atualizarDataHoraRecibo() {
		Calendar cal = Calendar.getInstance();
		int dia = cal.get(Calendar.DATE);
		// Calendar.MONTH counts from zero, so March gives 2 and becomes 3, formatted "03"; day 5
		// at 9:07 gives "05" and "09:07".
		int mes = cal.get(Calendar.MONTH) + 1;
		int ano = cal.get(Calendar.YEAR);
		int hora = cal.get(Calendar.HOUR_OF_DAY);
		int minuto = cal.get(Calendar.MINUTE);
		
        NumberFormat nf = NumberFormat.getIntegerInstance();
        nf.setMinimumIntegerDigits(2);
        nf.setMaximumIntegerDigits(2);
        String sData = String.valueOf(ano) + "-" + nf.format(mes) + "-" + nf.format(dia);
        String sHora = nf.format(hora) + ":" + nf.format(minuto);
        if (tipo.equals("R")) {
        	RepositorioDebito reposit_debito = new RepositorioDebito(this);
        	Debito deb = reposit_debito.buscarDebitoId(id);
        	deb.datapgto = sData;
        	deb.horapgto = sHora;
        	reposit_debito.atualizar(deb);
        } else {
        	RepositorioAvulso reposit_avulso = new RepositorioAvulso(this);
        	Avulso a = reposit_avulso.buscarAvulsoId(id);
        	a.datapgto = sData;
        	a.horapgto = sHora;
        	reposit_avulso.atualizar(a);
        }
	}
	
	/**
	 * Creates the registraerro table on demand and skips logging if that fails. If registrarErro
	 * fails, one attempt is made to log that failure, and its result is ignored.
	 */
	private void salvarErro(String msg) {
		String erro = "";
		if (!Main.reposit_cob.sqliteTableExists("registraerro")) {
			erro = Main.reposit_cob.sqliteCreateRegistraErro();
			if (!erro.isEmpty()) {
				mt.aviso("Falha ao criar tabela para registro de erros: " + erro);
			}
		}
		if (erro.isEmpty()) {
			erro = Main.reposit_cob.registrarErro(msg);
			if (!erro.isEmpty()) {
				erro = Main.reposit_cob.registrarErro("Falha ao registrar erro: " + erro);	
			}
		}
	}
	
}
