/*
 * Lets the user create, browse and print Avulso receipts stored through RepositorioAvulso; the
 * payment-method choice and the PIX actions are switched on only when the company CNPJ equals one
 * fixed value. onCreate reads the optional extras and loads avulsos with posicao on the last
 * entry. exibirAvulso then shows that entry, and ajustaBotoes and definirBotoes set the buttons
 * from the list size, the incluir flag and the remessa state kept in Main.reposit_cob. A new
 * receipt goes through incluirRecibo, validarRecibo and gravarRecibo, sometimes after a detour
 * through FormaPgtoLista and onActivityResult, and ends in syncOnlineInfo uploading unsynced
 * records. Printing runs through impRecibo or exibeRecibo; PIX receipts first pass
 * verificaRegistroPix and chkReciboPIX.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own click listener, so every view wired in definirBotoes ends up in the
 * single onClick switch keyed by view id.
 */
public class AvulsoPagina extends Activity implements View.OnClickListener {
	private static final String TAG = "pocketreceiver";
	/**
	 * True while the form holds a new, unsaved receipt. It turns btnAvIncluir into a cancel
	 * button, lets ajustaBotoes enable Gravar and Procurar, and makes onActivityResult save a new
	 * record instead of editing the shown one.
	 */
	private boolean incluir = false;
	/**
	 * Set by the repetirRecibo dialog; when true, incluirRecibo starts from the last record's
	 * associate instead of blank fields.
	 */
	private boolean repetir = false;
	private List<Avulso> avulsos;
	/**
	 * mp, mt and reposit_avulso are static but rebuilt in every onCreate, so they always refer to
	 * the objects made by the newest instance of this activity.
	 */
	private static MyPrefs mp;
	private static MyTools mt;
	public static RepositorioAvulso reposit_avulso;
	private ProgressDialog myDialog;
	/**
	 * Index into avulsos of the record on screen, or -1 when nothing is shown; carregarLista moves
	 * it to the last index after every load.
	 */
	private int posicao;
	/**
	 * Filters given by the caller; in carregarLista id wins over inscricao. Bundle.getLong returns
	 * 0 for a missing key, so whenever any extras arrive these become 0 rather than null.
	 */
	private Long inscricao;
	private String nome, cpf;
	private Long id;
	/**
	 * Whether the automatic upload after each save applies at all, taken from mt.baixaOnline for
	 * the company CNPJ.
	 */
	private boolean bxonline = false;
	/**
	 * Set only when verifyBluetooth turned the adapter on itself, so onDestroy switches it off
	 * again only in that case.
	 */
	private boolean bluetoothTurnOff = false;
	/**
	 * When manual sending is configured, syncOnlineInfo returns before it contacts the server.
	 */
	private boolean enviomanual = false;
	/**
	 * True only for one fixed CNPJ; it makes saving ask for a payment method first and shows the
	 * three PIX buttons.
	 */
	private boolean PAXNACIONAL;
	/**
	 * Payment method, card brand and authentication picked in FormaPgtoLista for a receipt being
	 * included; gravarRecibo copies them into the new record.
	 */
	private long iFormaPgto = 0;
	private long iBandeira = 0;
	private String sAutenticacao;

	/**
	 * Base of the upload GET request; syncOnlineInfo appends the hex-encoded payload as the info
	 * value.
	 */
	private static final String urlbaixa = "https://api.example/v1/setbxinfo.php?info=";
	/**
	 * Sent as ID_PRN so the printing activity is told it prints an Avulso receipt.
	 */
	private static final int IMPRIME_AVULSO = 4;
	/**
	 * Codes saved per receipt with setTabImprimePIX and read back in chkReciboPIX, where 0 means
	 * no choice has been made yet.
	 */
	private static final int PIX_IMAGEM = 1;
	private static final int PIX_IMPRESSO = 2;
	/**
	 * Request codes for startActivityForResult; both child screens answer with SELECIONOU when the
	 * user picked an item.
	 */
	private static final int SELECIONA_REFERENCIA = 0;
	private static final int SELECIONA_FORMAPGTO = 1;
	private static final int SELECIONOU = RESULT_FIRST_USER;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.avulso);
		String sCNPJ;
		// Inicializar variaveis...
		inscricao = null;
		nome = null;
		cpf = "";
		id = null;

		// inicializando as variaveis
		mt = new MyTools(this);
		mp = new MyPrefs(this);
		// sCNPJ must not be null, since equals is called on it a few lines below.
		sCNPJ = mp.getEmpresaCNPJ();
		enviomanual = mp.getEnvioOnlineManual();
		bxonline = mt.baixaOnline(sCNPJ);
		PAXNACIONAL = sCNPJ.equals("03789872000179");
		
		// Atualiza se necessario a estrutura do banco de dados
		CheckSQLiteStru.CheckStru(this);

		// Fields start read-only; only incluirRecibo makes them editable.
		ativarCampos(false);

		// Verificar se recebeu parametros da tela anterior...
		Bundle extras = getIntent().getExtras();
		// Extras are optional; without them inscricao and id stay null and cpf stays empty.
		if (extras != null) {
			inscricao = extras.getLong("inscricao");
			nome = extras.getString("nome");
			cpf = extras.getString("CPF");
			id = extras.getLong("_id");
		}

		// Cria um repositório para acesso aos dados...
		reposit_avulso = new RepositorioAvulso(this);
		// Loading must come before ajustaBotoes and exibirAvulso, which both read avulsos and
		// posicao.
		carregarLista();
		ajustaBotoes();
		
		// avulsos is null here only when the repository returned null or threw; the three record
		// buttons are then locked.
		if (avulsos == null) {
			// Avulsos estava nulo
			View btn = findViewById(R.id.btnAvGravar);
			btn.setEnabled(false);
			btn = findViewById(R.id.btnAvRecibo);
			btn.setEnabled(false);
			btn = findViewById(R.id.btnFormaPgto);
			btn.setEnabled(false);
		}
		exibirAvulso();
		verifyBluetooth();
		// definirBotoes runs last, so its checks of the remessa state override what exibirAvulso
		// and ajustaBotoes enabled just before.
		definirBotoes();
	}
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Two child screens report here. The reference picker fills edtAvReferencia and moves
        // focus to the value field. The payment picker either updates the shown record or finishes
        // an inclusion.
        if (requestCode == SELECIONA_REFERENCIA) {
            if (resultCode == SELECIONOU) {
                String item = data.getStringExtra("selref");
                EditText edt = (EditText)findViewById(R.id.edtAvReferencia);
                edt.setText(item);
                edt = (EditText)findViewById(R.id.edtAvValor);
                if (edt.isFocusable()) {
                    edt.requestFocus();
                }
            }
        } else if (requestCode == SELECIONA_FORMAPGTO) {
            if (resultCode == SELECIONOU) {
            	// pgtoid defaults to -1, so a missing or non-positive id makes the result be
            	// ignored.
            	int forma = data.getIntExtra("pgtoid", -1);
            	if (forma > 0) {
	                String item = data.getStringExtra("pgtodesc");
	                // The stored id is looked up again from the chosen description instead of
	                // being taken from pgtoid.
	                long idpgto = Main.reposit_cob.formapgGetId(item);
	                int bandeira = data.getIntExtra("pgtobandeira", 0);
	                String autenticacao = data.getStringExtra("pgtoautenticacao");
	                // When editing, the record is reloaded by id so the save starts from the
	                // stored row, and the reloaded object replaces the list entry at posicao so
	                // the screen and the list stay in step.
	                if (!this.incluir) {
						// Busca da posicao atual
						Avulso a = avulsos.get(posicao);
						a = reposit_avulso.buscarAvulsoId(a.id);
						if (a != null) {
							sAutenticacao = autenticacao;
							a.formapg = idpgto;
							a.bandeira = bandeira;
							a.autenticacao = autenticacao;
							// Salva o objeto na tabela...
							reposit_avulso.salvar(a);
							avulsos.set(posicao, a);
							exibirAvulso();
						} else {
							mt.aviso("Não foi possível atualizar a informação de forma de pagamento.");
						}
	                } else {
	                	// está incluindo recibo
	                	iFormaPgto = idpgto;
	                	iBandeira = bandeira;
	                	sAutenticacao = autenticacao;
	                	gravarRecibo();
	                }
            	}
            }
        }
    }
	
	/**
	 * Wires every button to onClick and sets its first enabled state. sinc is 1 once
	 * cobradorSincronizado reports the remessa as unloaded; then Incluir, Gravar, Recibo,
	 * FormaPgto, Procurar and the PIX buttons are disabled. The navigation buttons exist only in
	 * some layouts, hence the null checks.
	 */
	private void definirBotoes() {
		// Define e ativa os botões
		View btn;
		boolean desativar;
		long sinc;
		sinc = Main.reposit_cob.cobradorSincronizado(1);
		// desativar also covers a missing or empty list, because the payment, search and PIX
		// actions all need a current record.
		desativar = avulsos == null || avulsos.size() == 0 || sinc == 1;
		btn = findViewById(R.id.btnAvIncluir);
		btn.setOnClickListener(this);
		btn.setEnabled(sinc == 0);
		btn = findViewById(R.id.btnAvGravar);
		btn.setOnClickListener(this);
		if (sinc == 1) {
			btn.setEnabled(false);
		}
		btn = findViewById(R.id.btnAvRecibo);
		btn.setOnClickListener(this);
		if (sinc == 1) {
			btn.setEnabled(false);
		}
		btn = findViewById(R.id.btnFormaPgto);
		btn.setOnClickListener(this);
		btn.setEnabled(PAXNACIONAL && !desativar);

		btn = findViewById(R.id.btnAvFist);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		btn = findViewById(R.id.btnAvPrev);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		btn = findViewById(R.id.btnAvNext);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		btn = findViewById(R.id.btnAvLast);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		// A referência é escolhida na lista de mensalidades (RefMensalidadeLista).
		findViewById(R.id.edtAvReferencia).setOnClickListener(this);
		btn = findViewById(R.id.btnAvProcurar);
		if (btn != null) {
			btn.setOnClickListener(this);
			btn.setEnabled(!desativar && incluir);
		}
		btn = findViewById(R.id.btnCriarPIX);
		// Outside PAXNACIONAL the PIX buttons are hidden and get no listener.
		if (!PAXNACIONAL) {
			btn.setVisibility(View.GONE);
		} else {
			btn.setOnClickListener(this);
			btn.setEnabled(!desativar);
		}
		btn = findViewById(R.id.btnEnviarPIX);
		if (!PAXNACIONAL) {
			btn.setVisibility(View.GONE);
		} else {
			btn.setOnClickListener(this);
			btn.setEnabled(!desativar);
		}
		btn = findViewById(R.id.btnConsultarPIX);
		if (!PAXNACIONAL) {
			btn.setVisibility(View.GONE);
		} else {
			btn.setOnClickListener(this);
			btn.setEnabled(!desativar);
		}
		// The manual upload button is hidden here without any condition.
		btn = findViewById(R.id.btnRegistrarBaixas);
		btn.setVisibility(View.GONE);
	}

	/**
	 * Dispatches by view id; each case shows a warning through mt.aviso and stops at the first
	 * check that fails.
	 */
	public void onClick(View v) {
		long numreceb;
		EditText edt;
		String txt;
		long insc;
		switch (v.getId()) {
			case R.id.btnRegistrarBaixas:
				// The upload prompt appears only when records exist and fewer are synced than
				// exist. For example, 5 records with 3 synced ask to upload, while 5 with 5 report
				// that all are registered.
				if (mp.empresaOnlineLiberado(true)) {
					numreceb = reposit_avulso.NumAvulsos();
					if (numreceb > 0) {
						// Enviar os recebimentos online...
						long numsync = reposit_avulso.NumAvulsosSync();
						if (numsync < numreceb) {
							askSincronizarAvulsos();
						} else {
							mt.aviso("As baixas já estão registradas.");
						} 
					} else {
						mt.aviso("Nenhuma baixa foi realizada.");
					}
				}
				break;
			case R.id.btnAvProcurar:
				// Procurar por uma inscricao
				edt = (EditText) findViewById(R.id.edtAvInscricao);
				txt = edt.getText().toString().trim();
				if (txt.length() == 0) {
					mt.aviso("Informe o número da inscrição.");
					edt.requestFocus();
					break;
				} 
				// A parse failure is only logged and leaves insc at 0, which the next check
				// reports as invalid. Because the untrimmed text is parsed, surrounding spaces
				// also fail.
				insc = 0;
				try {
					insc = Integer.parseInt(edt.getText().toString()); 
				} catch (Exception e) {
					Log.e(TAG, "Ocorreu um erro ao converter a inscrição para inteiro: " + e.getMessage());
				}
				if (insc <= 0) {
					edt.requestFocus();
					mt.aviso("Inscrição inválida!");
					break;
				}
				// An empty name means the inscription is not in the loaded remessa; the name field
				// is filled only on a match.
				txt = reposit_avulso.NomeAssociado(insc);
				if (txt.equals("")) {
					mt.aviso("Inscrição não encontrada nesta remessa.");
				} else {
					EditText edt1 = (EditText)findViewById(R.id.edtAvNome);
					edt1.setText(txt);
				}
				break;
			case R.id.edtAvReferencia:
				startActivityForResult(new Intent(this, RefMensalidadeLista.class), SELECIONA_REFERENCIA);
				break;
			case R.id.btnCriarPIX:
				// All three PIX actions refuse once the remessa is unloaded.
				if (Main.reposit_cob.cobradorSincronizado(1) > 0) {
					mt.aviso("Remessa já foi descarregada. Apenas a consulta esta disponível.");
					return;
				}
				Avulso a = avulsos.get(posicao);
				if (a != null) {
					// A printed or viewed receipt can't get an online PIX, and only a receipt
					// whose payment description is exactly PIX can.
					if (a.impresso > 0) {
						mt.aviso("Recibo já foi impresso/visualizado, não pode ser utilizado para criar um pix online.");
						return;
					}
					String formapgto = Main.reposit_cob.formapgGetDesc(a.formapg);
					if (!formapgto.equals("PIX")) {
						mt.aviso("Forma de pagamento deve ser PIX.");
						return;
					}
					// Verifica se o pix da parcela já foi gerado.
					String pix = Main.reposit_cob.pegaPixTxId(String.valueOf(a.inscricao), a.referencia, "A");
					// PIX data is looked up by the inscription as text, the reference and the type
					// marker A, used for every PIX call on this screen.
					boolean expirado = Main.reposit_cob.chkExpiracaoPix(String.valueOf(a.inscricao), a.referencia, "A");
					// An existing PIX that has not expired is not created again. liquidado is
					// empty or N while unpaid and otherwise holds the payment timestamp, which
					// picks the warning text.
					if (!pix.isEmpty() && !expirado) {
						// Antes de exibir a mensagem, checa se o pagamento já foi confirmado.
						// caso tenha sido confirmado, exibe a mensgagem diferente pro usuário.
						String liquidado = Main.reposit_cob.pegaLiquidacaoPix(String.valueOf(a.inscricao), a.referencia, "A");
						if (liquidado.isEmpty() || liquidado.equals("N")) {
							mt.aviso("PIX já foi criado!");
						} else {
							// liquidado contem a data e hora do pagamento.
							mt.aviso("PIX já foi criado e o Pagamento confirmado!");
						}
						// In homology mode the stored PIX dates are shown as well.
						if (mp.HomologacaoAtiva()) {
							mt.aviso("Datas:\n" + Main.reposit_cob.getDatasPIX(String.valueOf(a.inscricao), a.referencia, "A"));
						}
						return;
					}
					// PixCriar gets the record's data, but cpf comes from the extras, not from the
					// record.
					Intent it = new Intent(this, PixCriar.class);
					it.putExtra("inscricao", a.inscricao);
					it.putExtra("nome", a.nome);
					it.putExtra("CPF", cpf);
					it.putExtra("referencia", a.referencia);
					it.putExtra("valor", a.valor);
					it.putExtra("TIPO", "A");
					it.putExtra("ID", a.id);
					startActivity(it);
				} else {
					mt.aviso("Não foi possível obter as informações do débito!");
					return;
				}
				break;
			case R.id.btnEnviarPIX:
				// Envia o pix copia e cola já criado
				if (Main.reposit_cob.cobradorSincronizado(1) > 0) {
					mt.aviso("Remessa já foi descarregada. Apenas a consulta esta disponível.");
					return;
				}
				a = avulsos.get(posicao);
				if (a != null) {
					String formapgto = Main.reposit_cob.formapgGetDesc(a.formapg);
					if (!formapgto.equals("PIX")) {
						mt.aviso("Forma de pagamento deve ser PIX.");
						return;
					}
					// Sending needs a txid, a stored PIX payload, an unpaid state and a code that
					// has not expired; the order of these checks decides which warning appears
					// first.
					String txid = Main.reposit_cob.pegaPixTxId(String.valueOf(a.inscricao), a.referencia, "A");
					String pix = Main.reposit_cob.pegaRegistroPix(String.valueOf(a.inscricao), a.referencia, "A");
					String liquidado = Main.reposit_cob.pegaLiquidacaoPix(String.valueOf(a.inscricao), a.referencia, "A");
					if (txid.isEmpty() || pix.isEmpty()) {
						mt.aviso("PIX ainda não foi criado!");
					} else if (!liquidado.isEmpty() && !liquidado.equals("N")) {
						mt.aviso("Pagamento já confirmado!");
					} else {
						if (Main.reposit_cob.chkExpiracaoPix(String.valueOf(a.inscricao), a.referencia, "A")) {
							mt.aviso("PIX expirado!");
							return;
						}
						Intent it = new Intent(this, PixEnviar.class);
						it.putExtra("inscricao", a.inscricao);
						it.putExtra("nome", a.nome);
						it.putExtra("celular", "");
						it.putExtra("PIX", pix);
						it.putExtra("TXID", txid);
						startActivity(it);
					}
				}
				break;
			case R.id.btnConsultarPIX:
				// Consulta o pagamento do pix
				if (Main.reposit_cob.cobradorSincronizado(1) > 0) {
					mt.aviso("Remessa já foi descarregada. Apenas a consulta esta disponível.");
					return;
				}
				a = avulsos.get(posicao);
				if (a != null) {
					String formapgto = Main.reposit_cob.formapgGetDesc(a.formapg);
					if (!formapgto.equals("PIX")) {
						mt.aviso("Forma de pagamento deve ser PIX.");
						return;
					}
					String liquidado = Main.reposit_cob.pegaLiquidacaoPix(String.valueOf(a.inscricao), a.referencia, "A");
					// Only an unpaid PIX that has a txid is queried online through
					// PixTools.consultarPIX.
					if (liquidado.isEmpty() || liquidado.equals("N")) {
						String txid = Main.reposit_cob.pegaPixTxId(String.valueOf(a.inscricao), a.referencia, "A");
						if (txid.isEmpty()) {
							mt.aviso("PIX ainda não foi criado!");
						} else {
							PixTools.consultarPIX(this, txid, String.valueOf(a.inscricao), a.referencia, "A");
						}
					} else {
						mt.aviso("Pagamento confirmado!");
					}
				}
				break;
			case R.id.btnAvIncluir:
				// Representa o botao incluir ou cancelar (alterna o nome de acordo com a necessidade).
				// - Verificar se a data do aparelho não é anterior à data da remessa
				Cobrador cob = Main.reposit_cob.buscarCobrador(1);
				// The substrings read the remessa date as DD/MM/YYYY and rebuild it as YYYY-MM-DD
				// for difDateSQLite; a negative difference means the device clock is earlier than
				// the remessa date.
				String sData = cob.dataremessa.substring(6, 10) + "-" + cob.dataremessa.substring(3, 5) + "-" + cob.dataremessa.substring(0, 2);
				if (Main.reposit_cob.difDateSQLite(sData) < 0) {
					mt
							.aviso("Data do aparelho é inferior a data da remessa.\nPor favor verifique e ajuste.");
				} else {
					// The same button cancels an inclusion in progress. Otherwise, with no
					// inscricao filter and a non-empty list, the user is first asked whether to
					// reuse the last associate.
					if (this.incluir) {
						cancelarRecibo();
					} else {
						Log.d(TAG, "Escolheu botão incluir da tela de recibos avulsos...");
						if (inscricao == null) {
							if (avulsos != null && avulsos.size() > 0) {
								repetirRecibo();
							} else {
								repetir = false;
								incluirRecibo();
							}
						} else {
							repetir = false;
							incluirRecibo();
						}
					}
				}
				break;
			case R.id.btnAvGravar:
				// Representa o botao gravar...
				// - Validar os dados e incluir uma nova linha na tabela.
				// Incrementar o numiprt do cobrador setando como não descarregado.
				if (validarRecibo()) {
					// Under PAXNACIONAL, saving waits for a payment method from FormaPgtoLista and
					// continues in onActivityResult; otherwise no method or brand is recorded.
					if (PAXNACIONAL) {
						exibeListaFormaPgto();
					} else {
						iFormaPgto = 0;
						iBandeira = 0;
						gravarRecibo();
					}
				}
				break;
			case R.id.btnAvRecibo:
				// imprimir o recibo, ou no caso de PIX, imprimir ou exibir na tela...
				if ((posicao != -1) && !this.incluir) {
					// The record is reloaded by id before printing, so impresso and formapg match
					// the stored row.
					a = avulsos.get(posicao);
					if (a != null) {
						a = reposit_avulso.buscarAvulsoId(a.id);
						if (a != null) {
							if (PAXNACIONAL) {
								if (a.formapg == 0) {
									mt.aviso("Defina a forma de pagamento primeiro.");
									break;
								}
							}
							String formapgto = Main.reposit_cob.formapgGetDesc(a.formapg);
							// PIX receipts go through the payment checks in verificaRegistroPix.
							// Others print directly while impresso is below
							// limiteRecibosImpressos; for example, a limit of 2 allows printing
							// while impresso is 0 or 1.
							if (formapgto.equals("PIX")) {
								verificaRegistroPix(a);
							} else {
								long numrecibos = reposit_avulso.limiteRecibosImpressos();
								if (a.impresso < numrecibos) {
									// Verifica primeiro se o bluetooth está ligado...
									if (mt.isBluetoothOn()) {
										// Chamar a rotina para enviar para a impressora...
										impRecibo();
									} else {
										mt.aviso("O bluetooth não está ligado!\nAtive-o para acessar a impressão.");
									}
								} else {
									mt.aviso("Número de recibos permitidos já foi atingido!");
								}
							}
						} else {
							mt.aviso("Não foi possível obter informações para impressão!");
						}
					} else {
						mt.aviso("Não foi possível obter informações para impressão!");
					}
				}
				break;
			case R.id.btnFormaPgto:
				if ((posicao != -1) && !this.incluir) {
					a = avulsos.get(posicao);
					if (a != null) {
						a = reposit_avulso.buscarAvulsoId(a.id);
						if (a != null) {
							// The payment method is locked once the remessa is unloaded, once the
							// receipt was printed, or once a PIX code exists for a PIX receipt.
							if (Main.reposit_cob.cobradorSincronizado(1) > 0) {
								mt.aviso("Remessa já foi descarregada. Apenas a consulta esta disponível.");
								break;
							}
							// Não pode alterar se já imprimiu.
							if (a.impresso > 0) {
								mt.aviso("Não é permitido alterar da forma de pagamento após a impressão do recibo.");
								break;
							}
							// Se a forma de pagto já está como PIX então
							// verifica a existência de código pix.
							String formapgto = Main.reposit_cob.formapgGetDesc(a.formapg);
							if (formapgto.equals("PIX")) {
								String pix = Main.reposit_cob.pegaPixTxId(String.valueOf(a.inscricao), a.referencia, "A");
								if (pix.isEmpty()) {
									exibeListaFormaPgto();
								} else {
									mt.aviso("Foi criado um código pix, a forma de pagamento não pode ser alterada.");
								}
							} else {
								exibeListaFormaPgto();
							}
						} else {
							mt.aviso("Não foi possível acessar as informações do recibo.");
						}
					} else {
						mt.aviso("Não foi possível acessar as informações do recibo.");
					}
				}
				break;
			case R.id.btnAvFist:
				buttonFirst();
				break;
			case R.id.btnAvPrev:
				buttonPrevious();
				break;
			case R.id.btnAvNext:
				buttonNext();
				break;
			case R.id.btnAvLast:
				buttonLast();
				break;
			}
	}

	/**
	 * Sends a PIX receipt to the screen or the printer according to the code saved with
	 * setTabImprimePIX. PIX_IMAGEM opens exibeRecibo, PIX_IMPRESSO prints under the same limit and
	 * bluetooth checks as other receipts, and 0 asks the user; any other value does nothing.
	 * Within this class the code is saved only by exibeRecibo and impRecibo, so the first answer
	 * decides later calls.
	 */
	private void chkReciboPIX(final Avulso av) {
		// Se pode imprimir então exibe a tela.
		// Tipo: 1 - imagem, 2 - impresso, 0 - ainda não definido
		long tipo = Main.reposit_cob.getTabImprimePIX(av.inscricao, av.id);
		if (tipo == PIX_IMAGEM) {
			exibeRecibo();
		} else if (tipo == PIX_IMPRESSO) {
			Long numrecibos = reposit_avulso.limiteRecibosImpressos();
			if (av.impresso < numrecibos) {
				// Verifica primeiro se o bluetooth está ligado...
				if (mt.isBluetoothOn()) {
					// Chamar a rotina para enviar para a impressora...
					if (PAXNACIONAL && av.formapg == 0) {
						mt.aviso("Defina a forma de pagamento primeiro.");
					} else {
						impRecibo();
					}
				} else {
					mt.aviso("O bluetooth não está ligado!\nAtive-o para realizar a impressão.");
				}
			} else {
				mt.aviso("Número de recibos permitidos já foi atingido!");
			}
		} else if (tipo == 0) {
			// Confirma se o tipo de impressão...
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		// The dialog can't be dismissed without picking one of the two choices.
    		builder.setMessage("Qual recibo utilizar para o PIX?")
    			.setCancelable(false)
    			.setPositiveButton("Imagem", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					exibeRecibo();
    				}
    			})
    			.setNegativeButton("Impresso", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
						// Verifica antes se imprimiu o limite permitido
						Long numrecibos = reposit_avulso.limiteRecibosImpressos();
						// The printer branch reads the record at posicao again instead of using
						// av, then repeats the limit, bluetooth and payment-method checks.
						Avulso av = avulsos.get(posicao);
						if (av != null) {
							if (av.impresso < numrecibos) {
								if (mt.isBluetoothOn()) {
									// Chamar a rotina para enviar para a impressora...
									if (PAXNACIONAL && av.formapg == 0) {
										mt.aviso("Defina a forma de pagamento primeiro.");
									} else {
										impRecibo();
									}
								} else {
									mt.aviso("O bluetooth não está ligado!\nAtive-o para realizar a impressão.");
								}
							} else {
								mt.aviso("Número de recibos permitidos já foi atingido!");
							}
						}
    				}
    			});
    		AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Decides whether a PIX receipt may be issued. With no txid the user can still print after
	 * confirming. With a txid but no confirmed payment it only warns and stops. With a confirmed
	 * payment it may move the stored payment time forward and goes on without asking.
	 */
	private void verificaRegistroPix(Avulso av) {
		String txid = Main.reposit_cob.pegaPixTxId(String.valueOf(av.inscricao), av.referencia, "A");
		String mensagem = "";
		if (txid.isEmpty()) {
			mensagem = "Pix copia e cola ainda não foi criado.";
		} else {
			String liquidado = Main.reposit_cob.pegaLiquidacaoPix(String.valueOf(av.inscricao), av.referencia, "A");
			if (liquidado.isEmpty() || liquidado.equals("N")) {
				mensagem = "Consulta/confirmação do pagamento do Pix ainda não foi realizada.";
				mt.aviso(mensagem);
				return;
			} else {
				// Compara a data de pagto cadastrada com a data de confirmação. Se a confirmação for superior, atualiza a data local.
				String sConfirmacao = DateTimeUtils.converterUtcParaFusoLocal(liquidado);
				String sPgtoDH = av.datapgto + " " + av.horapgto + ":00";
				if (DateTimeUtils.isPrimeiraMaiorQueSegunda(sConfirmacao, sPgtoDH)) {
					// Atualiza
					String sData = DateTimeUtils.obterData(sConfirmacao);
					String sHora = DateTimeUtils.obterHora(sConfirmacao);
					av.datapgto = sData;
					av.horapgto = sHora.substring(0, 5);
					reposit_avulso.atualizar(av);
				}
			}
		}
		if (!mensagem.isEmpty()) {
			// Confirmar se imprime ou não
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage(mensagem + "\nDeseja imprimir o recibo mesmo assim?")
    			.setCancelable(false)
    			.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
						// The Sim branch passes the list entry at posicao rather than av.
						chkReciboPIX(avulsos.get(posicao));
					}
    			})
    			.setNegativeButton("Não", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
    			});
				AlertDialog alert = builder.create();
				alert.show();
		} else {
			chkReciboPIX(av);
		}
	}

	/**
	 * Only a non-empty result from registrarErro is shown, as the reason the error could not be
	 * recorded.
	 */
	private void salvarErro(String msg) {
		String erro = Main.reposit_cob.registrarErro(msg);
		if (!erro.isEmpty()) {
			mt.aviso("Falha ao registrar erro: " + erro);
		}
	}

	private void exibeListaFormaPgto() {
		Intent it = new Intent(this, FormaPgtoLista.class);
        startActivityForResult(it, SELECIONA_FORMAPGTO);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Runs at start so that printing can work. If the device has bluetooth but it is off, it tries
	 * to switch it on and records that in bluetoothTurnOff, or else warns that it must be turned
	 * on by hand. Devices without bluetooth are left alone.
	 */
	private void verifyBluetooth() {
		// Verifica e avisa se preciso...
		if (mt.hasBluetooth()) {
			if (!mt.isBluetoothOn()) {
				if (mt.bluetoothTurnOn()) {
					bluetoothTurnOff = true;
				} else {
					mt
							.aviso("Não foi possível ativar o bluetooth!\nPara a impressão do recibo ele deverá ser ativado manualmente.");
				}
			}
		}
	}

	/**
	 * Picks the query from the caller's filters: a positive id lists that record, a positive
	 * inscricao lists its receipts, and anything else calls listarAvulsos(0). posicao ends on the
	 * last entry, or -1 for a null, empty or failed load; a failure also stores the exception
	 * message through salvarErro.
	 */
	private void carregarLista() {
		// Vamos carregar os dados da tabela e colocar na lista
		try {
			if (this.id != null && this.id > 0) {
				avulsos = reposit_avulso.listarAvulsosId(id);
			} else if (this.inscricao != null && this.inscricao > 0) {
				avulsos = reposit_avulso.listarAvulsos(inscricao);
			} else {
				avulsos = reposit_avulso.listarAvulsos(0);
			}
			if (avulsos != null) {
				if (avulsos.size() > 0) {
					// Se tiver itens na lista, então joga a posição na última referencia...
					posicao = avulsos.size() - 1;
				} else {
					posicao = -1;
				}
			} else {
				posicao = -1;
			}
		} catch (Exception e) {
			mt.toast("Não foi possível carregar a lista de recibos avulsos.");
			salvarErro("carregarLista(): " + e.getMessage());
			posicao = -1;
		}
	}

	// Método auxiliar que ativa ou desativa todos os campos da tela.
	protected void ativarCampos(boolean stat) {
		// Procurar follows the fields, so searching is possible only while they are editable.
		EditText edtcampo;
		edtcampo = (EditText) findViewById(R.id.edtAvInscricao);
		edtcampo.setEnabled(stat);
		edtcampo = (EditText) findViewById(R.id.edtAvNome);
		edtcampo.setEnabled(stat);
		edtcampo = (EditText) findViewById(R.id.edtAvReferencia);
		edtcampo.setEnabled(stat);
		edtcampo = (EditText) findViewById(R.id.edtAvValor);
		edtcampo.setEnabled(stat);
		View btn = findViewById(R.id.btnAvProcurar);
		btn.setEnabled(stat);
	}

	// Método auxiliar para preparar a pagina para nova inclusao.
	protected void limpar() {
		((EditText) findViewById(R.id.edtAvInscricao)).setText("");
		((EditText) findViewById(R.id.edtAvNome)).setText("");
		((EditText) findViewById(R.id.edtAvReferencia)).setText("");
		((EditText) findViewById(R.id.edtAvValor)).setText("");
		((TextView) findViewById(R.id.lblFormaPgto)).setText("");
	}

	// Mostra o item selecionado na página.
	protected void exibirAvulso() {
		// Shows the entry at posicao. With posicao -1 it clears the form and disables navigation,
		// Recibo, Gravar and FormaPgto, but the closing ajustaBotoes call then sets those buttons
		// again from the list and incluir.
		TextView lbl;
		EditText edtcampo;
		View btn;

		lbl = (TextView) findViewById(R.id.lblAvNumParcelas);
		lbl.setText("");
		if (posicao == -1) {
			// limpar página...
			limpar();
			btn = findViewById(R.id.btnAvFist);
			if (btn != null) {
				btn.setEnabled(false);
			}
			btn = findViewById(R.id.btnAvPrev);
			if (btn != null) {
				btn.setEnabled(false);
			}
			btn = findViewById(R.id.btnAvNext);
			if (btn != null) {
				btn.setEnabled(false);
			}
			btn = findViewById(R.id.btnAvLast);
			if (btn != null) {
				btn.setEnabled(false);
			}
			btn = findViewById(R.id.btnAvRecibo);
			btn.setEnabled(false);
			btn = findViewById(R.id.btnAvGravar);
			btn.setEnabled(false);
			btn = findViewById(R.id.btnFormaPgto);
			btn.setEnabled(false);
		} else {
			// The list is reloaded if it is missing, which also moves posicao to the last entry.
			if (avulsos == null) {
				// Recarrega a lista...
				carregarLista();
			}
			if (avulsos != null) {
				try {
					// The counter is one-based; for example, posicao 0 in a list of 3 shows
					// Parcela: 1 / 3.
					lbl.setText("Parcela: " + String.valueOf(posicao + 1) + " / " + avulsos.size());
					Avulso a = avulsos.get(posicao);
					if (a != null) {
						edtcampo = (EditText) findViewById(R.id.edtAvInscricao);
						edtcampo.setText(String.valueOf(a.inscricao));
						edtcampo = (EditText) findViewById(R.id.edtAvNome); 
						edtcampo.setText(a.nome);
						lbl = (TextView) findViewById(R.id.lblFormaPgto);
						String desc = Main.reposit_cob.formapgGetDesc(a.formapg);
						String bandeira = Main.reposit_cob.bandeiraGetDesc((int)a.bandeira);
						// The payment label joins the description, the brand after a dash and the
						// authentication in parentheses, leaving out empty parts; a null
						// authentication counts as empty.
						String autenticacao;
						if (a.autenticacao != null) {
							autenticacao = a.autenticacao;
						} else {
							autenticacao = "";
						}
						if (autenticacao.isEmpty() == false) {
							autenticacao = " (Aut: " + autenticacao + ")";
						}
						if (bandeira.isEmpty() == false) {
							lbl.setText(desc + "-" + bandeira + autenticacao);
						} else {
							lbl.setText(desc + autenticacao);
						}
						edtcampo = (EditText) findViewById(R.id.edtAvReferencia);
						edtcampo.setText(a.referencia);
						edtcampo = (EditText) findViewById(R.id.edtAvValor);
						NumberFormat nf = NumberFormat.getCurrencyInstance();
						nf.setMinimumFractionDigits(2);
						nf.setMaximumFractionDigits(2);
						// valor is stored in cents, so 1250 appears as 12.50 in the device's
						// currency format.
						double val = ((a.valor) / 100d);
						String strVal = nf.format(val);
						edtcampo.setText(strVal);
					}
				} catch (Exception e) {
					// A failure while filling leaves the fields as far as they got and is only
					// logged.
					Log.e(TAG, "Erro: " + e.getMessage());
				}
			}
		}
		ajustaBotoes();
	}

	// Habilita e desabilita os botoes.
	protected void ajustaBotoes() {
		// Recomputes the buttons from posicao, the list size and incluir. First and previous need
		// posicao above 0, and next and last need posicao below the last index; with three records
		// at posicao 2 only first and previous are active. Gravar and Procurar follow incluir.
		View btn;

		btn = findViewById(R.id.btnAvFist);
		if (btn != null) {
			btn.setEnabled((posicao > 0));
		}
		btn = findViewById(R.id.btnAvPrev);
		if (btn != null) {
			btn.setEnabled((posicao > 0));
		}
		btn = findViewById(R.id.btnAvNext);
		if (btn != null) {
		btn.setEnabled((avulsos != null) && (posicao < (avulsos.size() - 1)));
		}
		btn = findViewById(R.id.btnAvLast);
		if (btn != null) {
		btn.setEnabled((avulsos != null) && (posicao < (avulsos.size() - 1)));
		}
		btn = findViewById(R.id.btnAvGravar);
		btn.setEnabled(incluir);
		btn = findViewById(R.id.btnAvRecibo);
		// Printing needs bluetooth hardware on the device, not just a non-empty list, and stays
		// off once the remessa is unloaded, as definirBotoes set it.
		btn.setEnabled((mt.hasBluetooth() && avulsos != null && avulsos.size() > 0 && Main.reposit_cob.cobradorSincronizado(1) == 0));
		btn = findViewById(R.id.btnFormaPgto);
		btn.setEnabled((PAXNACIONAL && avulsos != null && avulsos.size() > 0));
		btn = findViewById(R.id.btnAvProcurar);
		if (btn != null) {
			btn.setEnabled(incluir);
		}
		if (PAXNACIONAL) {
			Button btnCreatePIX = (Button) findViewById(R.id.btnCriarPIX);
			btnCreatePIX.setEnabled((avulsos != null && avulsos.size() > 0));
			Button btnSendPIX = (Button) findViewById(R.id.btnEnviarPIX);
			btnSendPIX.setEnabled((avulsos != null && avulsos.size() > 0));
			Button btnConsPIX = (Button) findViewById(R.id.btnConsultarPIX);
			btnConsPIX.setEnabled((avulsos != null && avulsos.size() > 0));
		}
	}

	// Habilita e desabilita os botoes.
	protected void ativaBotoes(boolean stat) {
		// Switches only the four navigation buttons, leaving the action buttons to ajustaBotoes.
		View btn;

		btn = findViewById(R.id.btnAvFist);
		if (btn != null) {
			btn.setEnabled(stat);
		}
		btn = findViewById(R.id.btnAvPrev);
		if (btn != null) {
			btn.setEnabled(stat);
		}
		btn = findViewById(R.id.btnAvNext);
		if (btn != null) {
			btn.setEnabled(stat);
		}
		btn = findViewById(R.id.btnAvLast);
		if (btn != null) {
			btn.setEnabled(stat);
		}
	}

	// Muda a figura do botão incluir...
	private void changeButtonImage(String caption) {
		// The icon is decoded from resources on each call and given bounds equal to its own size,
		// which setCompoundDrawables needs because it does not size the drawable itself.
		Button btn = (Button) findViewById(R.id.btnAvIncluir);
		// Muda a legenda e a figura...
		btn.setText(caption);
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bitmap;
		if (caption.equals("Cancelar")) {
			bitmap = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.ic_cancel, options);
		} else {
			bitmap = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.ic_add, options);
		}
		Drawable img = new BitmapDrawable(this.getResources(), bitmap);
		img.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		if (findViewById(R.id.btnAvFist) != null) {
			// Está na versão normal.
			btn.setCompoundDrawables(null, img, null, null);
		} else {
			// Está na versão paisagem
			btn.setCompoundDrawables(img, null, null, null);
		}
	}

	// Prepara os botoes e a tela para incluir um recibo.
	private void incluirRecibo() {
		// Limpa tudo e bloqueia os cadastros, desabilita o incluir
		// e habilita os demais botoes.
		incluir = true;
		// Muda a legenda e a figura...
		changeButtonImage("Cancelar");
		// incluir is already true at this point because the repeat path calls exibirAvulso, which
		// ends in ajustaBotoes, and that enables Gravar only while incluir is true.
		Button btn = (Button) findViewById(R.id.btnAvRecibo);
		btn.setEnabled(false);
		Button btn2 = (Button) findViewById(R.id.btnFormaPgto);
		btn2.setEnabled(false);
		Button btn3 = (Button) findViewById(R.id.btnAvGravar);
		btn3.setEnabled(true);
		if (PAXNACIONAL) {
			Button btn4 = (Button) findViewById(R.id.btnCriarPIX);
			btn4.setEnabled(false);
			Button btn5 = (Button) findViewById(R.id.btnEnviarPIX);
			btn5.setEnabled(false);
			Button btn6 = (Button) findViewById(R.id.btnConsultarPIX);
			btn6.setEnabled(false);
		}
		// Repeat mode shows the last record so its inscription and name carry over, then clears
		// the reference and value for new input.
		if (repetir) {
			this.posicao = this.avulsos.size() - 1;
			exibirAvulso();
			EditText edt = (EditText)findViewById(R.id.edtAvReferencia);
			edt.setText("");
			edt.requestFocus();
			edt = (EditText)findViewById(R.id.edtAvValor);
			edt.setText("");
		} else {
			limpar();
		}
		// Navigation stays locked while the new receipt is open.
		ativaBotoes(false);
		ativarCampos(true);
		TextView lbl = (TextView) findViewById(R.id.lblAvNumParcelas);
		lbl.setText("* Novo *");
		EditText edt = (EditText)findViewById(R.id.edtAvInscricao);
		// An inscription and name given by the caller are filled in and locked, so the new receipt
		// stays tied to that associate.
		if (this.inscricao != null) {
			edt.setText(String.valueOf(this.inscricao));
			edt.setEnabled(false);
			edt = (EditText)findViewById(R.id.edtAvReferencia);
			edt.requestFocus();
		} else {
			edt.requestFocus();
		}
		if (this.nome != null) {
			edt = (EditText)findViewById(R.id.edtAvNome);
			edt.setText(this.nome);
			edt.setEnabled(false);
		}
		btn = (Button) findViewById(R.id.btnAvGravar);
		btn.requestFocus();
	}

	// Esse método é chamado quando o usuário clica sobre o botão para exibir o
	// último recibo
	private void buttonLast() {
		if (avulsos != null && avulsos.size() > 0) {
			posicao = avulsos.size() - 1;
		}
		exibirAvulso();
	}

	// Esse método é chamado quando o usuário clica sobre o botão para exibir o
	// próximo
	private void buttonNext() {
		// posicao is raised and then clamped, so Next on the last record stays there; with a null
		// or empty list posicao is left unchanged.
		if (avulsos != null && avulsos.size() > 0) {
			posicao++; // vamos para o próximo registro e checamos se chegamos
			// no fim da lista
			if (posicao > avulsos.size() - 1) {
				posicao = avulsos.size() - 1;
			}
		}
		exibirAvulso();
	}

	// Esse método é chamado quando o usuário clica sobre o botão para exibir o
	// anterior
	private void buttonPrevious() {
		if (avulsos != null && avulsos.size() > 0) {
			// Clamped at 0, so Previous on the first record stays there.
			posicao--; // vamos para o anterior e checamos se chegamos
			// no início da lista
			if (posicao < 0) {
				posicao = 0;
			}
		}
		exibirAvulso();
	}

	// Esse método é chamado quando o usuário clica sobre o botão para exibir o
	// primeiro
	private void buttonFirst() {
		if (avulsos != null && avulsos.size() > 0) {
			posicao = 0;
		}
		exibirAvulso();
	}

	@Override
	protected void onDestroy() {
		// Closes the repository; a failure is logged and shown but does not stop the bluetooth
		// cleanup below.
		super.onDestroy();
		Log.i(TAG, "Fechando o repositório de recibos avulsos...");
		try {
			reposit_avulso.fechar();
		} catch (Exception e) {
			Log.e(TAG, "Ocorreu um erro ao fechar o banco: "
					+ e.getMessage());
			mt.toast("Ocorreu um erro ao fechar o banco: "
					+ e.getMessage());
		}
		if (bluetoothTurnOff) {
			// Se o onCreate() tiver ativado o bluetooth, desativa
			// ele agora...
			Log.d(TAG, "Desligando o bluetooth...");
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			if (mBluetoothAdapter != null) {
				// Device support Bluetooth
				if (mBluetoothAdapter.isEnabled()) {
					// Device has Bluetooth On
					mBluetoothAdapter.disable();
				}
			}
		}
	}

	/**
	 * Checks the form in a fixed order and stops at the first problem with one warning: the
	 * inscription is present, the name has 1 to 40 characters, the reference has 1 to 15
	 * characters without the reserved prefixes, mt.chkTexto accepts both texts, the value is
	 * positive and within the configured limits, and the device date is not before the remessa
	 * date.
	 */
	protected boolean validarRecibo() {
		String txt;
		Locale ptBr;
		NumberFormat nf;
		EditText edtcampo;
		edtcampo = (EditText) findViewById(R.id.edtAvInscricao);
		txt = edtcampo.getText().toString().trim();
		if (txt.length() == 0) {
			mt.aviso("Inscrição deve ser informada.");
			return false;
		}
		edtcampo = (EditText) findViewById(R.id.edtAvNome);
		txt = edtcampo.getText().toString().trim();
		if (txt.length() == 0) {
			mt.aviso("Nome deve ser informado.");
			return false;
		} else if (txt.length() > 40) {
			mt
					.aviso("Nome muito longo, favor abreviar (máximo 40 caracteres).");
			return false;
		}
		// Verifica se possui caracteres invalidos.
		if (!mt.chkTexto(txt, edtcampo)) {
			// Avisa da retirada de caracteres inválidos
			if (edtcampo.getText().toString().indexOf('*') == -1) {
				// The field is read again after mt.chkTexto, which receives it. With no * in the
				// text the line-break message is shown, otherwise the replaced-characters message,
				// and validation fails either way so the user reviews it.
				mt.aviso("Quebras de linha foram removidas do Nome.\nFavor revisar.");
			} else {
				mt.aviso("Foram encontrados caracteres não permitidos no Nome e eles foram substituidos por *\nPor favor revise.");
			}
			return false;
		}
		edtcampo = (EditText) findViewById(R.id.edtAvReferencia);
		txt = edtcampo.getText().toString().trim();
		if (txt.length() == 0) {
			mt.aviso("Referência deve ser informada.");
			return false;
		} else if (txt.length() > 15) {
			mt.aviso("Referência muito longa (máximo 15 caracteres).");
			return false;
		} else {
			// The reserved prefixes are compared after pt-BR uppercasing, so lowercase or
			// mixed-case forms are rejected too.
			ptBr = new Locale("pt", "BR");
			if (txt.toUpperCase(ptBr).startsWith("AP:")) {
				mt.aviso("Referência inválida.\n'AP:' é um texto reservado, não pode ser utilizado.");
				return false;
			} else if (txt.toUpperCase(ptBr).startsWith("AD-CREMACAO")) {
				mt.aviso("Referência inválida.\nAD-CREMACAO é um texto reservado, não pode ser utilizado.");
				return false;
			}
		}
		// Verifica se possui caracteres invalidos.
		if (!mt.chkTexto(txt, edtcampo)) {
			// Avisa da retirada de caracteres inválidos
			if (edtcampo.getText().toString().indexOf('*') == -1) {
				mt
						.aviso("Quebras de linha foram removidas da Referência.\nFavor revisar.");
			} else {
				mt
						.aviso("Foram encontrados caracteres não permitidos na Referência e eles foram substituidos por *\nPor favor revise.");
			}
			return false;
		}
		edtcampo = (EditText) findViewById(R.id.edtAvValor);
		txt = edtcampo.getText().toString().trim();
		if (txt.length() == 0) {
			mt.aviso("Valor deve ser informado.");
			return false;
		} else {
			double val;
			try {
				// Double.valueOf expects a dot as the decimal separator; text such as 12,50 throws
				// and is reported as invalid.
				val = Double.valueOf(txt).doubleValue();
				// Zero and negative values are refused before the limits are read.
				if (val <= 0) {
					mt.aviso("Valor deve ser maior que zero.");
					return false;
				}
			} catch (NumberFormatException e) {
				Log.e(TAG, "Erro ao converter '" + txt + "' para double: "
						+ e.toString());
				mt.aviso("Valor inválido.");
				return false;
			}
			
			nf = NumberFormat.getCurrencyInstance();
			nf.setMinimumFractionDigits(2);
			nf.setMaximumFractionDigits(2);
			// Ver a infoAvulsoMin and infoAvulsoMax
			double vlimite;
			// The limits come in cents, and 0 or less means no limit; for example, a minimum of
			// 500 becomes 5.00 and rejects 4.99.
			vlimite = Main.reposit_cob.infoAvulsoMin();
			if (vlimite > 0) {
				vlimite = vlimite / 100d;
				if (val < vlimite) {
					mt.aviso("Valor deve ser maior ou igual a "
							+ nf.format(vlimite));
					return false;
				}
			}
			vlimite = Main.reposit_cob.infoAvulsoMax();
			if (vlimite > 0) {
				vlimite = vlimite / 100d;
				if (val > vlimite) {
					mt.aviso("Valor deve ser menor ou igual a "
							+ nf.format(vlimite));
					return false;
				}
			}
		}
		// Verificar se a data do aparelho é inferior a data da remessa...
		Cobrador cob = Main.reposit_cob.buscarCobrador(1);
		// This repeats the remessa-date check of the Incluir button, so a clock changed while the
		// form is open is still caught.
		String sData = cob.dataremessa.substring(6, 10) + "-" + cob.dataremessa.substring(3, 5) + "-" + cob.dataremessa.substring(0, 2);
		if (Main.reposit_cob.difDateSQLite(sData) < 0) {
			mt
					.aviso("Data do aparelho é inferior a data da remessa.\nPor favor verifique e ajuste.");
			return false;
		}
		return true;
	}

	/**
	 * Builds a new Avulso from the form after validating again, which also covers the path through
	 * onActivityResult. It stamps the device's current date and time and copies the pending
	 * payment fields. It then saves the record, raises the collector's counter with
	 * cobradorBaixadoIncrementa(1), reloads the list onto its last entry, leaves inclusion mode
	 * and finally tries the online upload.
	 */
	protected void gravarRecibo() {
		Avulso a;
		EditText edtcampo;
		Locale ptBr;
		String txt;
		Calendar cal;
		int dia, mes, ano, hora, minuto;

		if (!validarRecibo()) {
			// mensagens ao usuário ja foram enviadas...
			// basta apenas sair da procedure
			return;
		}
		try {
			a = new Avulso();
		} catch (Exception e) {
			Log.e(TAG, "Ocorreu um erro ao instanciar o objeto: " + e.getMessage());
			mt.toast("Ocorreu um erro ao instanciar o objeto: " + e.getMessage());
			return;
		}
		// A fresh record starts unprinted and unsynced.
		a.id = 0;
		a.impresso = 0;
		a.sync = 0;

		edtcampo = (EditText) findViewById(R.id.edtAvInscricao);
		if (edtcampo.getText().length() > 0) {
			// Parsed from the untrimmed text; validation only checked that the trimmed text is not
			// empty.
			a.inscricao = Integer.parseInt(edtcampo.getText().toString());
		} else {
			a.inscricao = 0;
		}

		// Converte para maiúsculas e remove as letras acentuadas
		ptBr = new Locale("pt", "BR");
		edtcampo = (EditText) findViewById(R.id.edtAvNome);
		// Name and reference are stored uppercased under pt-BR and passed through
		// mt.removeAcentos.
		txt = edtcampo.getText().toString().toUpperCase(ptBr);
		txt = mt.removeAcentos(txt);
		a.nome = txt;
		edtcampo = (EditText) findViewById(R.id.edtAvReferencia);
		txt = edtcampo.getText().toString().toUpperCase(ptBr);
		txt = mt.removeAcentos(txt);
		a.referencia = txt;
		edtcampo = (EditText) findViewById(R.id.edtAvValor);
		if (edtcampo.getText().length() > 0) {
			// Converted to cents with rounding. For example, 19.99 times 100 is slightly below
			// 1999 in binary floating point, and Math.round still gives 1999.
			a.valor = (int) Math.round(Double.valueOf(edtcampo.getText().toString()) * 100d);
		}
		cal = Calendar.getInstance();
		dia = cal.get(Calendar.DATE);
		mes = cal.get(Calendar.MONTH) + 1;
		ano = cal.get(Calendar.YEAR);
		hora = cal.get(Calendar.HOUR_OF_DAY);
		minuto = cal.get(Calendar.MINUTE);
		NumberFormat nf;
		// The two-digit format pads each part, for example month 3 to 03 and minute 5 to 05,
		// giving datapgto as YYYY-MM-DD and horapgto as HH:mm.
		nf = NumberFormat.getIntegerInstance();
		nf.setMinimumIntegerDigits(2);
		nf.setMaximumIntegerDigits(2);
		a.datapgto = String.valueOf(ano) + "-" + nf.format(mes) + "-" + nf.format(dia);
		a.horapgto = nf.format(hora) + ":" + nf.format(minuto);
		a.formapg = iFormaPgto;
		a.bandeira = iBandeira;
		a.autenticacao = sAutenticacao;
		reposit_avulso.salvar(a);
		// agora incrementa o numprt
		Main.reposit_cob.cobradorBaixadoIncrementa(1);
		// Reloading puts posicao on the last entry of the refreshed list.
		carregarLista();
		exibirAvulso();
		incluir = false;
		// Muda a legenda e a figura...
		changeButtonImage("Incluir");
		ativarCampos(false);
		ajustaBotoes();
		// An upload is tried after every save; syncOnlineInfo decides for itself whether to send
		// anything.
		syncOnlineInfo();
	}

	/**
	 * Asks before discarding the new receipt. On Sim it leaves inclusion mode and redraws the
	 * entry at posicao, which the inclusion changed only in repeat mode, where it moved to the
	 * last entry.
	 */
	private void cancelarRecibo() {
		Log.i(TAG, "cancelarRecibo()");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Você deseja cancelar este recibo avulso ?")
				.setCancelable(false)
				.setPositiveButton(" Sim ",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								incluir = false;
								ativarCampos(false);
								// Muda a legenda e a figura...
								changeButtonImage("Incluir");
								Button btn = (Button) findViewById(R.id.btnAvGravar);
								btn.setEnabled(false);
								ativarCampos(false);
								exibirAvulso();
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
	 * Both answers start an inclusion; the answer only sets repetir for incluirRecibo.
	 */
	private void repetirRecibo() {
		Log.i(TAG, "repetirRecibo()");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Você deseja repetir o associado do último recibo inserido ?")
				.setIcon(R.drawable.ic_question)
				.setCancelable(false)
				.setPositiveButton(" Sim ",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								repetir = true;
								incluirRecibo();
							}
						}).setNegativeButton(" Não ",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								repetir = false;
								incluirRecibo();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Starts the printer activity chosen by the btPrinter preference. It passes the record
	 * reloaded by id, its value formatted as currency and its date converted for display. For a
	 * PIX receipt it then saves PIX_IMPRESSO, so chkReciboPIX prints directly next time.
	 */
	private void impRecibo() {
		Intent i;
		String prn = mp.getBtPrinter();
		// When no printer model is chosen in preferences, nothing is launched.
		if (prn.equals("none")) {
			mt
					.aviso("Primeiro selecione o modelo de impressora nas preferências.");
		} else {
			// Pego a posição atual da lista de avulsos
			Avulso a = avulsos.get(posicao);
			if (a != null) {
				a = reposit_avulso.buscarAvulsoId(a.id);
			}
			if (a != null) {
				// The known keys pick a specific print activity; any other value except none falls
				// back to PrintIt.
				if (prn.equals("btprn")) {
					i = new Intent(this, PrintGenericBT.class);
				} else if (prn.equals("bbp25m")) {
					i = new Intent(this, PrintP25.class);
				} else if (prn.equals("sunmi")) {
					i = new Intent(this, PrintSunmi.class);
				} else {
					i = new Intent(this, PrintIt.class);
				}
				
				String sRef;
				// A reference starting with AP: keeps its first five characters, gets two spaces
				// and skips the sixth character; for example, AP:12-345 becomes AP:12  345. Such a
				// reference needs at least six characters. validarRecibo rejects AP: in typed
				// input, so such references come only from records not saved by gravarRecibo.
				if (a.referencia.startsWith("AP:")) {
					sRef = a.referencia.substring(0, 5)	+ "  " + a.referencia.substring(6);
				} else {
					sRef = a.referencia;
				}
				i.putExtra("ID_PRN", IMPRIME_AVULSO);
				i.putExtra("ID", a.id);
				i.putExtra("INSCRICAO", a.inscricao);
				i.putExtra("FILIAL", a.filial);
				i.putExtra("NOME", a.nome);
				i.putExtra("REFERENCIA", sRef);
				i.putExtra("FORMAPGTO", a.formapg);
				i.putExtra("USAFORMAPGTO", PAXNACIONAL);
				i.putExtra("UNIFICADO", "N");
				NumberFormat nf = NumberFormat.getCurrencyInstance();
				nf.setMinimumFractionDigits(2);
				nf.setMaximumFractionDigits(2);
				double val = ((double) a.valor);
				val = val / 100d;
				String strVal = nf.format(val);
				i.putExtra("VALOR", strVal);
				String dataStr;
				try {
					// The stored SQL-style date is reformatted for display, and the raw stored
					// text is used if parsing fails.
					SimpleDateFormat fmtdata = mt.getSQLDateFormat();
					Date data = fmtdata.parse(a.datapgto);
					dataStr = mt.getDateFormat().format(data);
				} catch (ParseException e) {
					Log.e(TAG, "Erro no parse da data de pagamento: " + e.getMessage());
					dataStr = a.datapgto;
				} catch (SQLException e) {
					Log.e(TAG, "Erro ao converter a data de pagamento: " + e.getMessage());
					dataStr = a.datapgto;
				}
				dataStr += (" " + a.horapgto);
				i.putExtra("DATA", dataStr);
				startActivity(i);
				// This is saved right after the print screen is launched, since startActivity
				// returns before that activity runs.
				if (Main.reposit_cob.formapgGetDesc(a.formapg).equals("PIX")) {
					Main.reposit_cob.setTabImprimePIX(a.inscricao, a.id, PIX_IMPRESSO);
				}
			} else {
				mt.aviso("Não foi possível obter os dados para enviar pra impressora!");
			}
		}
	}

	/**
	 * Shows the receipt through ExibeReciboTela with the same data as impRecibo plus the current
	 * impresso count, and saves PIX_IMAGEM for a PIX receipt.
	 */
	private void exibeRecibo() {
		Intent i;
		// Like impRecibo, it reads avulsos at posicao, so posicao must be a valid index when it is
		// called.
		Avulso a = avulsos.get(posicao);
		if (a != null) {
			a = reposit_avulso.buscarAvulsoId(a.id);
		}
		if (a != null) {
			String sRef;
			if (a.referencia.startsWith("AP:")) {
				sRef = a.referencia.substring(0, 5)	+ "  " + a.referencia.substring(6);
			} else {
				sRef = a.referencia;
			}
			i = new Intent(this, ExibeReciboTela.class);
			i.putExtra("TIPORECIBO", "RECIBO AVULSO");
			i.putExtra("ID", a.id);
			i.putExtra("INSCRICAO", a.inscricao);
			i.putExtra("FILIAL", a.filial);
			i.putExtra("NOME", a.nome);
			NumberFormat nf = NumberFormat.getCurrencyInstance();
			nf.setMinimumFractionDigits(2);
			nf.setMaximumFractionDigits(2);
			double val = ((double) a.valor);
			val = val / 100d;
			String strVal = nf.format(val);
			i.putExtra("REFERENCIA", sRef);
			i.putExtra("VALOR", strVal);
			i.putExtra("FORMAPGTO", a.formapg);
			i.putExtra("USAFORMAPGTO", PAXNACIONAL);
			i.putExtra("UNIFICADO", "N");
			String dataStr;
			try {
				SimpleDateFormat fmtdata = mt.getSQLDateFormat();
				Date data = fmtdata.parse(a.datapgto);
				dataStr = mt.getDateFormat().format(data);
			} catch (ParseException e) {
				Log.e(TAG, "Erro no parse da data de pagamento: " + e.getMessage());
				dataStr = a.datapgto;
			} catch (SQLException e) {
				Log.e(TAG, "Erro ao converter a data de pagamento: " + e.getMessage());
				dataStr = a.datapgto;
			}
			dataStr += (" " + a.horapgto);
			i.putExtra("DATA", dataStr);
			i.putExtra("IMPRESSO", a.impresso);
			startActivity(i);
			if (Main.reposit_cob.formapgGetDesc(a.formapg).equals("PIX")) {
				Main.reposit_cob.setTabImprimePIX(a.inscricao, a.id, PIX_IMAGEM);
			}
			// ExibeReciboTela counts the first view against impresso (extra IMPRESSO).
		} else {
			mt.aviso("Não foi possível obter os dados para exibir o recibo!");
		}
	}

	/**
	 * Pergunta se quer registrar os Recibos online.
	 */
	private void askSincronizarAvulsos() {
		// On Sim it uploads only if mobile data or Wi-Fi is available, and syncOnlineInfo still
		// applies its own checks.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Deseja Registrar os Recibos Avulsos?")
				.setIcon(R.drawable.ic_question).setCancelable(false)
				.setPositiveButton(" Sim ",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (mt.isOnline() || mt.isWiFi()) {
									syncOnlineInfo();
								} else {
									mt
											.aviso("Conexão de dados/Wi-Fi não está disponível.\n"
													+ "Por favor verifique.");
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
	 * For a reply such as #ID: 42, dropping the first five characters and trimming leaves 42; a
	 * positive number goes to setSync to mark the sent records. If the rest is not a number,
	 * NumberFormatException is thrown and the caller catches it.
	 */
	private void salvarRetorno(String response) {
		// o retorno começa com #ID: seguido do número usado para marcar o sync
		String myResp = response.substring(5).trim();
		long sync = Long.valueOf(myResp).longValue();
		if (sync > 0) {
			if (reposit_avulso.setSync(sync)) {
				mt.toast("Recibo(s) registrado(s)!");
			}
		}
	}

	/**
	 * Sends unsynced receipts only when all of these hold: the company is enabled online, bxonline
	 * is on, manual sending is off, a connection exists, the sigla and collector code are known,
	 * and baixadoSemSync returns something. Missing credentials and no connection show a warning;
	 * the other failed checks return with no message here.
	 */
	private void syncOnlineInfo() {
		// Verifica se a empresa está liberada para acesso online
		if (mp.empresaOnlineLiberado(true)) {
			if (bxonline) {
				// Empresa liberada e baixa online. Enviar baixas...
				if (enviomanual) {
					return;
				}
				if (mt.isOnline() || mt.isWiFi()) {
					String sSigla = mp.getEmpresaSigla();
					String sCob = mp.codigoRecebedor();
					if (sSigla.equals("") || sCob.equals("")) {
						mt.aviso("Informações para acesso online não registradas.\nPor favor contate sua central.");
					} else {
						if (mp.HomologacaoAtiva()) {
							sSigla = mp.getEmpresaSiglaHomolog();
						}
						String baixado = reposit_avulso.baixadoSemSync();
						if (baixado.length() == 0) {
							return;
						}
						// Exibe o spinner
						myDialog = new ProgressDialog(this);
						myDialog.setMessage("Registrando recibo(s).\nPor favor aguarde...");
						myDialog.setCancelable(false);
						myDialog.show();
						// The payload is sigla|collector|remessa|A|records, turned into hex by
						// mt.convertStringToHex so it travels as a single query value.
						String info = sSigla + "|" + sCob + "|"	+ Main.reposit_cob.CobradorRemessa(1) + "|A|" + baixado;
						String myURL = urlbaixa + mt.convertStringToHex(info);
						AsyncHttpClient client = new AsyncHttpClient();
						// AsyncHttpClient sends the request in the background and calls these
						// handlers back with the reply.
						client.get(myURL, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String response) {
								// Registra a baixa no celular
								if (myDialog.isShowing()) {
									myDialog.dismiss();
								}
								// Replies are matched after trimming. Empty means no server,
								// UNKNOW1 means the company is not enabled, ERROR or EXCEPTION
								// means the registration failed, and #ID: means success to be
								// stored; anything else is shown as received.
								if (response.trim().length() == 0) {
									mt.longtoast("Não foi possível conectar ao servidor.");
								} else {
									if (response.trim().equals("UNKNOW1")) {
										mt.aviso("Empresa não liberada para acesso online.");
									} else if (response.trim().equals("ERROR")) {
										mt.aviso("Ocorreu uma falha ao registrar a baixa.");
										Log.e(TAG, response);
									} else if (response.trim().startsWith("EXCEPTION")) {
										mt.aviso("Ocorreu uma falha ao registrar a baixa.");
										Log.e(TAG, response);
									} else if (response.trim().startsWith("#ID:")) {
										try {
											salvarRetorno(response.trim());
										} catch (Exception e) {
											mt.longtoast("Não foi possivel registrar o retorno do servidor.");
											Log.e(TAG, e.getMessage());
										}
									} else {
										mt.longtoast("Retorno do servidor não identificado: " + response);
									}
								}
							}

							@Override
							public void onFailure(Throwable e, String response) {
								// Não conseguiu se conectar
								// Remover o spinner
								if (myDialog.isShowing()) {
									myDialog.dismiss();
								}
								mt.longtoast("Não foi possível contatar o servidor.");
								Log.e(TAG, String.valueOf(e.getMessage()));
								Log.e(TAG, String.valueOf(response));
							}
						});
					}
				} else {
					// Aparelho está sem conexão
					mt
							.aviso("Você está sem conexão.\nNão será possível Registrar os Recibos Avulsos.");
				}
			}
		}
	}
}
