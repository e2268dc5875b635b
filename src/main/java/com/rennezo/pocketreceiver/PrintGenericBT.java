/*
 * Lists the paired Bluetooth devices in a spinner, opens an RFCOMM socket to the chosen one, and
 * writes plain text built from Main.reposit_cob and the intent extras. The buttons work in order:
 * switch Bluetooth on if needed, connect, then print. Print stays disabled while mSocket is null.
 * Receipts are checked against a print limit and counted only when sent; for two fixed CNPJs they
 * are followed by an offer to print a collector copy. The socket is closed on destroy.
 */
package com.rennezo.pocketreceiver;

import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Impressão em impressora bluetooth genérica (texto simples por um socket RFCOMM): resumo,
 * extrato, recibo, recibo avulso e página de teste, conforme o extra ID_PRN.
 */
public class PrintGenericBT extends Activity {

	/**
	 * Extras key holding which document to print; the values below select the text that
	 * imprimirDocumento builds.
	 */
	private static final String IMPRIME_ID = "ID_PRN";
	private static final int IMPRIME_RESUMO = 1;
	private static final int IMPRIME_EXTRATO = 2;
	private static final int IMPRIME_RECIBO = 3;
	private static final int IMPRIME_AVULSO = 4;
	private static final int IMPRIME_TESTE = 6;

	// Serial Port Profile
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private int idImp;
	private boolean UsaFormaPgto = false;
	private boolean UsaViaCobrador = false;
	/**
	 * True while the collector copy is being printed; montaRecibo reads it to choose the first
	 * line.
	 */
	private boolean ImpViaCobrador = false;
	/**
	 * Receipt fields filled in onCreate only for IMPRIME_RECIBO and IMPRIME_AVULSO, with vencto
	 * filled only for IMPRIME_RECIBO.
	 */
	private long id, inscricao, filial;
	private String nome, refer, valor, vencto, data;
	private long formapgto;

	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothSocket mSocket;
	/**
	 * Kept in the same order as the spinner entries, so a spinner position indexes this list.
	 */
	private final List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();

	/**
	 * Built in field initializers with the activity as context, before onCreate runs.
	 */
	MyTools mt = new MyTools(this);
	MyPrefs mp = new MyPrefs(this);

	/**
	 * Subclasses can override this to supply another layout, which must have the same view ids.
	 */
	protected int layout() {
		return R.layout.printertest;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout());

		String sCNPJ = mp.getEmpresaCNPJ();
		// UsaViaCobrador turns on the collector-copy question for these two CNPJs only.
		if (sCNPJ.equals("02240071000197") || sCNPJ.equals("07214675000182"))
			UsaViaCobrador = true;

		idImp = 0;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			idImp = extras.getInt(IMPRIME_ID);
			UsaFormaPgto = extras.getBoolean("USAFORMAPGTO");
			if (idImp == IMPRIME_RECIBO || idImp == IMPRIME_AVULSO) {
				id = extras.getLong("ID");
				inscricao = extras.getLong("INSCRICAO");
				filial = extras.getLong("FILIAL");
				nome = extras.getString("NOME");
				refer = extras.getString("REFERENCIA");
				formapgto = extras.getLong("FORMAPGTO");
				if (idImp == IMPRIME_RECIBO)
					vencto = extras.getString("VENCIMENTO");
				valor = extras.getString("VALOR");
				data = extras.getString("DATA");
			}
		}

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		findViewById(R.id.btn_enable).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mBluetoothAdapter != null)
					mBluetoothAdapter.enable();
				listarImpressoras();
			}
		});
		findViewById(R.id.btn_connect).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				conectar();
			}
		});
		findViewById(R.id.btn_print_info).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imprimirDocumento();
			}
		});
		findViewById(R.id.btn_print_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		listarImpressoras();
	}

	/**
	 * Closing the socket here releases the printer link when the screen goes away.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		desconectar();
	}

	/**
	 * Preenche o spinner com os dispositivos pareados. Com o bluetooth desligado só o botão de
	 * ligar fica disponível.
	 */
	private void listarImpressoras() {
		// Without Bluetooth hardware, or with it off, the enable button shows and connect is
		// disabled. Print depends only on whether a socket is open.
		final boolean ligado = mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
		findViewById(R.id.btn_enable).setVisibility(ligado ? View.GONE : View.VISIBLE);
		findViewById(R.id.btn_connect).setEnabled(ligado);
		findViewById(R.id.btn_print_info).setEnabled(mSocket != null);

		// mDevices and the spinner names are rebuilt together so their positions keep matching.
		mDevices.clear();
		List<String> nomes = new ArrayList<String>();
		if (ligado) {
			for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
				mDevices.add(device);
				nomes.add(device.getName() + " (" + device.getAddress() + ")");
			}
			// An empty bonded list leaves the spinner empty and shows a toast.
			if (mDevices.isEmpty())
				mt.toast(getString(R.string.none_paired));
		}
		((Spinner) findViewById(R.id.sp_device)).setAdapter(new ArrayAdapter<String>(this, R.layout.device_name, nomes));
	}

	private void conectar() {
		final int pos = ((Spinner) findViewById(R.id.sp_device)).getSelectedItemPosition();
		// An empty spinner gives position -1, which fails this check.
		if (pos < 0 || pos >= mDevices.size()) {
			mt.aviso(getString(R.string.none_paired));
			return;
		}
		final BluetoothDevice device = mDevices.get(pos);
		// Any earlier socket is closed first, and discovery is cancelled because it slows down a
		// connection.
		desconectar();
		mBluetoothAdapter.cancelDiscovery();
		try {
			mSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			mSocket.connect();
			((TextView) findViewById(R.id.name)).setText(getString(R.string.title_connected_to) + " " + device.getName());
		} catch (IOException e) {
			// On failure the socket is closed and nulled, which keeps print disabled below.
			desconectar();
			mt.aviso(getString(R.string.msg_connection_error) + " " + e.getMessage());
		}
		findViewById(R.id.btn_print_info).setEnabled(mSocket != null);
	}

	private void desconectar() {
		// mSocket is cleared before close, so a failed close still leaves the activity
		// disconnected.
		BluetoothSocket s = mSocket;
		mSocket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		((TextView) findViewById(R.id.name)).setText(R.string.title_not_connected);
	}

	/**
	 * Envia o texto (sem acentos, que a impressora não imprime) para a impressora conectada.
	 */
	private boolean imprimir(String texto) {
		if (mSocket == null) {
			mt.aviso(getString(R.string.not_connected));
			return false;
		}
		try {
			OutputStream out = mSocket.getOutputStream();
			// Accents are stripped before encoding, so Conceição goes out as Conceicao. Characters
			// without a base letter, such as º, still take two UTF-8 bytes.
			out.write(mt.removeAcentos(texto).getBytes("UTF-8"));
			out.flush();
			return true;
		} catch (IOException e) {
			mt.aviso(getString(R.string.msg_connection_error) + " " + e.getMessage());
			return false;
		}
	}

	private void imprimirDocumento() {
		long limite, impressos;
		switch (idImp) {
		case IMPRIME_RESUMO:
			imprimir(textoResumo());
			break;
		case IMPRIME_EXTRATO:
			imprimir(textoExtrato());
			break;
		case IMPRIME_RECIBO:
		case IMPRIME_AVULSO:
			// With limite 2, a receipt printed once prints again, and one printed twice only shows
			// the warning. The count is checked once here, before the customer copy.
			limite = Main.reposit_cob.limiteRecibosImpressos();
			if (idImp == IMPRIME_RECIBO)
				impressos = Main.reposit_cob.reciboImpressos(id);
			else
				impressos = Main.reposit_cob.reciboAvulsoImpressos(id);
			// Reset so that the first print is the customer copy.
			ImpViaCobrador = false;
			if (impressos < limite) {
				printReceipt();
				// The collector-copy question comes after printReceipt returns.
				if (UsaViaCobrador)
					askViaCobrador();
			} else {
				mt.aviso("O limite de recibos impressos já foi utilizado!");
			}
			break;
		case IMPRIME_TESTE:
			// The test text has no accents, and its trailing line feeds follow the message.
			imprimir("Parabens!\n\nSua  Impressora  bluetooth  e o dispositivo  Android  foram  conectados com sucesso\n\n\n\n");
			break;
		default:
			break;
		}
	}

	/**
	 * O contador de impressões só aumenta quando o texto chegou à impressora.
	 */
	private void printReceipt() {
		// idImp chooses which counter is raised: reciboIncrementa for receipts,
		// reciboAvulsoIncrementa for avulsos.
		if (imprimir(montaRecibo())) {
			if (idImp == IMPRIME_RECIBO)
				Main.reposit_cob.reciboIncrementa(id);
			else
				Main.reposit_cob.reciboAvulsoIncrementa(id);
		}
	}

	private void askViaCobrador() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Imprimir Via do Cobrador?").setCancelable(false)
			.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Yes sets ImpViaCobrador so montaRecibo prints the collector heading, then
					// prints and counts again.
					ImpViaCobrador = true;
					printReceipt();
				}
			})
			.setNegativeButton("Não", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		builder.create().show();
	}

	private String montaRecibo() {
		final StringBuffer sb = new StringBuffer();
		// Without a filial in the extras, the name, CNPJ and city come from the collector's
		// filial.
		final long fil = filial > 0 ? filial : Main.reposit_cob.CobradorFilial(1);
		if (UsaViaCobrador && ImpViaCobrador) {
			sb.append("Via do Cobrador\n\n");
		} else {
			sb.append("AVISO: Obitos anteriores a regularizacao do pagamento da(s) remuneracao(es) nao terao direito aos servicos funerais.\n\n");
		}
		sb.append(idImp == IMPRIME_RECIBO ? "RECIBO\n\n" : "RECIBO AVULSO\n\n");
		sb.append(Main.reposit_cob.FilialNome(fil) + "\n");
		String texto = Main.reposit_cob.FilialCNPJ(fil);
		if (texto.length() > 0)
			sb.append(texto + "\n");
		sb.append("\nCobrador: " + Main.reposit_cob.CobradorCodNome(1) + "\n");
		texto = Main.reposit_cob.CobradorRemessa(1);
		if (!texto.isEmpty())
			sb.append("Remessa: " + texto + "\n");
		// The filial line and the /filial suffix appear for receipts, and for avulsos only when
		// there is a filial. Inscricao 123 with filial 2 prints Inscricao: 123/2.
		if (idImp == IMPRIME_RECIBO || filial > 0) {
			texto = Main.reposit_cob.FilialNomeFantasia(filial);
			if (texto.length() > 0)
				sb.append("Filial: " + texto + "\n");
		}
		sb.append("\nRecebemos do associado:\n" + nome + "\nInscricao: " + inscricao);
		if (idImp == IMPRIME_RECIBO || filial > 0)
			sb.append("/" + filial);
		sb.append("\na quantia de " + valor + " referente\nao pagamento da parcela: " + refer.trim() + "\n");
		if (idImp == IMPRIME_RECIBO)
			sb.append("com vencimento em " + vencto + "\n");
		// só as formas acima de 1 (dinheiro) são citadas
		if (UsaFormaPgto && formapgto > 1) {
			texto = Main.reposit_cob.formapgGetDesc(formapgto);
			if (texto.length() > 0)
				sb.append("pago com " + texto + "\n");
		}
		texto = Main.reposit_cob.FilialCidade(fil);
		// The closing line is "city, date" when the city is known, otherwise just the date,
		// followed by four line feeds.
		sb.append("\n" + (texto.length() > 0 ? texto + ", " + data : data) + "\n\n\n\n");
		return sb.toString();
	}

	// Filial e CNPJ do cobrador, cobrador, nome fantasia e remessa, como no resumo da PrintIt.
	private void cabecalho(StringBuffer sb) {
		// The header always uses the collector's filial, unlike montaRecibo.
		final long fil = Main.reposit_cob.CobradorFilial(1);
		String texto = Main.reposit_cob.FilialNome(fil);
		if (texto.length() > 0)
			sb.append(texto + "\n");
		texto = Main.reposit_cob.FilialCNPJ(fil);
		if (texto.length() > 0)
			sb.append(texto + "\n");
		sb.append("\nCobrador: " + Main.reposit_cob.CobradorCodNome(1) + "\n");
		texto = Main.reposit_cob.FilialNomeFantasia(fil);
		if (texto.length() > 0)
			sb.append("Filial: " + texto + "\n");
		sb.append("Remessa: " + Main.reposit_cob.CobradorRemessa(1) + " de " + Main.reposit_cob.CobradorDataRemessa(1) + "\n");
	}

	private void summaryText(StringBuffer sb) {
		// Currency in the default locale, always with two decimals.
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);
		sb.append("\n" + getString(R.string.prn_info_numcob) + " " + Main.reposit_cob.NumCobrancas() + "\n");
		sb.append(getString(R.string.prn_info_numparc) + " " + Main.reposit_cob.NumParcelas() + "\n");
		sb.append(getString(R.string.prn_info_valtot) + " " + nf.format(Main.reposit_cob.TotalCobranca()) + "\n");
		sb.append(getString(R.string.prn_info_visitas) + " " + Main.reposit_cob.NumVisitas() + "\n");
		sb.append(getString(R.string.prn_info_reagenda) + " " + Main.reposit_cob.NumReagendamentos() + "\n");
		sb.append(getString(R.string.prn_info_numreceb) + " " + Main.reposit_cob.NumRecebimentos() + "\n");
		sb.append(getString(R.string.prn_info_parcreceb) + " " + Main.reposit_cob.NumParcReceb() + "\n");
		double total = Main.reposit_cob.TotalRecebido();
		sb.append(getString(R.string.prn_info_valreceb) + " " + nf.format(total) + "\n");
		sb.append(getString(R.string.prn_info_numavulso) + " " + Main.reposit_cob.NumAvulsos() + "\n");
		double val = Main.reposit_cob.TotalAvulso();
		// The last total adds avulsos to installments: 150.00 received plus 30.00 avulso prints
		// 180.00.
		total += val;
		sb.append(getString(R.string.prn_info_valavulso) + " " + nf.format(val) + "\n");
		sb.append(getString(R.string.prn_info_totreceb) + " " + nf.format(total) + "\n\n");
	}

	// "cidade, dd/MM/yyyy HH:mm" do cobrador
	private void cidadeText(StringBuffer sb) {
		Calendar cal = Calendar.getInstance();
		NumberFormat nf = NumberFormat.getIntegerInstance();
		nf.setMinimumIntegerDigits(2);
		nf.setMaximumIntegerDigits(2);
		// Day, month, hour and minute are padded to two digits, and the zero-based month gets 1
		// added. So 5 March at 9:07 gives 05/03/yyyy 09:07.
		String dataimp = nf.format(cal.get(Calendar.DAY_OF_MONTH)) + "/" + nf.format(1 + cal.get(Calendar.MONTH)) + "/"
				+ String.valueOf(cal.get(Calendar.YEAR)) + " " + nf.format(cal.get(Calendar.HOUR_OF_DAY)) + ":" + nf.format(cal.get(Calendar.MINUTE));
		sb.append(Main.reposit_cob.FilialCidade(Main.reposit_cob.CobradorFilial(1)) + ", " + dataimp + "\n\n\n\n");
	}

	private String textoResumo() {
		StringBuffer sb = new StringBuffer();
		sb.append("RESUMO\n\n");
		cabecalho(sb);
		summaryText(sb);
		cidadeText(sb);
		return sb.toString();
	}

	private String textoExtrato() {
		StringBuffer sb = new StringBuffer();
		String prn = mp.getBtPrinter();
		sb.append("EXTRATO DE\nRECEBIMENTO\n\n");
		cabecalho(sb);
		// The repository appends the extract lines to sb and receives UsaFormaPgto and the value
		// of mp.getBtPrinter.
		Main.reposit_cob.parcelasRecebidasExtrato(sb, UsaFormaPgto, prn);
		sb.append("\n\n");
		Main.reposit_cob.avulsosRecebidosExtrato(sb, UsaFormaPgto, prn);
		sb.append("\n\nRESUMO\n");
		summaryText(sb);
		cidadeText(sb);
		return sb.toString();
	}
}
