package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Screen for browsing the associate's installments (debitos) of this remessa, receiving them
 * (baixa) and printing the receipt. posicao indexes debitos, and -1 means the list is empty or
 * failed to load. Assoc reads the result: 1 means at least one installment was received.
 */
public class DebitoPagina extends Activity implements View.OnClickListener {
	private static final String TAG = "pocketreceiver";
	private List<Debito> debitos;
	/**
	 * These static fields are replaced on every onCreate, so they always point to the most
	 * recently created instance of this screen.
	 */
	private static MyPrefs mp;
	private static MyTools mt;
	public static RepositorioDebito reposit_debito;
	private int posicao;
	private long inscricao;
	private long filial;
	private String nome;
	private boolean bluetoothTurnOff = false;
	private boolean PAXNACIONAL;
	private boolean unificado;

	private static final int IMPRIME_RECIBO = 3;
	private static final int SELECIONA_FORMAPGTO = 1;
	private static final int SELECIONOU = RESULT_FIRST_USER;
	/**
	 * Assoc.onActivityResult takes 1 (RESULT_FIRST_USER, not RESULT_OK) as "a payment was
	 * received" and then sets the associate's status to "1".
	 */
	private static final int RECEBEU = 1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.debitos);
		String sCNPJ;
		nome = "";

		// inicializando as variaveis
		mt = new MyTools(this);
		mp = new MyPrefs(this);
		sCNPJ = mp.getEmpresaCNPJ();
		// Same rule as AvulsoPagina: payment-method selection only for this company.
		PAXNACIONAL = sCNPJ.equals("03789872000179");
		// A unified receipt lists every received installment of the associate on one receipt.
		unificado = mp.getReciboUnificado();

		// Atualiza se necessario a estrutura do banco de dados
		CheckSQLiteStru.CheckStru(this);

		// Parametros da tela anterior (Assoc.debitosAssoc)
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			inscricao = extras.getLong("inscricao");
			filial = extras.getLong("filial");
			nome = extras.getString("nome");
		}

		// Cria um repositório para acesso aos dados...
		reposit_debito = new RepositorioDebito(this);
		carregarLista();
		if (unificado) {
			((Button) findViewById(R.id.btnRecibo)).setText(R.string.btn_reciboconsolidado);
		}
		exibirDebito();
		verifyBluetooth();
		definirBotoes();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == SELECIONA_FORMAPGTO) {
			if (resultCode == SELECIONOU) {
				int forma = data.getIntExtra("pgtoid", -1);
				// A missing "pgtoid" defaults to -1, so a result without a valid payment method is
				// ignored.
				if (forma > 0) {
					String item = data.getStringExtra("pgtodesc");
					long idpgto = Main.reposit_cob.formapgGetId(item);
					Debito d = reposit_debito.buscarDebitoId(debitos.get(posicao).id);
					if (d != null) {
						d.formapg = idpgto;
						d.bandeira = data.getIntExtra("pgtobandeira", 0);
						d.autenticacao = data.getStringExtra("pgtoautenticacao");
						reposit_debito.atualizar(d);
						// The unified receipt names one payment method for all the received
						// installments, so all of them take it.
						if (unificado) {
							Main.reposit_cob.paramSetFormaPgtoInsc(inscricao, idpgto);
						}
						debitos.set(posicao, d);
						exibirDebito();
					} else {
						mt.aviso("Não foi possível atualizar a informação de forma de pagamento.");
					}
				}
			}
		}
	}

	/**
	 * Attaches listeners and sets the initial enabled state. A cobradorSincronizado value of 1
	 * (remessa already unloaded) blocks receiving and printing.
	 */
	private void definirBotoes() {
		View btn;
		boolean desativar;
		long sinc;
		sinc = Main.reposit_cob.cobradorSincronizado(1);
		desativar = debitos == null || debitos.size() == 0 || sinc == 1;
		btn = findViewById(R.id.btnBaixar);
		btn.setOnClickListener(this);
		btn.setEnabled(!desativar);
		btn = findViewById(R.id.btnRecibo);
		btn.setOnClickListener(this);
		if (sinc == 1) {
			btn.setEnabled(false);
		}
		btn = findViewById(R.id.btnFormaPgto);
		btn.setOnClickListener(this);
		btn.setEnabled(PAXNACIONAL && !desativar);
		btn = findViewById(R.id.btnFist);
		btn.setOnClickListener(this);
		// PIX charges for a received installment (tipo "R") exist only for this company.
		int[] pix = { R.id.btnCriarPIX, R.id.btnEnviarPIX, R.id.btnConsultarPIX };
		for (int idbtn : pix) {
			btn = findViewById(idbtn);
			if (!PAXNACIONAL) {
				btn.setVisibility(View.GONE);
			} else {
				btn.setOnClickListener(this);
				btn.setEnabled(!desativar);
			}
		}
		btn = findViewById(R.id.btnPrev);
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnNext);
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnLast);
		btn.setOnClickListener(this);
	}

	public void onClick(View v) {
		Debito d;
		switch (v.getId()) {
			case R.id.btnBaixar:
				baixarDebito();
				break;
			case R.id.btnRecibo:
				// imprimir o recibo da parcela recebida...
				if (posicao != -1) {
					d = reposit_debito.buscarDebitoId(debitos.get(posicao).id);
					if (d == null) {
						mt.aviso("Não foi possível obter informações para impressão!");
					} else if (d.recebido == 0) {
						mt.aviso("Parcela ainda não foi recebida.");
					} else if (PAXNACIONAL && d.formapg == 0) {
						// A formapg of 0 means no payment method chosen yet.
						mt.aviso("Defina a forma de pagamento primeiro.");
					} else if (Main.reposit_cob.reciboImpressos(d.id) < Main.reposit_cob.limiteRecibosImpressos()) {
						// impresso counts prints already made. Printing stops once it reaches the
						// limit of the cobrador row.
						if (mt.isBluetoothOn()) {
							impRecibo(d);
						} else {
							mt.aviso("O bluetooth não está ligado!\nAtive-o para acessar a impressão.");
						}
					} else {
						mt.aviso("Número de recibos permitidos já foi atingido!");
					}
				}
				break;
			case R.id.btnFormaPgto:
				if (posicao != -1) {
					d = reposit_debito.buscarDebitoId(debitos.get(posicao).id);
					if (d == null) {
						mt.aviso("Não foi possível acessar as informações da parcela.");
					} else if (Main.reposit_cob.cobradorSincronizado(1) > 0) {
						mt.aviso("Remessa já foi descarregada. Apenas a consulta esta disponível.");
					} else if (d.recebido == 0) {
						mt.aviso("Parcela ainda não foi recebida.");
					} else if (d.impresso > 0) {
						// Não pode alterar se já imprimiu.
						mt.aviso("Não é permitido alterar da forma de pagamento após a impressão do recibo.");
					} else if (!Main.reposit_cob.pegaPixTxId(String.valueOf(d.inscricao), d.referencia, "R").isEmpty()) {
						mt.aviso("Foi criado um código pix, a forma de pagamento não pode ser alterada.");
					} else {
						Intent it = new Intent(this, FormaPgtoLista.class);
						startActivityForResult(it, SELECIONA_FORMAPGTO);
					}
				}
				break;
			case R.id.btnCriarPIX:
			case R.id.btnEnviarPIX:
			case R.id.btnConsultarPIX:
				if (Main.reposit_cob.cobradorSincronizado(1) > 0) {
					mt.aviso("Remessa já foi descarregada. Apenas a consulta esta disponível.");
					return;
				}
				if (posicao == -1) {
					return;
				}
				d = reposit_debito.buscarDebitoId(debitos.get(posicao).id);
				if (d == null) {
					mt.aviso("Não foi possível obter as informações do débito!");
				} else if (d.recebido == 0) {
					mt.aviso("Parcela ainda não foi recebida.");
				} else if (!Main.reposit_cob.formapgGetDesc(d.formapg).equals("PIX")) {
					mt.aviso("Forma de pagamento deve ser PIX.");
				} else if (v.getId() == R.id.btnCriarPIX) {
					criarPix(d);
				} else if (v.getId() == R.id.btnEnviarPIX) {
					enviarPix(d);
				} else {
					consultarPix(d);
				}
				break;
			case R.id.btnFist:
				buttonFirst();
				break;
			case R.id.btnPrev:
				buttonPrevious();
				break;
			case R.id.btnNext:
				buttonNext();
				break;
			case R.id.btnLast:
				buttonLast();
				break;
		}
	}

	/**
	 * As AvulsoPagina does for "A": a charge that exists and has not expired blocks another one.
	 */
	private void criarPix(Debito d) {
		String insc = String.valueOf(d.inscricao);
		// A receipt already printed or shown cannot be turned into an online PIX charge.
		if (d.impresso > 0) {
			mt.aviso("Recibo já foi impresso/visualizado, não pode ser utilizado para criar um pix online.");
			return;
		}
		String pix = Main.reposit_cob.pegaPixTxId(insc, d.referencia, "R");
		if (!pix.isEmpty() && !Main.reposit_cob.chkExpiracaoPix(insc, d.referencia, "R")) {
			String liquidado = Main.reposit_cob.pegaLiquidacaoPix(insc, d.referencia, "R");
			if (liquidado.isEmpty() || liquidado.equals("N")) {
				mt.aviso("PIX já foi criado!");
			} else {
				mt.aviso("PIX já foi criado e o Pagamento confirmado!");
			}
			return;
		}
		Intent it = new Intent(this, PixCriar.class);
		it.putExtra("inscricao", d.inscricao);
		it.putExtra("nome", nome);
		// Empty: PixCriar looks the CPF up by inscricao.
		it.putExtra("CPF", "");
		it.putExtra("referencia", d.referencia);
		it.putExtra("valor", d.valor);
		it.putExtra("TIPO", "R");
		it.putExtra("ID", d.id);
		startActivity(it);
	}

	// Envia o pix copia e cola já criado
	private void enviarPix(Debito d) {
		String insc = String.valueOf(d.inscricao);
		String txid = Main.reposit_cob.pegaPixTxId(insc, d.referencia, "R");
		String pix = Main.reposit_cob.pegaRegistroPix(insc, d.referencia, "R");
		String liquidado = Main.reposit_cob.pegaLiquidacaoPix(insc, d.referencia, "R");
		if (txid.isEmpty() || pix.isEmpty()) {
			mt.aviso("PIX ainda não foi criado!");
		} else if (!liquidado.isEmpty() && !liquidado.equals("N")) {
			mt.aviso("Pagamento já confirmado!");
		} else if (Main.reposit_cob.chkExpiracaoPix(insc, d.referencia, "R")) {
			mt.aviso("PIX expirado!");
		} else {
			Intent it = new Intent(this, PixEnviar.class);
			it.putExtra("inscricao", d.inscricao);
			it.putExtra("nome", nome);
			it.putExtra("celular", "");
			it.putExtra("PIX", pix);
			it.putExtra("TXID", txid);
			startActivity(it);
		}
	}

	// Consulta o pagamento do pix
	private void consultarPix(Debito d) {
		String insc = String.valueOf(d.inscricao);
		String liquidado = Main.reposit_cob.pegaLiquidacaoPix(insc, d.referencia, "R");
		if (liquidado.isEmpty() || liquidado.equals("N")) {
			String txid = Main.reposit_cob.pegaPixTxId(insc, d.referencia, "R");
			if (txid.isEmpty()) {
				mt.aviso("PIX ainda não foi criado!");
			} else {
				PixTools.consultarPIX(this, txid, insc, d.referencia, "R");
			}
		} else {
			mt.aviso("Pagamento confirmado!");
		}
	}

	/**
	 * Checks run in the order: remessa unloaded, no installment, already received, device date
	 * before the remessa, an earlier installment still open (unless the cobrador allows it). Then
	 * the user confirms the installment shown in a debitos_lista row.
	 */
	private void baixarDebito() {
		if (Main.reposit_cob.cobradorSincronizado(1) > 0) {
			mt.aviso("Remessa já foi descarregada. Apenas a consulta esta disponível.");
			return;
		}
		if (posicao == -1) {
			mt.aviso("Nenhuma parcela selecionada.");
			return;
		}
		final Debito d = reposit_debito.buscarDebitoId(debitos.get(posicao).id);
		if (d == null) {
			mt.aviso("Não foi possível obter as informações do débito!");
			return;
		}
		if (d.recebido == 1) {
			mt.aviso("Parcela já foi recebida.");
			return;
		}
		// Verificar se a data do aparelho é inferior a data da remessa...
		Cobrador cob = Main.reposit_cob.buscarCobrador(1);
		String sData = cob.dataremessa.substring(6, 10) + "-" + cob.dataremessa.substring(3, 5) + "-" + cob.dataremessa.substring(0, 2);
		if (Main.reposit_cob.difDateSQLite(sData) < 0) {
			mt.aviso("Data do aparelho é inferior a data da remessa.\nPor favor verifique e ajuste.");
			return;
		}
		// permitedebant 0 forbids receiving an installment while an older one is open.
		if (Main.reposit_cob.paramPermiteDebAnt() == 0 && reposit_debito.debitoAnterior(inscricao, d.id) > 0) {
			mt.aviso("Existe parcela anterior em aberto.\nReceba primeiro a parcela mais antiga.");
			return;
		}
		View linha = getLayoutInflater().inflate(R.layout.debitos_lista, null);
		((TextView) linha.findViewById(R.id.referencia)).setText(d.referencia);
		((TextView) linha.findViewById(R.id.vencimento)).setText(formataData(d.vencimento));
		((TextView) linha.findViewById(R.id.valor)).setText(formataValor(d.valor / 100d));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Confirma o recebimento da parcela?")
				.setView(linha)
				.setCancelable(false)
				.setPositiveButton(" Sim ",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								acrescimo(d);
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
	 * An installment overdue by more than infovalues.diasatraso days is received with the late
	 * fee: tipoacrescimo 1 takes percacrescimo, a whole percent of the value as
	 * tabeladescontos.desconto is, and any other the fixed valoracrescimo in cents (0 is also
	 * what CheckSQLiteStru gives older remessas). With confirmar = 1 the collector is asked first.
	 */
	private void acrescimo(final Debito d) {
		long acrescimo = 0;
		long dias = Main.reposit_cob.infoDiasAtraso();
		if (Main.reposit_cob.infoParcelaVencida(d.vencimento, mt.getCurrentSQLDate(), dias)) {
			if (Main.reposit_cob.infoTipoAcrescimo() == 1) {
				acrescimo = d.valor * Main.reposit_cob.infoPercAcrescimo() / 100;
			} else {
				acrescimo = Main.reposit_cob.infoValorAcrescimo();
			}
		}
		if (acrescimo == 0 || !Main.reposit_cob.infoConfirmarAcrescimo()) {
			gravarBaixa(d, acrescimo);
			return;
		}
		final long valor = acrescimo;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Parcela vencida há mais de " + dias + " dias.\nCobrar o acréscimo de " + formataValor(valor / 100d) + "?")
				.setCancelable(false)
				.setPositiveButton(" Sim ",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								gravarBaixa(d, valor);
							}
						}).setNegativeButton(" Não ",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								gravarBaixa(d, 0);
							}
						});
		builder.create().show();
	}

	/**
	 * Marks the installment received now, with the acréscimo added to its value (the value every
	 * reader of a received installment takes as paid), counts it for the cobrador
	 * (Main.verificaBaixas reads it) and sets the result Assoc expects.
	 */
	private void gravarBaixa(Debito d, long acrescimo) {
		d.recebido = 1;
		d.valor += acrescimo;
		d.datapgto = mt.getCurrentSQLDate();
		d.horapgto = mt.getCurrentTime();
		if (PAXNACIONAL) {
			// The default payment method; btnFormaPgto changes it before printing.
			d.formapg = Main.reposit_cob.paramFormaPgtoPadrao();
		}
		reposit_debito.atualizar(d);
		// agora incrementa o baixado
		Main.reposit_cob.cobradorBaixadoIncrementa(1);
		setResult(RECEBEU);
		debitos.set(posicao, d);
		exibirDebito();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	private void verifyBluetooth() {
		// Verifica e avisa se preciso...
		if (mt.hasBluetooth()) {
			if (!mt.isBluetoothOn()) {
				// Remembers that this screen switched bluetooth on, so onDestroy switches it off
				// again. A radio that was already on is left alone.
				if (mt.bluetoothTurnOn()) {
					bluetoothTurnOff = true;
				} else {
					mt.aviso("Não foi possível ativar o bluetooth!\nPara a impressão do recibo ele deverá ser ativado manualmente.");
				}
			}
		}
	}

	private void carregarLista() {
		// Vamos carregar os dados da tabela e colocar na lista
		try {
			debitos = reposit_debito.listarDebitos(inscricao, filial);
			posicao = -1;
			if (debitos.size() > 0) {
				// Abre na primeira parcela em aberto, ou na última se todas foram recebidas.
				posicao = debitos.size() - 1;
				for (int i = 0; i < debitos.size(); i++) {
					if (debitos.get(i).recebido == 0) {
						posicao = i;
						break;
					}
				}
			}
		} catch (Exception e) {
			mt.toast("Não foi possível carregar a lista de débitos.");
			Log.e(TAG, "carregarLista(): " + e.getMessage());
			debitos = null;
			posicao = -1;
		}
	}

	// Mostra o item selecionado na página.
	protected void exibirDebito() {
		TextView lbl;
		((TextView) findViewById(R.id.lbl_Nome_Asso)).setText(nome);
		lbl = (TextView) findViewById(R.id.lbl_numparcelas);
		if (posicao == -1) {
			// limpar página...
			lbl.setText("");
			((EditText) findViewById(R.id.edtReferDebito)).setText("");
			((EditText) findViewById(R.id.edtVencimento)).setText("");
			((EditText) findViewById(R.id.edtValorParcela)).setText("");
			((EditText) findViewById(R.id.edtValorPago)).setText("");
			((EditText) findViewById(R.id.edtTotalRec)).setText("");
			((TextView) findViewById(R.id.lbl_recebido)).setText("");
			((TextView) findViewById(R.id.lblFormaPgto)).setText("");
		} else {
			// The position is shown 1-based, for example "Parcela: 2 / 3" for posicao 1, with the
			// total of the associate's installments in this remessa.
			lbl.setText("Parcela: " + String.valueOf(posicao + 1) + " / " + debitos.size()
					+ " - Total: " + formataValor(reposit_debito.TotalDebitosInscricao(inscricao, filial)));
			Debito d = debitos.get(posicao);
			((EditText) findViewById(R.id.edtReferDebito)).setText(d.referencia);
			((EditText) findViewById(R.id.edtVencimento)).setText(formataData(d.vencimento));
			// valor is stored in cents.
			((EditText) findViewById(R.id.edtValorParcela)).setText(formataValor(d.valor / 100d));
			((EditText) findViewById(R.id.edtTotalRec)).setText(formataValor(reposit_debito.ValParcRecebidas(inscricao, filial)));
			lbl = (TextView) findViewById(R.id.lblFormaPgto);
			if (d.recebido == 1) {
				((EditText) findViewById(R.id.edtValorPago)).setText(formataValor(d.valor / 100d));
				((TextView) findViewById(R.id.lbl_recebido)).setText("Recebido em " + formataData(d.datapgto) + " " + d.horapgto);
				String desc = Main.reposit_cob.formapgGetDesc(d.formapg);
				String bandeira = Main.reposit_cob.bandeiraGetDesc((int) d.bandeira);
				String autenticacao = "";
				if (d.autenticacao != null && !d.autenticacao.isEmpty()) {
					autenticacao = " (Aut: " + d.autenticacao + ")";
				}
				if (bandeira.isEmpty() == false) {
					lbl.setText(desc + "-" + bandeira + autenticacao);
				} else {
					lbl.setText(desc + autenticacao);
				}
			} else {
				((EditText) findViewById(R.id.edtValorPago)).setText("");
				((TextView) findViewById(R.id.lbl_recebido)).setText("Em aberto");
				lbl.setText("");
			}
		}
		ajustaBotoes();
	}

	// Habilita e desabilita os botoes de navegação.
	protected void ajustaBotoes() {
		View btn;
		btn = findViewById(R.id.btnFist);
		btn.setEnabled((posicao > 0));
		btn = findViewById(R.id.btnPrev);
		btn.setEnabled((posicao > 0));
		btn = findViewById(R.id.btnNext);
		btn.setEnabled((debitos != null) && (posicao < (debitos.size() - 1)));
		btn = findViewById(R.id.btnLast);
		btn.setEnabled((debitos != null) && (posicao < (debitos.size() - 1)));
		btn = findViewById(R.id.btnRecibo);
		// Printing needs bluetooth hardware on the device, not just a non-empty list, and stays
		// off once the remessa is unloaded, as definirBotoes set it.
		btn.setEnabled((mt.hasBluetooth() && debitos != null && debitos.size() > 0 && Main.reposit_cob.cobradorSincronizado(1) == 0));
	}

	private void buttonLast() {
		if (debitos != null && debitos.size() > 0) {
			posicao = debitos.size() - 1;
		}
		exibirDebito();
	}

	private void buttonNext() {
		if (debitos != null && debitos.size() > 0) {
			posicao++;
			if (posicao > debitos.size() - 1) {
				posicao = debitos.size() - 1;
			}
		}
		exibirDebito();
	}

	private void buttonPrevious() {
		if (debitos != null && debitos.size() > 0) {
			posicao--;
			if (posicao < 0) {
				posicao = 0;
			}
		}
		exibirDebito();
	}

	private void buttonFirst() {
		if (debitos != null && debitos.size() > 0) {
			posicao = 0;
		}
		exibirDebito();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "Fechando o repositório de débitos...");
		try {
			reposit_debito.fechar();
		} catch (Exception e) {
			Log.e(TAG, "Ocorreu um erro ao fechar o banco: " + e.getMessage());
		}
		if (bluetoothTurnOff) {
			// Se o onCreate() tiver ativado o bluetooth, desativa ele agora...
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
				mBluetoothAdapter.disable();
			}
		}
	}

	/**
	 * Sends the receipt of the installment to the printer screen chosen in the preferences. A
	 * unified receipt carries every received reference of the associate and their total.
	 */
	private void impRecibo(Debito d) {
		Intent i;
		String prn = mp.getBtPrinter();
		// "none" means no printer model is configured. Unrecognised values fall back to PrintIt.
		if (prn.equals("none")) {
			mt.aviso("Primeiro selecione o modelo de impressora nas preferências.");
			return;
		}
		if (prn.equals("btprn")) {
			i = new Intent(this, PrintGenericBT.class);
		} else if (prn.equals("bbp25m")) {
			i = new Intent(this, PrintP25.class);
		} else if (prn.equals("sunmi")) {
			i = new Intent(this, PrintSunmi.class);
		} else {
			i = new Intent(this, PrintIt.class);
		}
		i.putExtra("ID_PRN", IMPRIME_RECIBO);
		i.putExtra("ID", d.id);
		i.putExtra("INSCRICAO", d.inscricao);
		i.putExtra("FILIAL", d.filial);
		i.putExtra("NOME", nome);
		i.putExtra("VENCIMENTO", formataData(d.vencimento));
		i.putExtra("FORMAPGTO", d.formapg);
		i.putExtra("USAFORMAPGTO", PAXNACIONAL);
		if (unificado) {
			i.putExtra("UNIFICADO", "S");
			i.putExtra("REFERENCIA", reposit_debito.ReferenciasRecebidas(d.inscricao));
			i.putExtra("VALOR", formataValor(reposit_debito.ValParcRecebidas(d.inscricao, d.filial)));
		} else {
			i.putExtra("UNIFICADO", "N");
			i.putExtra("REFERENCIA", d.referencia);
			i.putExtra("VALOR", formataValor(d.valor / 100d));
		}
		i.putExtra("DATA", formataData(d.datapgto) + " " + d.horapgto);
		startActivity(i);
	}

	/**
	 * yyyy-MM-dd to dd/MM/yyyy. Text that does not parse is returned unchanged.
	 */
	private String formataData(String sData) {
		try {
			SimpleDateFormat fmtdata = mt.getSQLDateFormat();
			Date data = fmtdata.parse(sData);
			return mt.getDateFormat().format(data);
		} catch (ParseException e) {
			Log.e(TAG, "Erro no parse da data: " + e.getMessage());
		} catch (SQLException e) {
			Log.e(TAG, "Erro ao converter a data: " + e.getMessage());
		}
		return sData;
	}

	private String formataValor(double val) {
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);
		return nf.format(val);
	}
}
