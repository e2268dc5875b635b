/*
 * Shows one associate's record and hosts the actions a collector can take on it: viewing debts,
 * dependents and used services, changing status or schedule, issuing standalone receipts and,
 * under the two company flags set in onCreate, handling collection letters, advance-payment
 * receipts and booklets. onCreate loads the associate named by the "_id" extra and turns buttons
 * on or off from the stored company CNPJ and the collector's sync state. It may also switch
 * Bluetooth on, which onDestroy undoes. Online lookups send a '|'-joined query, passed through
 * mt.convertStringToHex, with AsyncHttpClient, share the myDialog progress dialog, and write
 * parsed rows through the repositories before refreshing the screen. Child screens report back
 * through onActivityResult, and onBackPressed returns a status summary, the row id and the list
 * position to the caller.
 */
package com.rennezo.pocketreceiver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Serves as the click listener for every button wired in onCreate; onClick dispatches on the view
 * id, so a button only does something if onCreate registered this class on it.
 */
public class Assoc extends Activity implements View.OnClickListener {
	private static final String TAG = "pocketreceiver";
	private Associado assoc;
	/**
	 * Request code for DebitoPagina; onActivityResult treats result 1 from it as a payment and
	 * result 2 as a status change.
	 */
	private static final int EXIBIR_DEBITOS = 0;
	/**
	 * Sent as the "MODO" extra to AssocListaServicoUtilizado; because the constant is a long,
	 * putExtra stores a long extra, so the receiving screen must read it as a long.
	 */
	private static final long EXIBIR_SERVICOS = 1;
	/**
	 * Extra key that tells PrintIt which document to print; the IMPRIME_NUMEROSORTE, IMPRIME_CARTA
	 * and IMPRIME_CARNE values below are the choices used here.
	 */
	private static final String IMPRIME_ID = "ID_PRN";
	private static final int IMPRIME_NUMEROSORTE = 5;
	private static final int IMPRIME_CARTA = 8;
	private static final int IMPRIME_CARNE = 7;
	private Long id;
	/**
	 * List position handed in by the caller and handed back unchanged in onBackPressed; it stays
	 * -1 only if the extras never set it.
	 */
	private int posicaolista = -1;
	/**
	 * Set to 1 when DebitoPagina returns result 2; onBackPressed then reports result 1 even while
	 * the status is still "0".
	 */
	private int mudoustatus = 0;
	private EditText edtcampo;
	/**
	 * First field of the advance-payment response, forwarded to selecionaGeracaoParcela as
	 * "REF-INI".
	 */
	private String vctoParc;
	/**
	 * True only when onCreate itself switched the adapter on, so onDestroy switches off only a
	 * radio this screen turned on.
	 */
	private boolean bluetoothTurnOff = false;
	/**
	 * Set in onCreate when online lookup is available and the CNPJ equals the first fixed value
	 * there; it gates the CPF, adhesion, advance and letter buttons and sends scheduling straight
	 * to AgendaIncluir.
	 */
	private boolean PAXNACIONAL = false;
	/**
	 * Set from the second fixed CNPJ regardless of the online settings; its only effect is showing
	 * the booklet button.
	 */
	private boolean CAPIMGROSSO = false;
	/**
	 * Static repository handles, rebuilt in every onCreate, so they always belong to the most
	 * recently created instance of this screen.
	 */
	public static RepositorioAssociado reposit_assoc;
	public static RepositorioDebito reposit_deb;
	public static RepositorioAvulso reposit_avulso;
	public static RepositorioDependente reposit_dependente;
	public static RepositorioServicoUtilizado reposit_serv;
	/**
	 * Shared helper objects, also re-created in every onCreate before any other step uses them.
	 */
	private static MyTools mt;
	private static MyPrefs mp;
	/**
	 * Complete endpoint used by syncOnlineInfo; unlike the script paths below it is not joined to
	 * getinfourl.
	 */
	private static final String baixaURL = "https://cobranca.example/v1/setbxinfo.php?info=";
	/**
	 * Relative script paths that onCreate appends to getinfourl when online lookup is enabled for
	 * the company.
	 */
	private static final String scriptInfoDeb = "/v9/getinfod.php?info=";
	private static final String scriptInfoDependentes = "/v9/getinfodep.php?info=";
	private static final String scriptInfoAntecipa = "/v9/getinfoant.php?info=";
	/**
	 * These URLs hold "none" until onCreate fills them; code compares them with "none" to decide
	 * whether a lookup is offered at all.
	 */
	private static String infoDebURL = "none";
	private static String infoDependURL = "none";
	private static String infoAntecipaURL = "none";
	private static String getinfourl = "none";
	/**
	 * Three parallel 36-slot arrays filled by getAntecipaParcInfo with, per advance option, the
	 * formatted full value, the formatted discounted value and its reference; unused slots hold
	 * "none" and exibeValores forwards every slot.
	 */
	private String[] strVal = new String[36];
	private String[] strValDesc = new String[36];
	private String[] strRef = new String[36];
	/**
	 * Only the value "S" lets btnLancarAdesao open selecionaAdesao; any other value shows the "not
	 * available" message.
	 */
	private String oferecerAdesao = "N";
	/**
	 * Request codes for startActivityForResult; they differ from each other and from
	 * EXIBIR_DEBITOS so onActivityResult can tell the child screens apart.
	 */
	private static final int SELECIONA_ANTECIPAR_PARC = 1;
	private static final int SELECIONA_ADESAO = 2;
	private static final int ALTERAR_STATUS = 3;
	/**
	 * Text built by exibeNumSorte and reused by the print, WhatsApp and show choices of its
	 * dialog.
	 */
	private String numeroSorte = "";
	/**
	 * Progress dialog shared by the online methods; each replaces it before sending and both
	 * callbacks dismiss it only if it is still showing.
	 */
	private ProgressDialog myDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.associados);
		// Helpers and repositories are built first because the preference, URL, Bluetooth and
		// database steps below all go through them.
		mt = new MyTools(this);
		mp = new MyPrefs(this);
		reposit_assoc = new RepositorioAssociado(this);
		reposit_deb = new RepositorioDebito(this);
		reposit_avulso = new RepositorioAvulso(this);
		reposit_dependente = new RepositorioDependente(this);
		reposit_serv = new RepositorioServicoUtilizado(this);
		String sCNPJ = mp.getEmpresaCNPJ();
		// The debit and dependent URLs are built only when mt.consultaOnline accepts the CNPJ and
		// a base URL exists; otherwise they stay "none" and buscarParcelas reports the search as
		// unavailable.
		getinfourl = mt.getInfoURL(sCNPJ);
		boolean bxonline = mt.baixaOnline(sCNPJ);
		if (mt.consultaOnline(sCNPJ) && !getinfourl.equals("none")) {
			infoDebURL = getinfourl + scriptInfoDeb;
			infoDependURL = getinfourl + scriptInfoDependentes;
			// Because this test sits inside the online check, PAXNACIONAL stays false for this
			// CNPJ whenever online lookup is off.
			if (sCNPJ.equals("03789872000179")) {
				PAXNACIONAL = true;
				infoAntecipaURL = getinfourl + scriptInfoAntecipa;
			}
		}
		CAPIMGROSSO = sCNPJ.equals("06181035000150");
		id = null;
		// Bluetooth is needed only for receipt printing, so a missing or unswitchable adapter
		// produces a warning but the screen still opens; the failure message tells airplane mode
		// apart from other causes.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) { 
			// Dispositivo não possuí Bluetooth 
			mt.aviso("Este dispositivo não suporta Bluetooth!\nA impressão do recibo não poderá ser realizada.");
		} else {
			if (!mBluetoothAdapter.isEnabled()) {
				// se retornar true, deu certo a operação de ligar o bluetooth 
				if (mBluetoothAdapter.enable()) {
					bluetoothTurnOff = true;
				} else {
					if (mt.isAirplaneModeOn(getApplicationContext()))
						mt.aviso("O aparelho está em modo avião.\nNão é possivel ativar o bluetooth.\nPara a impressão do recibo ele deverá ser ativado manualmente.");
					else
						mt.aviso("Não foi possível ativar o bluetooth!\nPara a impressão do recibo ele deverá ser ativado manualmente.");
				}
			} 
		}

		// With no extras the screen closes at once; with extras but no stored row it shows a toast
		// and closes. The return after finish keeps the button setup below from reading a null
		// assoc.
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			// Bundle.getLong gives 0 when "_id" is absent, so the lookup then runs with id 0.
			id = extras.getLong("_id");
			posicaolista = extras.getInt("posicaolista");
			if (id != null) {
				assoc = reposit_assoc.buscarAssociadoId(id);
				if (assoc != null) {
					exibirDadosAssoc();
					if (PAXNACIONAL) {
						// For PAXNACIONAL, origem "N" triggers the warning that the holder's CPF
						// is not registered; btnAjustarCPF acts only on this same value.
						if (assoc.origem.equals("N")) {
							showMsg("O CPF do Titular não esta registrado!");
						}
					}
				} else {
					showMsg("Dados do Associado não foram localizados!");
					finish();
					return;
				}
			}
		} else {
			finish();
			return;
		}

		// Collector sync state; any nonzero value disables the receipt, search and advance buttons
		// here, and onClick reads it again before acting so a change after opening the screen is
		// still caught.
		long sinc = Main.reposit_cob.cobradorSincronizado(1);

		View btn = findViewById(R.id.btnEndereco);
		btn.setOnClickListener(this);

		btn = findViewById(R.id.btnDebitos);
		btn.setOnClickListener(this);

		btn = findViewById(R.id.btnAgenda);
		btn.setOnClickListener(this);
		
		btn = findViewById(R.id.btnStatus);
		btn.setOnClickListener(this);

		btn = findViewById(R.id.btnDependentes);
		btn.setOnClickListener(this);

		btn = findViewById(R.id.btnReciboAvulso);
		btn.setOnClickListener(this);
		btn.setEnabled(sinc == 0);
		
		btn = findViewById(R.id.btnServicosUtilizados);
		btn.setOnClickListener(this);

		btn = findViewById(R.id.btnBuscarParcelas);
		btn.setOnClickListener(this);
		// Parcel search needs both the company's baixaOnline permission and an unsynchronized
		// collector.
		btn.setEnabled(bxonline && sinc == 0);

		btn = findViewById(R.id.btnRegistrarBaixas);
		btn.setVisibility(View.GONE);

		// For PAXNACIONAL the CPF button is disabled once the CPF is registered (origem "S") or
		// the collector is synchronized; for other companies it is hidden.
		btn = findViewById(R.id.btnAjustarCPF);
		if (PAXNACIONAL) {
			btn.setOnClickListener(this);
			if (assoc != null) {
				if (assoc.origem.equals("S") || sinc != 0) {
					btn.setEnabled(false);
				}
			}
		} else btn.setVisibility(View.GONE);
		
		btn = findViewById(R.id.btnLancarAdesao);
		if (PAXNACIONAL) {
			btn.setOnClickListener(this);
		} else btn.setVisibility(View.GONE);
	
		btn = findViewById(R.id.btnAnteciparParcelas);
		if (PAXNACIONAL) {
			btn.setOnClickListener(this);
			btn.setEnabled(sinc == 0);
		} else btn.setVisibility(View.GONE);
		
		btn = findViewById(R.id.btnNumSorte);
		btn.setVisibility(View.GONE);
	
		btn = findViewById(R.id.btnImprimirCarta);
		if (PAXNACIONAL) {
			btn.setOnClickListener(this);	
		} else btn.setVisibility(View.GONE);
		
		btn = findViewById(R.id.btnExibirCarta);
		if (PAXNACIONAL) {
			btn.setOnClickListener(this);			
		} else btn.setVisibility(View.GONE);
		
		btn = findViewById(R.id.btnRegistrarEntregaCarta);
		if (PAXNACIONAL) {
			btn.setOnClickListener(this);			
		} else btn.setVisibility(View.GONE);
		
		// The booklet button exists only for CAPIMGROSSO; it is hidden for every other company.
		btn = findViewById(R.id.btnImprimirCarne);
		if (CAPIMGROSSO) {
			btn.setOnClickListener(this);
		} else btn.setVisibility(View.GONE);
		
		// An obs such as "status=Suspenso|extra" shows "Suspenso": the text after the first '=' is
		// cut at the first '|', but a '|' right after '=' (index 0) leaves the text uncut.
		if (!assoc.obs.isEmpty()) {
			if (assoc.obs.startsWith("status=")) {
				String aviso = assoc.obs.substring(assoc.obs.indexOf("=")+1);
				if (aviso.indexOf("|") > 0)
					aviso = aviso.substring(0,aviso.indexOf("|"));
				mt.aviso("Status do Associado: "+aviso);				
			}
		}
		// The same warning is shown by btnDebitos when no local debits exist, steering the
		// collector to the advance option for associates whose cartacob has this prefix.
		if (assoc.cartacob != null) {
			if (assoc.cartacob.startsWith("202")) {
				mt.aviso("Associado possui carta, utilize a opção Antecipar Parcelas.");
			}
		}
	}

	/**
	 * Fills the read-only fields from assoc; it must run again whenever assoc is replaced or its
	 * counters change, which is why reloads and debit inserts call it.
	 */
	private void exibirDadosAssoc() {
		edtcampo = (EditText) findViewById(R.id.edtInscricao);
		// Non-focusable fields display data but cannot be edited from this screen.
		edtcampo.setFocusable(false);
		edtcampo.setText(String.valueOf(assoc.inscricao));

		edtcampo = (EditText) findViewById(R.id.edtFilial);
		edtcampo.setFocusable(false);
		edtcampo.setText(String.valueOf(assoc.filial));

		edtcampo = (EditText) findViewById(R.id.edtNome);
		edtcampo.setFocusable(false);
		edtcampo.setText(assoc.nome);

		edtcampo = (EditText) findViewById(R.id.edtCPF);
		edtcampo.setFocusable(false);
		// A null or empty CPF shows blank, exactly 11 characters are shown through mt.formataCPF,
		// and any other length is shown raw with an "(inválido)" suffix.
		if (assoc.cpf == null)
			edtcampo.setText("");
		else {
			if (assoc.cpf.isEmpty())
				edtcampo.setText("");
			else {
				if (assoc.cpf.length() != 11)
					edtcampo.setText(assoc.cpf+" (inválido)");
				else
					edtcampo.setText(mt.formataCPF(assoc.cpf));
			}
		}

		edtcampo = (EditText) findViewById(R.id.edtExtra);
		edtcampo.setFocusable(false);
		// origem "R" marks a recurring associate, which onClick also refuses to schedule.
		if (assoc.origem.equals("R"))
			edtcampo.setText("(Recorrente)");
		else
			edtcampo.setText("");

		edtcampo = (EditText) findViewById(R.id.edtUltimoReceb);
		edtcampo.setFocusable(false);
		edtcampo.setText(assoc.ultimoreceb);

		edtcampo = (EditText) findViewById(R.id.edtDiaAgenda);
		edtcampo.setFocusable(false);
		// A payment day of zero or less means none is set and is shown blank.
		if (assoc.diapgto > 0)
			edtcampo.setText(String.valueOf(assoc.diapgto));
		else
			edtcampo.setText("");

		edtcampo = (EditText) findViewById(R.id.edtParcelas);
		edtcampo.setFocusable(false);
		edtcampo.setText(String.valueOf(assoc.numdeb));

		edtcampo = (EditText) findViewById(R.id.edtValor);
		edtcampo.setFocusable(false);
		// totdeb is stored as an integer in hundredths: 12345 becomes 123.45 and is formatted with
		// exactly two decimals in the device's default currency locale, unlike the fixed pt-BR
		// locale used in getAntecipaParcInfo.
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);
		double valor = (double) assoc.totdeb / 100;
		String strVal = nf.format(valor);
		edtcampo.setText(strVal);
	}
	
	@SuppressLint("InflateParams")
	private void editaCPF(final Associado associado) {
		final View textEntryView = LayoutInflater.from(Assoc.this).inflate(
				R.layout.cpf_dialog, null);

		AlertDialog.Builder alert = new AlertDialog.Builder(Assoc.this);
		alert.setTitle("Informe");
		alert.setIcon(R.drawable.ic_edit);
		alert.setMessage("Informe o CPF:");
		alert.setView(textEntryView);
		EditText txtCPF = (EditText) textEntryView
				.findViewById(R.id.txt_cpf);
		// The field is pre-filled with the stored CPF, or left blank when there is none.
		if (associado.cpf == null)
			txtCPF.setText("");
		else {
			if (associado.cpf.isEmpty())
				txtCPF.setText("");
			else
				txtCPF.setText(associado.cpf);
		}
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, 
					int whichButton) {
				// The field is looked up again in the inflated view because this listener runs
				// later, after the user has typed.
				EditText txtCPF = (EditText) textEntryView
						.findViewById(R.id.txt_cpf);
				String strCPF = txtCPF.getText().toString();
				strCPF = mt.onlyDigits(strCPF);
				if (strCPF.length() != 11)
					mt.aviso("CPF inválido!");
				else {
					associado.cpf = strCPF;
					// An associate still in status "0" moves to "9" with obscob "INFORMOU CPF" and
					// a timestamp, so onBackPressed reports result 1; any other status keeps its
					// value and only the CPF changes.
					if (associado.status.equals("0")) {
						associado.status = "9";
						associado.obscob = "INFORMOU CPF";
						Calendar cal = Calendar.getInstance();
						int dia = cal.get(Calendar.DAY_OF_MONTH);
						// datastatus is year-month-day and horastatus hour:minute with two-digit
						// parts, e.g. hour 9 and minute 5 give "09:05"; the year uses
						// String.valueOf because the two-digit maximum would cut it.
						int mes = cal.get(Calendar.MONTH) + 1; // Janeiro é zero
						int ano = cal.get(Calendar.YEAR);
						int hora = cal.get(Calendar.HOUR_OF_DAY);
						int minuto = cal.get(Calendar.MINUTE);
						NumberFormat nf = NumberFormat.getIntegerInstance();
						nf.setMinimumIntegerDigits(2);
						nf.setMaximumIntegerDigits(2);
						associado.datastatus = String.valueOf(ano) + "-"
								+ nf.format(mes) + "-" + nf.format(dia);
						associado.horastatus = nf.format(hora) + ":"
								+ nf.format(minuto);
					}
					// atualizar returning a positive count is taken as success; zero or less shows
					// the error message.
					if (reposit_assoc.atualizar(associado) > 0) {
						mt.aviso("CPF atualizado!");
					} else
						mt.msgerro("Não foi possivel atualizar o CPF.");
				}
			}
		});
		alert.setNegativeButton("Cancela",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
		});
		alert.show();
	}

	/**
	 * The chosen option returns through onActivityResult under SELECIONA_ADESAO and becomes an
	 * adhesion receipt in insereAdesao.
	 */
	private void exibirOpcoesAdesao() {
		Intent it = new Intent(this, selecionaAdesao.class);
		startActivityForResult(it, SELECIONA_ADESAO);
	}

	/**
	 * Decodes the response with mt.convertHexToString, splits on runs of '|' and reads everything
	 * after the first field as reference, due date and value triples, each stored as a debit row.
	 * The count is (length-1)/3, so with 8 fields two triples are used and the last field is
	 * ignored.
	 */
	private void insereDependentes(String response) {
		String myResp = mt.convertHexToString(response);
		String delims = "[|]+";
		// Because the pattern matches runs of '|', an empty field between two separators vanishes
		// and shifts the later fields into different triple positions.
		String[] aResp = myResp.split(delims);
		// String.split returns an empty array only when the decoded text consists solely of '|'
		// characters; any other text gives at least one field.
		if (aResp.length == 0) {
			mt.msgerro("Informações retornadas inconsistentes.\nPor favor contate o suporte.");
		} else {
			String ref;
			String vencto;
			long valor;
			long total = 0;
			int nInc = 0;
			boolean ok = true;
			int elemento = 0;
			// The ok flag stops work at the first triple that insereDebito rejects, including one
			// whose reference already exists; later triples are skipped even if they are new.
			for (int i = 0; i < (aResp.length - 1) / 3; i++) {
				if (ok) {
					ref = aResp[elemento+1];
					vencto = aResp[elemento+2];
					// A non-numeric value throws here; the exception reaches the catch in
					// getDepOnlineInfo, rows inserted before it stay in the database, and numdeb
					// and totdeb are not updated.
					valor = Long.valueOf(aResp[elemento+3]);
					ok = insereDebito(ref,vencto,valor);
					if (ok) {
						nInc++;
						total = total + Long.valueOf(aResp[elemento+3]);
					}
					elemento = elemento + 3;
				}
			}
			// Counters are raised by the number of inserted rows and their summed values, e.g. two
			// rows of 1500 add 2 to numdeb and 3000 to totdeb, then the record is saved and
			// redisplayed.
			if (nInc > 0) {
				// atualiza a quantidade e o total de débitos do associado
				assoc.numdeb = assoc.numdeb + nInc;
				assoc.totdeb = assoc.totdeb + total;
				reposit_assoc.salvar(assoc);
				exibirDadosAssoc();
			}
		}
	}

	/**
	 * Queries the server for the associate's rows using "sigla|inscricao" and hands any non-marker
	 * answer to insereDependentes; an empty company sigla stops before any request is sent.
	 */
	private void getDepOnlineInfo() {
		if (mp.getEmpresaSigla().equals("")) {
			mt.aviso("Informações para acesso online não registradas.\n"+
					"Tente reativar o dispositivo.\n"+
					"Persistindo o problema contate o suporte");
		} else {
			myDialog = new ProgressDialog(Assoc.this);
			myDialog.setMessage("Conectando com o servidor.\nPor favor aguarde...");
			myDialog.setCancelable(false);
			myDialog.show();
			String info = mp.getEmpresaSigla()+"|"+assoc.inscricao;
			String myURL = infoDependURL + mt.convertStringToHex(info);
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(myURL, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) { 
					System.out.println(response);
					// The dialog is dismissed before any message is shown, in both callbacks, so
					// it never stays up after the request ends.
					if (myDialog.isShowing())
						myDialog.dismiss();						
					if (response.length() == 0) {
						mt.aviso("Não foi possível conectar ao servidor.\n"+
								"Verifique sua conexão e "+
								"tente novamente por favor.");
					} else {
						// Fixed marker replies are matched exactly and turned into messages;
						// anything else is treated as hex-encoded data.
						if (response.equals("UNKNOW1")) {
							mt.aviso("Empresa não liberada para acesso online.");
						} else if (response.equals("UNKNOW2")) {
							mt.aviso("Não foi possível acessar as informações de dependentes.");
						} else if (response.equals("NODEPS")) {
							mt.aviso("Nenhum dependente encontrado.");
						} else if (response.equals("EXCEPTION")) {
							mt.aviso("Ocorreu uma falha ao realizar a consulta.\n"+
									"Por favor contate o suporte.");
						} else {
							// Parsing errors such as a bad number are caught here and shown with
							// their message instead of ending the screen.
							try {
								insereDependentes(response);
							} catch (Exception e) {
								mt.msgerro("Não foi possível realizar esta operação.\n"+
										"Erro: "+e.getMessage());
							}
						}
					}
				}
				@Override
				public void onFailure(Throwable e, String response) {
					if (myDialog.isShowing())
						myDialog.dismiss();						
					mt.msgerro("Não foi possível contatar o servidor.\n"+
							"Erro: "+e.getMessage());
				}
			});
		}		
	}

	/**
	 * Asks before a dependent lookup; connectivity is checked again when Sim is pressed, and Não
	 * only closes the dialog.
	 */
	private void verificarDependentesOnline(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		.setIcon(R.drawable.ic_question)
		.setCancelable(false)
		.setPositiveButton(" Sim ", 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (mt.isOnline() || mt.isWiFi()) {
					getDepOnlineInfo();	
				} else {
					mt.aviso("Conexão de dados/Wi-Fi não está disponível.\nPor favor verifique.");
				}					
			}
		}).setNegativeButton(" Não ", 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Shows the letter summary built in onClick and prints it only if the collector chooses
	 * Imprimir.
	 */
	private void exibeInfoCarta(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		.setIcon(R.drawable.ic_question)
		.setCancelable(false)
		.setPositiveButton(" Imprimir ", 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				imprimirCarta();		
			}
		}).setNegativeButton(" Cancelar ", 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Builds the letter as HTML for ExibeCartaTela. carta holds, in order, the first and last due
	 * dates, the number of parcels, the amount, the payment deadline and the print date, the same
	 * fields imprimirCarta sends as extras, so it needs at least six entries.
	 */
	private String montaExibicaoCarta() {
		StringBuilder sb = new StringBuilder();
		String texto;
		String[] carta = Main.reposit_cob.infoCarta(assoc.inscricao);

		sb.append("<p style=\"text-align: center\">");	
		sb.append("<strong>NOTIFICAÇÃO DE COBRANÇA<strong>");
		sb.append("</p>");

		texto = Main.reposit_cob.FilialNome(assoc.filial);
		sb.append("<p><strong>NOTIFICANTE:</strong> "+texto+".");
		sb.append("<br>");
		// Filiais 1 and 2 use the fixed sender text; any other filial has its CNPJ, address and
		// city read from reposit_cob.
		if (assoc.filial == 1 || assoc.filial == 2)
			texto = "CNPJ. 11.222.333/0001-81, com sede na Rua Exemplo, nº 100, em Cuiaba-MT";
		else {
			String sCNPJ = Main.reposit_cob.FilialCNPJ(assoc.filial);
			String sEnd = Main.reposit_cob.FilialEndereco(assoc.filial);
			String sCid = Main.reposit_cob.FilialCidade(assoc.filial);
			texto = "CNPJ. " + sCNPJ + ", com sede na "+sEnd+", em "+sCid; 
		}
		sb.append(texto);
		sb.append("<br><br>");
		sb.append("<strong>NOTIFICADO:</strong>");
		sb.append("<br>");
		sb.append(assoc.nome);			
		sb.append("<br>");
		sb.append("CPF: ");
		sb.append(mt.formataCPF(assoc.cpf));
		sb.append("<br>");
		sb.append("<strong>");
		sb.append("Residente a "+assoc.endereco+", "+assoc.bairro+" em "+assoc.cidade);
		sb.append("</strong>");
		sb.append("</p>");

		sb.append("<p><strong>ASSUNTO: RESCISÂO DO CONTRATO.</strong>");
		sb.append("<br>");
		sb.append("Prezado(a) Senhor(a),");
		sb.append("</p>");
		sb.append("<p style=\"text-align: justify\">");
		// The amount is inserted as the stored text after "R$ ", so carta[3] must already be in
		// display form.
		texto = "Comunicamos que constam em nosso sistema mensalidades em aberto desde "+carta[0]+" ate "+carta[1]+" ("+carta[2]+") no valor de R$ "+carta[3]+" que não foram quitadas nas respectivas datas de vencimento, referente ao contrato n. "+assoc.inscricao+" que se encontra suspenso, razão pela qual a Notificante lhe concede o prazo até "+carta[4]+" para efetuar o pagamento das mensalidades em atraso.";
		sb.append(texto);
		sb.append("<br><br>");
		texto = "Óbitos anteriores a data de regularização do pagamento das remunerações atrasadas não terão direito aos serviços funerais.";
		sb.append(texto);
		sb.append("<br><br>");
		texto = "Desde já, fica Vossa Senhoria notificado(a), que o não pagamento das parcelas em atraso, no prazo acima estipulado, implicará na rescisão automatica do contrato n. "+assoc.inscricao+", mantido com a Notificante, com base no disposto na clausula VII, item 7.4, por falta de pagamento.";
		sb.append(texto);
		sb.append("</p>");

		sb.append("<p><small>Duvidas e outras informações ligue para (00) 5555-0100.<small>");
		sb.append("<br><br>");
		// Collector 1 is the device's own collector, whose name and phone close the letter.
		texto = "Cobrador: "+Main.reposit_cob.CobradorNome(1);
		sb.append(texto);
		sb.append("<br>");
		texto = "Celular/Whatsapp: "+Main.reposit_cob.CobradorCelular(1);
		sb.append(texto);
		sb.append("</p>");

		String dataimp = carta[5];
		sb.append("<p style=\"text-align: right\"><strong>");
		// The place line follows the same filial rule as the sender block, so letters for filiais
		// 1 and 2 always carry the fixed city.
		if (assoc.filial == 1 || assoc.filial == 2)
			texto = "Cuiaba-MT, "+dataimp;
		else 
			texto = Main.reposit_cob.FilialCidade(assoc.filial) + ", " + dataimp; 
		sb.append(texto);
		sb.append("</strong></p>");
		sb.append("<br><br>");
		return sb.toString();
	}
	
	/**
	 * Builds the HTML first and passes it whole in the "TEXTOEXIBIR" extra; ExibeCartaTela
	 * receives no associate id.
	 */
	private void exibirCarta() {
		String textoCarta = montaExibicaoCarta();
		Intent i = new Intent(this, ExibeCartaTela.class);
		i.putExtra("TEXTOEXIBIR", textoCarta);
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnEndereco:
			// A null or empty address password opens the address screen directly; otherwise
			// usePassword must match it first. A missing collector row blocks the screen with a
			// toast.
			Cobrador cob = Main.reposit_cob.buscarCobrador(1);
			if (cob != null) {
				if (cob.senhaendereco == null)
					assocEndereco();
				else {
					if (cob.senhaendereco.length() == 0)
						assocEndereco();
					else
						usePassword(cob.senhaendereco);
				}
			} else 
				showMsg("Falha ao ler informações de configuração!");			
			break;
		case R.id.btnDebitos:
			long total;
			// Local debits for this inscricao and filial open DebitoPagina; with none, the message
			// depends on whether cartacob starts with the prefix that points to the advance
			// option.
			total = reposit_assoc.NumDebitosInscricaoFilial(assoc.inscricao,assoc.filial);
			if (total > 0) {
				debitosAssoc();
			} else {
				if (assoc.cartacob == null) {
					mt.aviso("Não existem informações de débitos disponíveis nesta remessa.");
				} else if (assoc.cartacob.startsWith("202")) {
					mt.aviso("Associado possui carta, utilize a opção Antecipar Parcelas.");
				} else {
					mt.aviso("Não existem informações de débitos disponíveis nesta remessa.");
				}
			}
			break;
		case R.id.btnDependentes:
			// With no stored dependents, an online search is offered only when a base URL exists
			// and both company checks pass; every other path shows the same "no information"
			// message.
			total = reposit_dependente.NumDependentes(assoc.inscricao);
			if (total > 0) {
				exibeDependentes();
			} else {
				if (!getinfourl.equals("none")) {
					if (mp.empresaDefinida(false)) {
						if (mp.empresaOnlineLiberado(false)) {
							verificarDependentesOnline("Não existem informações de Dependentes nesta inscrição / remessa.\nDeseja procurar online?");
						} else
							mt.aviso("Não existem informações de Dependentes nesta inscrição / remessa.");
					} else
						mt.aviso("Não existem informações de Dependentes nesta inscrição / remessa.");
				} else
					mt.aviso("Não existem informações de Dependentes nesta inscrição / remessa.");
			}
			break;
		case R.id.btnReciboAvulso: 
			long sinc;
			// Value 1 means the batch has already been unloaded, so new receipts are refused; 0 as
			// the id tells reciboAvulso this is a new receipt.
			sinc = Main.reposit_cob.cobradorSincronizado(1);
			if (sinc == 1)
				mt.aviso("Remessa já foi descarregada. Inclusões não são permitidas.");
			else 
				reciboAvulso(0);
			break;
		case R.id.btnAgenda:
			// Recurring associates cannot be scheduled; PAXNACIONAL goes straight to
			// AgendaIncluir, others choose between Agendar and AgendaIncluir.
			if (assoc.origem.equals("R")) {
				mt.aviso("Associado recorrente não pode ser agendado.");
			} else {
				if (PAXNACIONAL)
					agendaincluir();
				else
					selecionaAgendamento();
			}
			break;
		case R.id.btnStatus:
			// A received associate gets the warning but Status still opens, where, as the message
			// says, only the observation may be changed.
			if (assoc.status.equals("1")) {
				mt.aviso("Foi realizado recebimento, o status não pode ser modificado.\n"
						+ "Apenas obs pode ser registrada");
			}
			status();			
			break;
		case R.id.btnServicosUtilizados:
			exibeServicos();
			break;
		case R.id.btnBuscarParcelas:
			sinc = Main.reposit_cob.cobradorSincronizado(1);
			if (sinc == 1)
				mt.aviso("Remessa já foi descarregada.");
			else 
				buscarParcelas();
			break;
		case R.id.btnRegistrarBaixas:
			// Offers to send receipts only when fewer parcels are synchronized than received;
			// equal counts mean all receipts are already registered.
			if (mp.empresaOnlineLiberado(true)) {
				long numreceb = reposit_deb.NumParcRecebidas(assoc.inscricao);
				if (numreceb > 0) {
					long numsync = reposit_deb.NumParcSync(assoc.inscricao);
					if (numsync < numreceb) {
						askSincronizarBaixas();
					} else {
						mt.aviso("As baixas já estão registradas.");
					}
				} else
					mt.aviso("Nenhuma baixa foi realizada.");
			}
			break;
		case R.id.btnAnteciparParcelas:
			sinc = Main.reposit_cob.cobradorSincronizado(1);
			if (sinc == 1)
				mt.aviso("Remessa já foi descarregada. Inclusões não são permitidas.");
			else {
				// Rearranges a "DD/MM/YYYY" batch date into "YYYY-MM-DD" by character positions
				// 0-1, 3-4 and 6-9, the form passed to difDateSQLite; a negative difference means
				// the device clock is earlier than the batch date.
				String dtRemessa = Main.reposit_cob.CobradorDataRemessa(1);
				String sData = 
						dtRemessa.substring(6, 10) + "-" + 
						dtRemessa.substring(3, 5) + "-" +
						dtRemessa.substring(0,2);
				total = Main.reposit_cob.difDateSQLite(sData);
				if (total < 0) {
					mt.aviso("Data do aparelho é inferior a data da remessa.\n"+ 
							"Por favor verifique e ajuste.");
				} else {
					if (mt.isOnline() || mt.isWiFi()) {
						getAntecipaParcInfo();
					} else {
						mt.aviso("Conexão de dados/Wi-Fi não está disponível.\nPor favor verifique.");
					}					
				}
			}
			break;
		case R.id.btnAjustarCPF:
			// Only origem "N", an associate without a registered CPF, may have it typed in, and
			// not after the batch is unloaded.
			if (assoc.origem.equals("N")) {
				sinc = Main.reposit_cob.cobradorSincronizado(1);
				if (sinc == 1)
					mt.aviso("Remessa já foi descarregada.");
				else 
					editaCPF(assoc);
			} else {
				mt.aviso("O Associado já tem o CPF registrado!");
			}
			break;
		case R.id.btnLancarAdesao:
			if (oferecerAdesao.equals("S"))
				exibirOpcoesAdesao();
			else
				mt.aviso("Oferta de adesão não está disponível.");
			break;
		case R.id.btnNumSorte:
			// Lucky numbers are queried only after at least one parcel of this inscricao has been
			// received, and only with a data or Wi-Fi connection.
			long numParc = reposit_deb.NumParcRecebidas(assoc.inscricao);
			if (numParc > 0) {
				if (mt.isOnline() || mt.isWiFi()) {
					getNumSorte();
				} else {
					mt.aviso("Conexão de dados/Wi-Fi não está disponível.\nPor favor verifique.");
				}
			} else {
				mt.aviso("Nenhuma baixa foi realizada ainda, não é possível consultar os números da sorte.");
			}
			break;		
		case R.id.btnImprimirCarta:
			// Printing requires a letter for the inscricao, a non-empty summary and a "dataimp"
			// column in the "cartas" table, which supplies carta[5]; only then is the confirmation
			// dialog shown.
			if (Main.reposit_cob.associadoTemCarta(assoc.inscricao)) {
				String info = Main.reposit_cob.associadoInfoCarta(assoc.inscricao);
				if (info.isEmpty()) {
					mt.aviso("Informações da carta não localizadas.");
				} else {
					if (!Main.reposit_cob.sqliteColumnExists("cartas","dataimp")) {
						mt.aviso("Impressão bloqueada, informações incompletas!");
					} else 
						exibeInfoCarta("Inscrição: "+assoc.inscricao+"\nNome: "+assoc.nome+"\n\n"+info);
				}
				
			} else {
				mt.aviso("Não existe carta registrada para este associado!");
			} 
			break;
		case R.id.btnExibirCarta:
			if (Main.reposit_cob.associadoTemCarta(assoc.inscricao)) {
				if (!Main.reposit_cob.sqliteColumnExists("cartas","dataimp")) {
					mt.aviso("Exibição bloqueada, informações incompletas!");
				} else
					exibirCarta();
			} else {
				mt.aviso("Não existe carta registrada para este associado!");
			}
			break;
		case R.id.btnRegistrarEntregaCarta:
			// EntregaCarta gets only the inscricao and handles the delivery record itself.
			if (Main.reposit_cob.associadoTemCarta(assoc.inscricao)) {
				Intent i = new Intent(this, EntregaCarta.class);
				i.putExtra("inscricao", assoc.inscricao);
				startActivity(i);					
			} else {
				mt.aviso("Não existe carta registrada para este associado!");
			}
			break;
		case R.id.btnImprimirCarne:
			imprimirCarne();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads the printer model from preferences; "none" asks the user to pick one, the three listed
	 * models are refused, and any other model opens PrintIt with the booklet code and the
	 * associate's identifiers.
	 */
	private void imprimirCarne() {
		String prn =  mp.getBtPrinter();
		if (prn.equals("none")) {
			mt.aviso("Primeiro selecione o modelo de impressora nas preferências.");
		} else {
			if (prn.equals("btprn")) {
				mt.aviso("Carne ainda nao tem suporte para esta impressora.");
			} else {
				if (prn.equals("bbp25m")) {
					mt.aviso("Carne ainda nao tem suporte para esta impressora.");
				} else {
					if (prn.equals("sunmi")) {
						mt.aviso("Carne ainda nao tem suporte para esta impressora.");
					} else {
						Intent i = new Intent(this, PrintIt.class);
						i.putExtra(IMPRIME_ID,IMPRIME_CARNE);
						i.putExtra("INSCRICAO", assoc.inscricao);
						i.putExtra("FILIAL", assoc.filial);
						i.putExtra("NOME", assoc.nome);
						startActivity(i);						
					}
				}				
			}
		}
	}
	
	/**
	 * Uses the same printer checks as imprimirCarne, then copies the six letter fields from
	 * reposit_cob plus the associate's identity and address into PrintIt extras.
	 */
	private void imprimirCarta() {
		String prn =  mp.getBtPrinter();
		if (prn.equals("none")) {
			mt.aviso("Primeiro selecione o modelo de impressora nas preferências.");
		} else {
			if (prn.equals("btprn")) {
				mt.aviso("Carne ainda nao tem suporte para esta impressora.");
			} else {
				if (prn.equals("bbp25m")) {
					mt.aviso("Carne ainda nao tem suporte para esta impressora.");
				} else {
					if (prn.equals("sunmi")) {
						mt.aviso("Carne ainda nao tem suporte para esta impressora.");
					} else {
						String[] carta = Main.reposit_cob.infoCarta(assoc.inscricao);
						Intent i = new Intent(this, PrintIt.class);
						i.putExtra(IMPRIME_ID,IMPRIME_CARTA);
						i.putExtra("INSCRICAO", assoc.inscricao);
						i.putExtra("FILIAL", assoc.filial);
						i.putExtra("NOME", assoc.nome);
						// The CPF goes already formatted, so PrintIt receives display text rather
						// than bare digits.
						i.putExtra("CPF", mt.formataCPF(assoc.cpf));
						i.putExtra("ENDERECO", assoc.endereco);
						i.putExtra("BAIRRO", assoc.bairro);
						i.putExtra("CIDADE", assoc.cidade);
						i.putExtra("VCTOINICIAL", carta[0]);
						i.putExtra("VCTOFINAL", carta[1]);
						i.putExtra("PARCELAS", carta[2]);
						i.putExtra("VALOR", carta[3]);
						i.putExtra("PRAZO", carta[4]);
						i.putExtra("DATAIMP", carta[5]);
						startActivity(i);					
					}
				}				
			}
		}
	}

	private void exibeDependentes() {
		Intent it = new Intent(this, DependenteLista.class);
		it.putExtra("inscricao", assoc.inscricao);
		startActivity(it);
	}

	/**
	 * Sends the advance options to selecionaGeracaoParcela with two-digit key suffixes: index 0
	 * becomes "VALOR01" and index 9 "VALOR10"; the choice returns under SELECIONA_ANTECIPAR_PARC.
	 */
	private void exibeValores() {
		Intent it = new Intent(this, selecionaGeracaoParcela.class);
		it.putExtra("REF-INI", vctoParc);
		// repassa todas as posições do vetor; as não preenchidas vão como "none"
		for (int i = 0; i < strVal.length; i++) {
			String sIndice = String.valueOf(i+1);
			if (i < 9)
				sIndice = "0" + sIndice;
			it.putExtra("VALOR"+sIndice, strVal[i]);
			it.putExtra("DESC"+sIndice, strValDesc[i]);
			it.putExtra("REFER"+sIndice, strRef[i]);
		}
		startActivityForResult(it, SELECIONA_ANTECIPAR_PARC);
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// Only turns Bluetooth off when onCreate enabled it, leaving an adapter the user had on
		// untouched.
		if (bluetoothTurnOff) {
			Log.d(TAG, "Desligando o bluetooth...");
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter != null) {
				if (mBluetoothAdapter.isEnabled()) {
					mBluetoothAdapter.disable();
				}
			}
		}
	}

	/**
	 * Returns result 1 when the status is no longer "0" or DebitoPagina reported a change, else 0,
	 * with a text made of the status label and, for associates using the schedule, the new day or
	 * reschedule date.
	 */
	@Override
	public void onBackPressed() {
		int result = 0;
		StringBuffer sb = new StringBuffer();
		if (assoc != null) {
			if (!assoc.status.equals("0") || mudoustatus == 1)
				result = 1;
			// Status codes "0" to "9" map to string resources; any other code leaves the label
			// empty.
			if (assoc.status.equals("0"))
				sb.append(getString(R.string.chk_nao_procurado));
			else if (assoc.status.equals("1"))
				sb.append(getString(R.string.chk_recebido));
			else if (assoc.status.equals("2"))
				sb.append(getString(R.string.chk_mudou_se));
			else if (assoc.status.equals("3"))
				sb.append(getString(R.string.chk_ausente));
			else if (assoc.status.equals("4"))
				sb.append(getString(R.string.chk_nao_existe));
		 	else if (assoc.status.equals("5"))
				sb.append(getString(R.string.chk_quer_cancelar));
			else if (assoc.status.equals("6"))
				sb.append(getString(R.string.chk_reagendado));
			else if (assoc.status.equals("7"))
				sb.append(getString(R.string.chk_desconhecido));
			else if (assoc.status.equals("8"))
				sb.append(getString(R.string.chk_end_insuficiente));
			else if (assoc.status.equals("9"))
				sb.append(getString(R.string.chk_outros));
			if (assoc.usaragenda.equals("S")) {
				// A positive inseriragendacob is shown as the day to include or change; otherwise
				// reagendado is read as year-month-day.
				if (assoc.inseriragendacob > 0) {
					sb.append(" - incluir/alterar agenda para dia: "+String.valueOf(assoc.inseriragendacob));
				} else {
					// Each part is parsed as an integer and padded back, so day 3 and month 5
					// print as "03/05/" followed by the year; a value without three '-' parts
					// throws here.
					String[] amd = assoc.reagendado.split("-");
					int ano = Integer.parseInt(amd[0]);
					int mes = Integer.parseInt(amd[1]);
					int dia = Integer.parseInt(amd[2]);
					sb.append(" - reagendado para: ");
					if (dia < 10) sb.append("0");
					sb.append(String.valueOf(dia));
					sb.append("/");
					if (mes < 10) sb.append("0");
					sb.append(String.valueOf(mes));
					sb.append("/");
					sb.append(String.valueOf(ano));
				}
			}
		}
		String stat = sb.toString();
		Intent in = new Intent();
		in.putExtra("status", stat);
		in.putExtra("_id",assoc.id);
		in.putExtra("posicaolista",posicaolista);
		setResult(result, in);
		finish();
		super.onBackPressed();
	}

	/**
	 * The id is 0 for a new receipt from the button, or the row id returned by an insert for an
	 * existing one. Names longer than 40 characters are cut to their first 39, and the CPF is
	 * passed only with exactly 11 characters.
	 */
	private void reciboAvulso(long id) {
		Intent it = new Intent(this, AvulsoPagina.class);
		it.putExtra("inscricao",assoc.inscricao);
		it.putExtra("_id",id);
		if (assoc.nome.length() > 40)
			it.putExtra("nome",assoc.nome.substring(0,39));
		else
			it.putExtra("nome",assoc.nome);
		if (assoc.cpf != null) {
			if (assoc.cpf.length() == 11) 
				it.putExtra("CPF",assoc.cpf);
		}
		startActivity(it);
	}

	private void exibeServicos() {
		// The list screen opens only when at least one used service is stored; otherwise a message
		// is shown.
		if (reposit_serv.NumServicoUtilizado(assoc.inscricao) > 0) {
			Intent it = new Intent(this, AssocListaServicoUtilizado.class);
			it.putExtra("inscricao",assoc.inscricao);
			it.putExtra("MODO", EXIBIR_SERVICOS);
			Log.i(TAG, "Carrega lista de serviços utilizados do associado...");
			startActivity(it);
		} else 
			mt.aviso("Nenhum serviço registrado.");
	}
	
	private void assocEndereco() {
		Intent it = new Intent(this, Assoc_Endereco.class);
		it.putExtra("_id",assoc.id);
		startActivity(it);
	}

	/**
	 * Agendar, AgendaIncluir and Status are started with ALTERAR_STATUS so the record is reloaded
	 * from the database when they return.
	 */
	private void agendar() {
		Intent it = new Intent(this, Agendar.class);
		it.putExtra("_id",assoc.id);
		startActivityForResult(it, ALTERAR_STATUS);
	}
	
	private void agendaincluir() {
		Intent it = new Intent(this, AgendaIncluir.class);
		it.putExtra("_id", assoc.id);
		startActivityForResult(it, ALTERAR_STATUS);
	}

	private void selecionaAgendamento() {
		AlertDialog.Builder alert = new AlertDialog.Builder(Assoc.this);
		alert.setTitle("Selecione");
		alert.setIcon(R.drawable.ic_question);
		alert.setMessage("Tipo de Agendamento");
		alert.setPositiveButton("Reagendar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				agendar();
			}
		});
		alert.setNegativeButton("Incluir",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						agendaincluir();
					}
				});
		alert.show();		
	}
	
	private void status() {
		Intent it = new Intent(this, Status.class);
		it.putExtra("_id",assoc.id);
		startActivityForResult(it, ALTERAR_STATUS);
	}

	/**
	 * Its result decides in onActivityResult whether the associate is marked as received.
	 */
	private void debitosAssoc() {
		Intent it = new Intent(this, DebitoPagina.class);
		it.putExtra("inscricao",assoc.inscricao);
		it.putExtra("filial",assoc.filial);
		it.putExtra("nome",assoc.nome);
		startActivityForResult(it, EXIBIR_DEBITOS);
	}

	/**
	 * Creates an advance-payment receipt from the option chosen in selecionaGeracaoParcela and
	 * opens it. The value keeps only its digits, so "R$ 1.234,50" becomes 123450, and the
	 * reference reads "AP:" plus parcels, '-' and range, e.g. "AP:3-X".
	 */
	private void insereAvulso(String sParcs, String sValor, String sRefFaixa) {
		String strValor = mt.onlyDigits(sValor);
		long nValor = Long.valueOf(strValor);
		String sRef = "AP:"+sParcs+"-"+sRefFaixa;
		// One receipt per inscricao and reference: choosing the same option again only shows a
		// warning.
		if (reposit_avulso.existeAvulso(assoc.inscricao, sRef)) {
			mt.aviso("Já foi inserido um recibo de antecipação para esta quantidade de parcelas.");
		} else {
			Avulso av = new Avulso();
			av.id = 0;
			av.inscricao = assoc.inscricao;
			av.filial = assoc.filial;
			// remove possiveis acentos, pois a impressora não lida com eles
			if (assoc.nome.length() > 40)
				av.nome = mt.removeAcentos(assoc.nome.substring(0,39));
			else
				av.nome = mt.removeAcentos(assoc.nome);
			av.valor = nValor;
			av.referencia = sRef;
			av.datapgto = mt.getCurrentSQLDate();
			av.horapgto = mt.getCurrentTime();
			av.impresso = 0;
			av.sync = 0;
			av.formapg = 0;
			av.bandeira = 0;
			try {
				// salvar returning a positive id opens the new receipt; a thrown exception is only
				// logged, so the user sees nothing.
				long id = reposit_avulso.salvar(av);
				if (id > 0)
					reciboAvulso(id);
				else
					mt.aviso("Não foi possível gerar o recibo.");
			} catch (Exception e) {
				Log.e(TAG,"Erro ao salvar o debito: "+e.getMessage());
			}
		}
	}
	
	/**
	 * Creates an adhesion receipt of fixed value for the type's first character; type "3" uses its
	 * own reference instead of "POCKET-ADESAO" plus the type. Unlike insereAvulso, the name keeps
	 * its accents.
	 */
	private void insereAdesao(String tipoAdesao) {
		long nValor = 5900;
		String sReferencia = "POCKET-ADESAO" + tipoAdesao;
		if (tipoAdesao.equals("3"))
			sReferencia = "AD-ALAPREVERVG";
		// The duplicate check per inscricao and reference allows at most one receipt of each
		// adhesion type.
		if (reposit_avulso.existeAvulso(assoc.inscricao, sReferencia)) {
			mt.aviso("Já foi inserido um recibo para este tipo de Adesão.");
		} else {
			Avulso av = new Avulso();
			av.id = 0;
			av.inscricao = assoc.inscricao;
			av.filial = assoc.filial;
			if (assoc.nome.length() > 40)
				av.nome = assoc.nome.substring(0,39);
			else
				av.nome = assoc.nome;
			av.valor = nValor;
			av.referencia = sReferencia;
			av.datapgto = mt.getCurrentSQLDate();
			av.horapgto = mt.getCurrentTime();
			av.impresso = 0;
			av.sync = 0;
			av.formapg = 0;
			av.bandeira = 0;
			try {
				long id = reposit_avulso.salvar(av);
				if (id > 0)
					reciboAvulso(id);
				else
					mt.aviso("Não foi possível gerar o recibo.");
			} catch (Exception e) {
				Log.e(TAG,"Erro ao salvar o debito: "+e.getMessage());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == EXIBIR_DEBITOS) {
			// Result 1 marks the associate as received with the current date and time; an
			// associate already in status "1" keeps its first timestamp.
			if (resultCode == 1) {
				if (!assoc.status.equals("1")) {
					Calendar cal = Calendar.getInstance();
					int dia = cal.get(Calendar.DAY_OF_MONTH);
					int mes = cal.get(Calendar.MONTH) + 1; // Janeiro é zero
					int ano = cal.get(Calendar.YEAR);
					int hora = cal.get(Calendar.HOUR_OF_DAY);
					int minuto = cal.get(Calendar.MINUTE);
					NumberFormat nf = NumberFormat.getIntegerInstance();
					nf.setMinimumIntegerDigits(2);
					nf.setMaximumIntegerDigits(2);
					assoc.datastatus = String.valueOf(ano) + "-"
							+ nf.format(mes) + "-" + nf.format(dia);
					assoc.horastatus = nf.format(hora) + ":" + nf.format(minuto);
					assoc.status = "1";
					reposit_assoc.atualizar(assoc);
				}
			} else if (resultCode == 2) {
				mudoustatus = 1;
			}
		} else if (requestCode == SELECIONA_ANTECIPAR_PARC) {
			if (resultCode == 1) {
				// The chosen option's parcels, value and range come back as strings and are turned
				// into a receipt by insereAvulso.
				String sParcs = data.getStringExtra("PARCELAS");
				String sValor = data.getStringExtra("VALOR");
				String sRefFaixa = data.getStringExtra("REF-FAIXA");
				insereAvulso(sParcs,sValor,sRefFaixa);
			}
			
		} else if (requestCode == SELECIONA_ADESAO) {
			if (resultCode == 1) {
				String sAdesao = data.getStringExtra("ADESAO");
				// Only the first character of the chosen adhesion becomes its type, so "3..."
				// selects the separate reference.
				insereAdesao(sAdesao.substring(0, 1));
			}
		} else if (requestCode == ALTERAR_STATUS) {
			// Status, Agendar and AgendaIncluir store the associado themselves; it is read again.
			assoc = reposit_assoc.buscarAssociadoId(assoc.id);
			exibirDadosAssoc();
		} else {
			// avisa o cobrador caso existam parcelas recebidas ainda não sincronizadas
			if (mp.empresaOnlineLiberado(true)) {
				// Runs for any request code other than the four handled above and warns when
				// received parcels outnumber synchronized ones.
				long numreceb = reposit_deb.NumParcRecebidas(assoc.inscricao);
				if (numreceb > 0) {
					long numsync = reposit_deb.NumParcSync(assoc.inscricao);
					if (numsync < numreceb) {
						mt.aviso("Existem Parcelas não sincronizadas.");
					}
				}
			}
		}
	}

	/**
	 * Short toast used for brief notices; longer notices go through mt.aviso.
	 */
	private void showMsg(String msg) {
		Toast.makeText(this,msg, Toast.LENGTH_SHORT).show();
	}

	@SuppressLint("InflateParams")
	private void usePassword(final String Senha) {
		final View textEntryView = LayoutInflater.from(Assoc.this).inflate(
				R.layout.dialog_login, null);

		AlertDialog.Builder alert = new AlertDialog.Builder(Assoc.this);
		alert.setTitle("Login");
		alert.setIcon(R.drawable.ic_keys);
		alert.setMessage("Digite a senha:");
		alert.setView(textEntryView);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, 
					int whichButton) {
				EditText mUserText = (EditText) textEntryView
						.findViewById(R.id.txt_password);
				String strPinCode = mUserText.getText().toString();
				Log.d(TAG,"Senha digitada, verificando...");
				if (strPinCode.equals(Senha)) {
					assocEndereco();
				} else {
					showMsg("Senha inválida");
				}
			}
		});
		alert.setNegativeButton("Cancela",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
		});
		alert.show();
	}

	/**
	 * Returns true only when a new row is written. A lookup error (-1) shows a warning, and an
	 * existing reference returns false silently, which the parsing loops treat as a stop.
	 */
	private boolean insereDebito(String referencia, String vencimento, long valor) {
		long existe;
		existe = reposit_deb.existeDebitoReferencia(assoc.inscricao,referencia);
		if (existe == -1) {
			mt.aviso("Não foi possível verificar a mensalidade.");
		} else if (existe == 0) {
			// insere no BD
			Debito d = new Debito();
			d.id = 0;
			d.inscricao = assoc.inscricao;
			d.filial = assoc.filial;
			d.referencia = referencia;
			d.vencimento = vencimento;
			d.valor = valor;
			// The new row starts unreceived, unmarked, unprinted and unsynchronized; the payment
			// date and time are filled with the current moment anyway.
			d.sequencia = 0;
			d.formapg = 0;
			d.bandeira = 0;
			d.recebido = 0;
			d.marcado = 0;
			d.iddb = 0;
			d.impresso = 0;
			d.sync =0;
			d.datapgto = mt.getCurrentSQLDate();
			d.horapgto = mt.getCurrentTime();
			try {
				// Any non-negative id from salvar counts as success; an exception is logged and
				// the method returns false.
				if (reposit_deb.salvar(d) >= 0)
					return true;
			} catch (Exception e) {
					Log.e(TAG,"Erro ao salvar o debito: "+e.getMessage());
			}				
		} 
		return false;	 
	}
	
	/**
	 * Parses a debit answer that must have exactly 10 fields: a count and three reference, due
	 * date and value triples. With count 2 the first two triples are inserted and the third
	 * ignored; a count above 3 reads past the array and the exception reaches getOnlineInfo's
	 * catch.
	 */
	private void insereDados(String response) {
		String myResp = mt.convertHexToString(response);
		String delims = "[|]+";
		String[] aResp = myResp.split(delims);
		if (aResp.length != 10) {
			mt.msgerro("Informações retornadas inconsistentes.\nPor favor contate o suporte.");
		} else {
			String ref;
			String vencto;
			int nParcs = Integer.valueOf(aResp[0]);
			long valor;
			long total = 0;
			int nInc = 0;
			boolean ok = true;
			int elemento = 0;
			// As in insereDependentes, the first rejected or duplicate triple stops all later ones
			// while the rows already inserted are kept.
			for (int i = 0; i < nParcs; i++) {
				if (ok) {
					ref = aResp[elemento+1];
					vencto = aResp[elemento+2];
					valor = Long.valueOf(aResp[elemento+3]);
					ok = insereDebito(ref,vencto,valor);
					if (ok) {
						nInc++;
						total = total + Long.valueOf(aResp[elemento+3]);
					}
					elemento = elemento + 3;
				}
			}
			if (nInc > 0) {
				// encaminha para atualização do total de débitos
				assoc.numdeb = assoc.numdeb + nInc;
				assoc.totdeb = assoc.totdeb + total;
				reposit_assoc.salvar(assoc);
				exibirDadosAssoc();
			}
		}
	}
	
	/**
	 * Asks the server for debits using "sigla|inscricao|" plus the latest due date known locally,
	 * or "(none)" when there is none, and stores any data reply through insereDados.
	 */
	private void getOnlineInfo() {
		if (mp.getEmpresaSigla().equals("")) {
			mt.aviso("Informações para acesso online não registradas.\n"+
					"Tente reativar o dispositivo.\n"+
					"Persistindo o problema contate o suporte");
		} else {
			myDialog = new ProgressDialog(Assoc.this);
			myDialog.setMessage("Conectando com o servidor.\nPor favor aguarde...");
			myDialog.setCancelable(false);
			myDialog.show();
			String vcto = Main.reposit_cob.getMaiorVencimento(assoc.inscricao);
			String info = mp.getEmpresaSigla()+"|"+assoc.inscricao+"|";
			if (vcto.length() > 0)
				info = info + vcto;
			else
				info = info + "(none)";
			String myURL = infoDebURL + mt.convertStringToHex(info);
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(myURL, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) { 
					System.out.println(response);
					if (myDialog.isShowing())
						myDialog.dismiss();						
					if (response.length() == 0) {
						mt.aviso("Não foi possível conectar ao servidor.\n"+
								"Verifique sua conexão e "+
								"tente novamente por favor.");
					} else {
						// UNKNOW1 means the company is not enabled, UNKNOW2 no parcels found and
						// DB_ERROR a server failure; every other non-empty reply is parsed.
						if (response.equals("UNKNOW1")) {
							mt.aviso("Empresa não liberada para acesso online.");
						} else if (response.equals("UNKNOW2")) {
							mt.aviso("Nenhuma mensalidade localizada.");
						} else if (response.equals("DB_ERROR")) {
							mt.aviso("Ocorreu uma falha ao realizar a consulta.\n"+
									"Por favor contate o suporte.");
						} else {
							try {
								insereDados(response);
							} catch (Exception e) {
								mt.msgerro("Não foi possível realizar esta operação.\n"+
										"Erro: "+e.getMessage());
							}
						}
					}
				}
				@Override
				public void onFailure(Throwable e, String response) {
					if (myDialog.isShowing())
						myDialog.dismiss();						
					mt.msgerro("Não foi possível contatar o servidor.\n"+
							"Erro: "+e.getMessage());
				}
			});
		}
	}

	/**
	 * Asked when the connection looks down; pressing Sim checks again and runs getOnlineInfo only
	 * if data or Wi-Fi is now available.
	 */
	private void verificarOnline(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		.setIcon(R.drawable.ic_question)
		.setCancelable(false)
		.setPositiveButton(" Sim ", 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (mt.isOnline() || mt.isWiFi()) {
					getOnlineInfo();	
				} else {
					mt.aviso("Conexão de dados/Wi-Fi não está disponível.\nPor favor verifique.");
				}					
			}
		}).setNegativeButton(" Não ", 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Runs the lookup only if the company is defined and enabled online and a debit URL was built
	 * in onCreate; a missing connection leads to verificarOnline rather than a plain refusal.
	 */
	private void buscarParcelas() {
		boolean ok = true;
		if (mp.empresaDefinida(ok)) {
			if (mp.empresaOnlineLiberado(ok)) {
				if (infoDebURL.equals("none")) {
					mt.aviso("Busca de Parcelas não disponível para sua empresa.");
				} else {
					if (mt.isOnline() || mt.isWiFi()) {
						getOnlineInfo();	
					} else {
						verificarOnline("Sua conexão de dados parece estar desativada ou indisponível.\nDeseja procurar online?");
					}					
				}
			}
		}
	}

	
	/**
	 * Asks for a phone with area code and, when one is typed, sends the lucky numbers with the
	 * collector's filial name and CNPJ, the associate and a dd/mm/yyyy hh:mm timestamp, prefixing
	 * the country code 55; empty input sends nothing.
	 */
	private void pegaFoneWhats() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Telefone/Whatsapp com DDD (apenas números)");

		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		builder.setView(input);

		builder.setPositiveButton("OK", 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String phone = input.getText().toString().trim();
				if (phone.length() > 0) {
					StringBuffer sb = new StringBuffer();
					sb.append(Main.reposit_cob.FilialNome(Main.reposit_cob.CobradorFilial(1))+"\n");
					sb.append(Main.reposit_cob.FilialCNPJ(Main.reposit_cob.CobradorFilial(1))+"\n\n");
					sb.append("Associado: Inscrição "+assoc.inscricao+"\n"+assoc.nome+"\n\n");
					sb.append("Números da Sorte:\n");
					sb.append(numeroSorte+"\n");
					Calendar cal = Calendar.getInstance();
					int dia = cal.get(Calendar.DAY_OF_MONTH);
					int mes = cal.get(Calendar.MONTH) + 1; // Janeiro é zero
					int ano = cal.get(Calendar.YEAR);
					int hora = cal.get(Calendar.HOUR_OF_DAY);
					int minuto = cal.get(Calendar.MINUTE);
					NumberFormat nf = NumberFormat.getIntegerInstance();
					nf.setMinimumIntegerDigits(2);
					nf.setMaximumIntegerDigits(2);
					sb.append("\nConsultado em: "+nf.format(dia)+"/"+nf.format(mes)+"/"+String.valueOf(ano)+" "+nf.format(hora)+":"+nf.format(minuto));
					mt.sendMessageToWhatsAppContact("55"+phone,sb.toString());
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}
	
	/**
	 * Prints the text already in numeroSorte, so it must follow exibeNumSorte.
	 */
	private void imprimirNumSorte() {
		Intent i = new Intent(this, PrintIt.class);
		i.putExtra(IMPRIME_ID,IMPRIME_NUMEROSORTE);
		i.putExtra("INSCRICAO", assoc.inscricao);
		i.putExtra("FILIAL", assoc.filial);
		i.putExtra("NOME", assoc.nome);
		i.putExtra("NUMSORTE", numeroSorte);
		startActivity(i);
	}

	/**
	 * Reads a count from the first field and that many following entries, each split on spaces
	 * into number and reference, so "123 X" becomes "123  Ref: X". A count larger than the entries
	 * throws, which getNumSorte catches, and the text is stored before the choice dialog opens.
	 */
	private void exibeNumSorte(String response) {
		String myResp = mt.convertHexToString(response);
		String delims = "[|]+";
		String[] aResp = myResp.split(delims);
		if (aResp.length == 0) {
			mt.msgerro("Informações retornadas inconsistentes.\nPor favor contate o suporte.");
		} else {
			int nParcs = Integer.valueOf(aResp[0]);
			StringBuffer sb = new StringBuffer();
			delims = "[ ]+";
			for (int i = 1; i <= nParcs; i++) {
				String[] aPartes = aResp[i].split(delims);
				sb.append(aPartes[0] + "  " + "Ref: " + aPartes[1] + "\n");
			}
			numeroSorte = sb.toString();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Atenção");
			builder.setMessage("O que você deseja fazer com os números da sorte?");
			builder.setPositiveButton("Imprimir",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					imprimirNumSorte();
				}
			});
			builder.setNeutralButton("Enviar Whatsapp",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (mt.isAppInstalled("com.whatsapp")) {
						pegaFoneWhats();
					} else {
						mt.aviso("O Whatsapp não esta instalado no seu aparelho!");
					}
				}
			});
			builder.setNegativeButton("Consultar",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					mt.aviso("Números da Sorte: \n\n"+numeroSorte);
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	/**
	 * Sends "sigla|inscricao|" to the lucky-number script under getinfourl and passes any data
	 * reply to exibeNumSorte; parsing errors are logged and reported without details.
	 */
	private void getNumSorte() {
		if (mp.getEmpresaSigla().equals("")) {
			mt.aviso("Informações para acesso online não registradas.\n"+
					"Tente reativar o dispositivo.\n"+
					"Persistindo o problema contate o suporte");
		} else {
			myDialog = new ProgressDialog(Assoc.this);
			myDialog.setMessage("Conectando com o servidor.\nPor favor aguarde...");
			myDialog.setCancelable(false);
			myDialog.show();
			String info = mp.getEmpresaSigla()+"|"+assoc.inscricao+"|";
			String myURL = getinfourl + "/v9/getnumsorte.php?info=" + mt.convertStringToHex(info);
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(myURL, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) { 
					System.out.println(response);
					if (myDialog.isShowing())
						myDialog.dismiss();						
					if (response.length() == 0) {
						mt.aviso("Não foi possível conectar ao servidor.\n"+
								"Verifique sua conexão e "+
								"tente novamente por favor.");
					} else {
						if (response.equals("UNKNOW1")) {
							mt.aviso("Empresa não liberada para acesso online.");
						} else if (response.equals("UNKNOW2")) {
							mt.aviso("Nenhum número da sorte localizado.");
						} else if (response.equals("DB_ERROR")) {
							mt.aviso("Ocorreu uma falha ao realizar a consulta.\n"+
									"Por favor contate o suporte.");
						} else {
							try {
								exibeNumSorte(response);
							} catch (Exception e) {
								Log.e(TAG, "Erro ao tentar inserir os dados: "+e.getMessage());
								mt.msgerro("Não foi possível realizar esta operação.");
							}
						}
					}
				}
				@Override
				public void onFailure(Throwable e, String response) {
					if (myDialog.isShowing())
						myDialog.dismiss();						
					mt.msgerro("Não foi possível contatar o servidor.\n"+
							"Erro: "+e.getMessage());
				}
			});
		}
	}
	
	/**
	 * Confirms before sending receipts and checks connectivity again when Sim is pressed.
	 */
	private void askSincronizarBaixas() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Deseja Registrar as Baixas?")
		.setIcon(R.drawable.ic_question)
		.setCancelable(false)
		.setPositiveButton(" Sim ", 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (mt.isOnline() || mt.isWiFi()) {
					syncOnlineInfo();	
				} else {
					mt.aviso("Conexão de dados/Wi-Fi não está disponível.\nPor favor verifique.");
				}					
			}
		}).setNegativeButton(" Não ", 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	
	/**
	 * Drops the first five characters and parses the rest, so "#ID: 42" yields 42; only a positive
	 * id is handed to setSync, and the toast appears only when setSync reports success.
	 */
	private void salvarRetorno(String response) {
		String myResp = response.substring(5).trim();
		long sync = Long.valueOf(myResp);
		if (sync > 0) {
			if (reposit_deb.setSync(assoc.inscricao, sync)) {
				mt.toast("Baixa registrada!");
			}
		}
	}
	
	/**
	 * Sends this associate's unsynchronized receipts, using the test sigla when homologation is
	 * active. Both sigla and receiver code must be set, and an empty baixadoSemSync result ends
	 * the method without any message.
	 */
	private void syncOnlineInfo() {
		boolean ok = true;
		if (mp.empresaOnlineLiberado(ok)) {
			if (mt.isOnline() || mt.isWiFi()) {
				String sSigla = mp.getEmpresaSigla();
				if (mp.HomologacaoAtiva())
					sSigla = mp.getEmpresaSiglaHomolog();
				String sCob = mp.codigoRecebedor();
				if (sSigla.equals("") || sCob.equals("")) {
					mt.aviso("Informações para acesso online não registradas.\n"+
							"Por favor contate sua central.");				
				} else {
					String baixado = reposit_deb.baixadoSemSync(assoc.inscricao);
					if (baixado.length() != 0) {
						myDialog = new ProgressDialog(Assoc.this);
						myDialog.setMessage("Registrando baixa(s).\nPor favor aguarde...");
						myDialog.setCancelable(false);
						myDialog.show();
						// Fields are sigla, receiver code, batch number, the fixed "R", inscricao
						// and the receipts text, in the order the server reply is matched against.
						String info = sSigla+"|"+sCob+"|"+Main.reposit_cob.CobradorRemessa(1)+"|R|"+assoc.inscricao+"|"+baixado;
						String myURL = baixaURL + mt.convertStringToHex(info);
						AsyncHttpClient client = new AsyncHttpClient();
						client.get(myURL, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String response) { 
								System.out.println(response);
								if (myDialog.isShowing())
									myDialog.dismiss();						
								if (response.length() == 0) {
									mt.longtoast("Não foi possível conectar ao servidor.");
								} else {
									if (response.equals("UNKNOW1")) {
										mt.aviso("Empresa não liberada para acesso online.");
									} else {
										// ERROR and any reply starting with EXCEPTION are
										// failures; only a reply starting with "#ID:" is stored,
										// and anything else is shown verbatim.
										if (response.equals("ERROR")) {
											mt.aviso("Ocorreu uma falha ao registrar a baixa.");
											Log.e(TAG,response);
										} else if (response.startsWith("EXCEPTION")) {
											mt.aviso("Ocorreu uma falha ao registrar a baixa.");
											Log.e(TAG,response);
										} else {
											if (response.startsWith("#ID:")) {
												try {
													salvarRetorno(response);
												} catch (Exception e) {
													mt.longtoast("Não foi possivel registrar o retorno do servidor.");
													Log.e(TAG,e.getMessage());
												}
											} else 
												mt.longtoast("Retorno do servidor não identificado: "+response);
										}
									}
								}
							}
							@Override
							public void onFailure(Throwable e, String response) {
								if (myDialog.isShowing())
									myDialog.dismiss();						
								mt.longtoast("Não foi possível contatar o servidor.");
								Log.e(TAG,String.valueOf(e.getMessage()));
								Log.e(TAG,String.valueOf(response));
							}
						});	
					}
				}
			} else {
				mt.aviso("Você está sem conexão.\nNão será possível Registrar as Baixas.");
			}					
		}
	}
	
	/**
	 * Requests advance-payment options for the associate from the first day of the current month,
	 * fills the option arrays and opens exibeValores; marker replies become messages instead.
	 */
	private void getAntecipaParcInfo() {
		if (mp.getEmpresaSigla().equals("")) {
			mt.aviso("Informações para acesso online não registradas.\n"+
					"Tente reativar o dispositivo.\n"+
					"Persistindo o problema contate o suporte");
		} else {
			myDialog = new ProgressDialog(Assoc.this);
			myDialog.setMessage("Conectando com o servidor.\nPor favor aguarde...");
			myDialog.setCancelable(false);
			myDialog.show();
			// Keeps the "YYYY-MM-" prefix of the current date and appends "01", the first day of
			// the month.
			String firstDay = mt.getCurrentSQLDate().substring(0,8) + "01";
			String info = mp.getEmpresaSigla()+"|"+assoc.inscricao+"|"+firstDay;
			String myURL = infoAntecipaURL + mt.convertStringToHex(info);
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(myURL, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) { 
					System.out.println(response);
					if (myDialog.isShowing())
						myDialog.dismiss();						
					if (response.length() == 0) {
						mt.aviso("Não foi possível conectar ao servidor.\n"+
								"Verifique sua conexão e "+
								"tente novamente por favor.");
					} else {
						if (response.equals("UNKNOW1")) {
							mt.aviso("Empresa não liberada para acesso online.");
						} else if (response.equals("UNKNOW2")) {
							mt.aviso("Nenhuma mensalidade localizada.");
						} else if (response.equals("NOPARCS")) {
							mt.aviso("Não existem parcelas suficientes para antecipação.");
						} else if (response.startsWith("EXCEPTION:")) {
							// substring(10) skips the ten characters of "EXCEPTION:" and trim the
							// separator, so "EXCEPTION: texto" leaves "texto" and a bare
							// "EXCEPTION:" leaves "".
							String texto = response.substring(10).trim();
							String mensagem = "Ocorreu uma falha ao realizar a consulta.";
							if (texto.length() > 0) {
								if (texto.startsWith("Existem parcelas anteriores"))
									mensagem = texto; 
								else
									mensagem = mensagem + "\n"+ texto;
							}
							mt.aviso(mensagem);
						} else {
							try {
								String myResp = mt.convertHexToString(response);
								String delims = "[|]+";
								String[] aResp = myResp.split(delims);
								// Accepts the due-date field plus 1 to 36 options, the size of the
								// option arrays; anything outside that range is rejected before
								// any slot is written.
								if ((aResp.length < 2) || (aResp.length > strVal.length+1)) {
									mt.msgerro("Informações retornadas inconsistentes.\nPor favor contate o suporte.");
								} else {
									String delims1 = "[;]+";
									Locale meuLocal = new Locale( "pt", "BR" );
									NumberFormat nf = NumberFormat.getCurrencyInstance(meuLocal);
									nf.setMinimumFractionDigits(2);
									nf.setMaximumFractionDigits(2);
									int i;
									// All slots are reset to "none" first so options from an
									// earlier reply do not survive into a shorter one.
									for (i = 0; i < strVal.length; i++) {
										strVal[i] = "none";
										strValDesc[i] = "none";
										strRef[i] = "none";
									}
									vctoParc = aResp[0];
									for (i = 1; i < aResp.length; i++) {
										String sInfo = aResp[i];
										// Each option is split on ';' with reference at index 1,
										// full value at 2 and discounted value at 3; a value such
										// as "150.5" is read with a dot and shown as "R$ 150,50"
										// in pt-BR.
										String[] aInfo = sInfo.split(delims1);
										double val = Double.valueOf(aInfo[2]);
										double vdesc = Double.valueOf(aInfo[3]);
	 									strVal[i-1] = nf.format(val);
	 									strValDesc[i-1] = nf.format(vdesc);
	 									strRef[i-1] = aInfo[1];
									}
									exibeValores();
								}
							} catch (Exception e) {
								Log.e(TAG, "Erro ao tentar obter informações de pagamento antecipado: "+e.getMessage());
								mt.msgerro("Não foi possível realizar esta operação.");
							}
						}
					}
				}
				@Override
				public void onFailure(Throwable e, String response) {
					if (myDialog.isShowing())
						myDialog.dismiss();						
					mt.msgerro("Não foi possível contatar o servidor.\n"+
							"Erro: "+e.getMessage());
				}
			});
		}
	}	


}
