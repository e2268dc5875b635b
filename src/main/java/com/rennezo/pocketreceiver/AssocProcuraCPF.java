/*
 * Lets the user type a CPF on on-screen digit buttons and find the matching associate, first in
 * the local repositories and then, if allowed, on a server. One local match opens the Assoc
 * screen, several open AssocListaCPF, and none can lead to a yes/no dialog and an HTTP GET. The
 * server reply is hex-decoded, split on pipes into 23 fields and saved as an associate, a debit
 * and service notes, and then the associate screen is opened. onClick stores sCPF and onCreate
 * builds getinfourl, and the later network callbacks read both; insc_cpf carries the inscrição to
 * the dialog that opens the associate after the user confirms.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class AssocProcuraCPF extends Activity implements View.OnClickListener {

	private static final String TAG = "pocketreceiver";
	
	/**
	 * Public static repositories, replaced each time onCreate runs; the network callbacks and
	 * insereDados use them.
	 */
	public static RepositorioAssociado reposit_assoc;
	public static RepositorioDebito reposit_deb;
	public static RepositorioServicoUtilizado reposit_serv;
	private static MyTools mt;	
	private static MyPrefs mp;
	private ProgressDialog myDialog;
	
	/**
	 * Holds the sentinel "none" when no server URL is set up, and the full script URL otherwise;
	 * onClick checks it before offering an online search.
	 */
	private static String getinfourl;
	private static final String scriptphp = "/v9/getinfoadcpf.php?info=";	
	
	/**
	 * Set when Procurar is pressed and later written into the new associate record by insereDados.
	 */
	private String sCPF;	
	/**
	 * Written in insereDados just before msgCarregaAsso, because that dialog's OK listener runs
	 * later and needs the inscrição.
	 */
	private long insc_cpf;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assoc_procurar_cpf);

		reposit_assoc = new RepositorioAssociado(this);
		reposit_deb = new RepositorioDebito(this);
		reposit_serv = new RepositorioServicoUtilizado(this);
		mt = new MyTools(this);
		mp = new MyPrefs(this);
		
		String sCNPJ = mp.getEmpresaCNPJ();
		getinfourl = mt.getInfoURL(sCNPJ);
		// The script path is appended only to a real URL, so the "none" sentinel stays as it is
		// for the check in onClick.
		if (!getinfourl.equals("none")) {
			getinfourl = getinfourl + scriptphp;
		}
		
		defineEventButtons();
	}
	
	private void defineEventButtons() {
		View btn;
		btn = findViewById(R.id.btnN9);  
		btn.setOnClickListener(this);		
		btn = findViewById(R.id.btnN8);  
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnN7);  
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnN6);  
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnN5);  
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnN4);  
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnN3);  
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnN2);  
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnN1);  
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnN0);  
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnApagar);  
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnVoltar);  
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnLimpar);  
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnProcurar);  
		btn.setOnClickListener(this);
	}
	
	/**
	 * Looks up the associate by inscrição and passes its row id as "_id"; a missing row only shows
	 * a toast.
	 */
	private void carregaAsso(long inscricao) {
		Associado assoc = reposit_assoc.buscarAssociadoInscricao(inscricao);
		if (assoc != null) {
			Intent it = new Intent(this, Assoc.class);
			// passar dados do associado como parâmetro ...
			it.putExtra("_id", assoc.id);
			startActivity(it);
		} else {
			Toast.makeText(this, "Associado não encontrado!", Toast.LENGTH_SHORT).show();
		}
	}

	// captura o evento click dos botões
	public void onClick(View v) {
		// verifica qual botão foi pressionado
		TextView txtCPF = (TextView) findViewById(R.id.edtCPF);
		// Only the digit cases leave key non-null, and the append at the end of the method depends
		// on that.
		String key = null;
		long qtd, inscricao;
		switch (v.getId()) {
		case R.id.btnN9:
			key = "9";
			break;
		case R.id.btnN8:
			key = "8";
			break;
		case R.id.btnN7:
			key = "7";
			break;
		case R.id.btnN6:
			key = "6";
			break;
		case R.id.btnN5:
			key = "5";
			break;
		case R.id.btnN4:
			key = "4";
			break;
		case R.id.btnN3:
			key = "3";
			break;
		case R.id.btnN2:
			key = "2";
			break;
		case R.id.btnN1:
			key = "1";
			break;
		case R.id.btnN0:
			key = "0";
			break;
		case R.id.btnApagar:  
			// pega o texto atual
			key = txtCPF.getText().toString();
			// se houver texto, remove o último caractere
			if (key.length() > 0) {
				// Drops the last character, for example "123" becomes "12"; an empty field is left
				// unchanged.
				key = key.substring(0, key.length() - 1);
				txtCPF.setText(key);
			}
			key = null;
			break;
		case R.id.btnLimpar:
			// limpa o edit text
			txtCPF.setText("");
			key = null;
			break;
		case R.id.btnVoltar:
			finish();
			break;
		case R.id.btnProcurar:
			sCPF = txtCPF.getText().toString().trim();
			// Requires exactly 11 characters after trimming, then branches on how many local
			// associates have this CPF.
			if (sCPF.length() == 11) {
				qtd = reposit_assoc.NumAssociadosCPF(sCPF);
				if (qtd == 1) {
					inscricao = reposit_assoc.InscricaoAssociadosCPF(sCPF);
					carregaAsso(inscricao);
				} else if (qtd > 1) {
					// With more than one match, AssocListaCPF gets the CPF and does the listing
					// itself.
					Intent it = new Intent(this, AssocListaCPF.class);
					// passar dados do associado como parâmetro ...
					it.putExtra("CPF", sCPF);
					startActivity(it);
				} else {
					// The online search is offered only when a server URL exists and both company
					// checks in MyPrefs pass.
					if ( (!getinfourl.equals("none"))                   &&
						 (mp.empresaDefinida(false))                    && 
						 (mp.empresaOnlineLiberado(false)) ) {
						verificarOnline("CPF não encontrado nesta remessa.\nDeseja procurar online?");
					} else {
						mt.aviso("CPF não encontrado nesta remessa.");
					}	
				}
			} else {
				mt.aviso("Informe O CPF com 11 dígitos.");
			}
			break;
		default:
			break;
		}
		// acrescenta o número pressionado ao texto atual
		if (key != null) txtCPF.setText(txtCPF.getText() + key);
	}	
	
	/**
	 * Turns the Procurar button off while a request is in flight and back on when it ends.
	 */
	private void botaoProcurar(boolean estado) {
		View btn;
		btn = findViewById(R.id.btnProcurar);  
		btn.setEnabled(estado);
	}	
	
	private void verificarOnline(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		       .setIcon(R.drawable.ic_question)
		       .setCancelable(false)
		       .setPositiveButton(" Sim ", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		    			// The request starts only if mobile data or Wi-Fi is available; otherwise
		    			// a notice is shown and nothing is sent.
		    			if (mt.isOnline() || mt.isWiFi()) {
		    				getOnlineInfo();
		    			} else {
		    				mt.aviso("Conexão de dados/Wi-Fi não está disponível.\nPor favor verifique.");
		    			}
		           }
		       })
		       .setNegativeButton(" Não ", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Shows the message as a warning dialog, and its OK button then opens the associate stored in
	 * insc_cpf.
	 */
	private void msgCarregaAsso(String mensagem) {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle("Aviso");
		alert.setIcon(R.drawable.ic_warning);
		alert.setMessage(mensagem);
		alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
			    carregaAsso(insc_cpf);
			  }
		} );
		alert.show();
	}
	
	private void insereDados(String response) {
		// The regex treats a run of pipes as one separator, so "a||b" splits into two fields and
		// not three; trailing empty fields are also dropped by split.
		String    delims = "[|]+";
		String    myResp = mt.convertHexToString(response);
		
		String[]  aResp  = myResp.split(delims);
		
		// Any reply that does not split into exactly 23 fields is reported as inconsistent and
		// nothing is saved.
		if (aResp.length == 23) {
			
			long idasso = -1;
			long iddeb = -1;
			
			// Long.valueOf throws on non-numeric text; the try around insereDados in getOnlineInfo
			// catches it and shows it as an error.
			long inscricao = Long.valueOf(aResp[0]).longValue();
			long filial    = Long.valueOf(aResp[1]).longValue();
			long val       = Long.valueOf(aResp[6]).longValue();
			long adcremacao= Long.valueOf(aResp[19]).longValue();
			long adesao    = Long.valueOf(aResp[20]).longValue();
			long capela    = Long.valueOf(aResp[21]).longValue();
			
			// verifica se o associado já existe ...
			if (reposit_assoc.NumAssociadosInscricao(inscricao) > 0) {
				idasso = inscricao;
			} else {
				// insere os dados
				Associado associado = new Associado();
				associado.id         = 0;
				associado.inscricao  = inscricao;
				associado.filial     = filial;
				associado.nome       = aResp[2];
				associado.endereco   = aResp[7];
				associado.bairro     = aResp[8];
				// observação ...
				if (!aResp[12].equals("(none)")) {
					associado.obs = aResp[12];
				} else {
					associado.obs = "";
				}
				// verifica o status ...
				if (!aResp[3].equals("1")) {
					if (associado.obs.isEmpty()) {
						associado.obs = "status=" + aResp[14];
					} else {
						associado.obs = "status=" + aResp[14] + "|" + associado.obs;
					}	
				}
				// complemento do endereço ...
				if (!aResp[13].equals("(none)")) {
				    associado.complemento = aResp[13];
				}
				// formata a cidade ...
				if (!aResp[9].equals("(none)")) {
				    // A suffix of "XX" stores the city alone; otherwise the two are joined, for
				    // example "A" and "B" give "A-B".
				    if (aResp[10].equals("XX")) {
				    	associado.cidade = aResp[9];
				    } else {
				    	associado.cidade = aResp[9] + "-" + aResp[10];
				    }	
				}  
				// identificador da área
				associado.area         = aResp[11];
				if (!aResp[15].equals("(none)")) {
				   associado.telefone1 = aResp[15];
				}  
				if (!aResp[16].equals("(none)")) {
				   associado.telefone2 = aResp[16];
				}
				if (!aResp[17].equals("(none)")) {
				   associado.celular   = aResp[17];
				}
				associado.ultimoreceb  = aResp[18];
				associado.status       = "0";
				associado.qtdrecibos   = 0;
				associado.usaragenda   = "N";
				associado.origem       = "S";  // Servidor ...
				associado.cpf          = sCPF;
				// The new record counts exactly one debit, whose total is the value from field 6.
				associado.numdeb       = 1;
				associado.totdeb       = val;
				associado.sync         = 0;
				associado.iddb         = 0;
				associado.diavcto      = 0;
				associado.vctoproximo  = "";
				associado.cartacob     = "";
				associado.ultimavisita = "";            				
				try {
					// salvar o registro do cliente ...
					idasso = reposit_assoc.salvar(associado);
				} catch (Exception e) {
					Log.e(TAG, "Erro ao salvar o associado: "+e.getMessage());
				}
			}
			// inserir a mensalidade
			if ( (idasso >= 0) && (!aResp[4].trim().equals("(NONE)")) ) {
				// verifica se a mensalidade existe
				long existe = reposit_deb.existeDebitoReferencia(inscricao, aResp[4]);
				// existeDebitoReferencia returns -1 when the check fails and 0 when no debit with
				// this reference exists; any other value skips the insert.
				if (existe == -1) {
					mt.aviso("Não foi possível verificar a mensalidade.");
				} else {
					if (existe == 0) {
						// insere a mensalidade
						Debito debito = new Debito();
						debito.id         = 0;
						debito.inscricao  = inscricao;
						debito.filial     = filial;
						debito.referencia = aResp[4];
						debito.vencimento = aResp[5];
						debito.valor      = val;
						debito.sequencia  = 0;
						debito.formapg    = 0;
						debito.bandeira   = 0;
						debito.recebido   = 0;
						debito.marcado    = 0;
						debito.iddb       = 0;
						debito.impresso   = 0;
						debito.sync       = 0;
						try {
							// iddeb stays -1 unless this call saves a new debit, and the message
							// branch below depends on that.
							iddeb = reposit_deb.salvar(debito); 
						} catch (Exception e) {
							Log.e(TAG, "Erro ao salvar o debito: " + e.getMessage());
						}
					}
				}
			}
			// verificar adesionista, cremação e capela ...
			if (adcremacao > 0) {
				reposit_serv.inserirInfoAdesao(inscricao, "MSG-CREMACAO");
			}
			if (adesao > 0) {
				reposit_serv.inserirInfoAdesao(inscricao, "MSG-ADESAO");
			}
			// This note is added when the capela value is zero, while the two above need values
			// greater than zero.
			if (capela == 0) {
				reposit_serv.inserirInfoAdesao(inscricao, "MSG-CAPELA");
			}
			if (idasso >= 0) {
				insc_cpf = inscricao;
				if (aResp[4].trim().equals("(NONE)")) {
					msgCarregaAsso("Não existem mensalidades em aberto.");
				} else {
					// When no debit row was inserted by this call, a notice is shown first and the
					// associate is opened after OK.
					if (iddeb == -1) {
						msgCarregaAsso("Não foi possível inserir informações de débitos.");
					} else {
						carregaAsso(inscricao);
					}	
				}
			} else {
				// Não foi possível inserir no banco de dados.
				// Mostra o erro para o usuário 
				mt.aviso("Não foi possível inserir os dados do Associado." +
				    	"\nInscrição: " + aResp[0] +
				    	"\nTitular: " + aResp[2] +
				    	"\nRef: "+ aResp[4] + 
				    	"\nVencimento: "+ aResp[5] +
				    	"\nValor: "+ aResp[6]);
			}
		} else {
			mt.msgerro("Informações retornadas inconsistentes.\nPor favor contate o suporte.");
		}	
	}
	
	private void getOnlineInfo() {
		final TextView txtCPF;
		// An empty company abbreviation means there is nothing to send, so no request is made.
		if (!mp.getEmpresaSigla().equals("")) {
			// The button is disabled first so repeated taps cannot start more requests; both
			// callbacks enable it again.
			botaoProcurar(false);
			myDialog = new ProgressDialog(this);
			myDialog.setMessage("Conectando com o servidor.\nPor favor aguarde...");
			myDialog.setCancelable(false);
			myDialog.show();
			txtCPF = (TextView) findViewById(R.id.edtCPF);
			// The query is the abbreviation and the CPF joined by '|', hex-encoded and appended
			// after "info=".
			String info = mp.getEmpresaSigla() + '|' + txtCPF.getText().toString().trim();
			String myURL = getinfourl + mt.convertStringToHex(info);
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(myURL, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					System.out.println(response);
					// Closes the progress dialog only if it is still showing, before any notice
					// replaces it.
					if (myDialog.isShowing()) {
						myDialog.dismiss();
					}
					if (response.length() == 0) {
						mt.aviso("Não foi possível conectar ao servidor.\nVerifique sua conexão e tente novamente por favor.");
					} else {
						// These fixed replies are status codes from the server and are shown as
						// notices, not parsed as data.
						if (response.equals("UNKNOW1")) {
							mt.aviso("Empresa não liberada para acesso online.");
						} else if (response.equals("UNKNOW2")) {
							mt.aviso("CPF não localizado no cadastro de associados.");
						} else if (response.equals("DB_ERROR")) {
							mt.aviso("Ocorreu uma falha ao realizar a consulta.\nPor favor contate o suporte.");
						} else if (response.startsWith("MSGREJECT")) {
							// substring(10) drops the 9 characters of "MSGREJECT" and one more
							// character, then shows the rest.
							mt.aviso(response.substring(10));
						} else {
							try {
								insereDados(response);
							} catch (Exception e) {
								mt.msgerro("Não foi possível realizar esta operação.\nErro: " + e.getMessage());
							}	
						}	
					}	
					botaoProcurar(true);
				}

				@Override
				public void onFailure(Throwable e, String response) {
					// On failure nothing is saved; the dialog is closed and the exception message
					// is shown.
					if (myDialog.isShowing()) {
						myDialog.dismiss();
					}
					mt.msgerro("Não foi possível contatar o servidor.\nErro: " + e.getMessage());
					botaoProcurar(true);
				}	
			} );
		} else {
			mt.aviso("Informações para acesso online não registradas.\nTente reativar o dispositivo.\nPersistindo o problema contate o suporte");
		}	
	}

}
