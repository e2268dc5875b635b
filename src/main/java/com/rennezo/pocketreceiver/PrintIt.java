/*
 * An Android screen that connects to a thermal printer and prints one kind of collection document
 * (summary, extract, receipt, one-off receipt, lucky numbers, test page, debit notice or overdue
 * letter), chosen by an intent extra. The printer is reached either through a Bluetooth device
 * picked in DatecsDeviceList or through a socket accepted by a PrinterServer; both paths end in
 * initPrinter, which sets the shared mPrinter. Each print method builds tagged text from intent
 * extras and Main.reposit_cob queries, then sends it on a background thread through doJob. On I/O
 * errors the screen shows a toast and, while mRestart is true, starts waiting for a connection
 * again.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.datecs.api.printer.Printer;
import com.datecs.api.printer.PrinterInformation;
import com.datecs.api.printer.ProtocolAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.UUID;

public class PrintIt extends Activity {

	/**
	 * Request code for the device-list activity; onActivityResult and finishActivity both match on
	 * it.
	 */
	private static final int REQUEST_GET_DEVICE = 0;

	/**
	 * Print kinds chosen by the ID_PRN extra; the print button's switch maps each value to one
	 * print method, and an unknown value prints nothing.
	 */
	private static final int IMPRIME_RESUMO = 1;
	private static final int IMPRIME_EXTRATO = 2;
	private static final int IMPRIME_RECIBO = 3;
	private static final int IMPRIME_AVULSO = 4;
	private static final int IMPRIME_NUMEROSORTE = 5;
	private static final int IMPRIME_TESTE = 6;
	private static final int IMPRIME_CARNE = 7;
	private static final int IMPRIME_CARTA = 8;
	private static final String IMPRIME_ID = "ID_PRN";

	/**
	 * Set by initPrinter from a background thread and used by every print job; it stays null until
	 * a connection has been initialised.
	 */
	private Printer mPrinter;
	private PrinterInformation mPrinterInfo;
	private BluetoothSocket mBluetoothSocket;
	/**
	 * Socket handed over by PrinterServer on a network connection; closeNetwork releases it.
	 */
	private Socket mPrinterSocket;
	private PrinterServer mPrinterServer;
	/**
	 * While true, I/O errors reopen the connection flow through waitForConnection; onDestroy sets
	 * it to false so that a destroyed screen does not reconnect.
	 */
	private boolean mRestart;
	/**
	 * One of the IMPRIME_* values, or 0 when the intent has no extras.
	 */
	private int idImp;
	private String nome;
	private String numerosorte;
	private long filial, inscricao;
	private long id;
	private String data, vencto, refer, valor;
	private long formapgto;

	private String cpf;
	private String endereco;
	private String bairro;
	private String cidade;
	private String cartaVctoInicial;
	private String cartaVctoFinal;
	private String cartaParcelas;
	private String cartaValor;
	private String cartaPrazo;
	private String cartaDataImp;

	MyTools mt = new MyTools(this);
	MyPrefs mp = new MyPrefs(this);

	private final Handler mHandler = new Handler();

	/**
	 * USAFORMAPGTO extra; when set, receipts name the payment method and summaries add the
	 * payment-method listings.
	 */
	private boolean UsaFormaPgto = false;
	/**
	 * Enabled for the CNPJ values tested in onCreate; it offers a second copy of each receipt
	 * marked for the collector.
	 */
	private boolean UsaViaCobrador = false;
	/**
	 * True only while the collector's copy is being printed; the click handler resets it before
	 * each first copy.
	 */
	private boolean ImpViaCobrador = false;
	/**
	 * Set by printReceipt just before montaRecibo runs: true only when the bundled logo is used,
	 * so the site line is printed only under that logo.
	 */
	private boolean ImpSite = false;
	/**
	 * When false, the receipt leaves out the message about deaths before payment is made regular.
	 */
	private boolean ImpMsgObito = true;
	/**
	 * Set from the UNIFICADO extra being "S"; it switches the receipt to the plural wording and
	 * makes the collector copy count by inscription instead of by id.
	 */
	private boolean ReciboUnificado = false;

	/**
	 * Reads the print kind and its data from the intent, then wires up the buttons and starts the
	 * connection flow, which opens the device picker at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.printer);

		// Some company CNPJ values enable the collector copy, and one of them also hides the death
		// message on receipts.
		String sCNPJ = mp.getEmpresaCNPJ();
		if (sCNPJ.equals("02240071000197") || sCNPJ.equals("07214675000182")) {
			UsaViaCobrador=true;
		}
		if (sCNPJ.equals("06181035000150")) {
			UsaViaCobrador=true;
			ImpMsgObito=false;
		}

		idImp = 0;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The extras below are read whenever the intent has extras; a missing int or long
			// extra reads as 0 and a missing string as null.
			idImp = extras.getInt(IMPRIME_ID);
			UsaFormaPgto = extras.getBoolean("USAFORMAPGTO");
			inscricao = extras.getLong("INSCRICAO");
			filial = extras.getLong("FILIAL");
			nome = extras.getString("NOME");
			// Other ids read only the common extras above.
			if ( (idImp == IMPRIME_RECIBO) || (idImp == IMPRIME_AVULSO) ) {
				id = extras.getLong("ID");
				refer = extras.getString("REFERENCIA");
				formapgto = extras.getLong("FORMAPGTO");
				// Both receipt kinds need the UNIFICADO extra to be present, because equals is
				// called on it directly.
				String aux = extras.getString("UNIFICADO");
				if (aux.equals("S")) {
					ReciboUnificado = true;
				} else {
					ReciboUnificado = false;
				}
				// Only the regular receipt has a due date; the one-off receipt leaves vencto null,
				// and montaRecibo prints it only for IMPRIME_RECIBO.
				if (idImp == IMPRIME_RECIBO) {
					vencto = extras.getString("VENCIMENTO");
				}
				valor = extras.getString("VALOR");
				data = extras.getString("DATA");
			} else if (idImp == IMPRIME_NUMEROSORTE) {
				numerosorte = extras.getString("NUMSORTE");
			} else if (idImp == IMPRIME_CARTA) {
				cpf = extras.getString("CPF");
				endereco = extras.getString("ENDERECO");
				bairro = extras.getString("BAIRRO");
				cidade = extras.getString("CIDADE");
				cartaVctoInicial = extras.getString("VCTOINICIAL");
				cartaVctoFinal = extras.getString("VCTOFINAL");
				cartaParcelas = extras.getString("PARCELAS");
				cartaValor = extras.getString("VALOR");
				cartaPrazo = extras.getString("PRAZO");
				cartaDataImp = extras.getString("DATAIMP");
			}
		}

		findViewById(R.id.print_back).setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						finish();
					}
				}
		);

		// The print button is also clicked in code after a network connection, so this switch is
		// the single place that dispatches a print kind.
		findViewById(R.id.print_text).setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						switch (idImp) {
							case IMPRIME_RESUMO:
								printSummary();
								break;
							case IMPRIME_RECIBO:
								// Both receipt kinds print only while the stored count for this id
								// is below the configured limit; for example, with a limit of 2
								// and 2 already printed, only the warning is shown.
								long limite = Main.reposit_cob.limiteRecibosImpressos();
								long impressos = Main.reposit_cob.reciboImpressos(id);
								ImpViaCobrador = false;
								if (impressos<limite) {
									// printReceipt returns at once because its work runs in doJob,
									// so the collector-copy question appears while the first copy
									// is still printing.
									printReceipt();
									if (UsaViaCobrador) {
										askViaCobrador();
									}
								} else {
									mt.aviso("O limite de recibos impressos já foi utilizado!");
								}
								break;
							case IMPRIME_AVULSO:
								limite = Main.reposit_cob.limiteRecibosImpressos();
								// One-off receipts keep a counter separate from regular receipts
								// but share the same limit.
								impressos = Main.reposit_cob.reciboAvulsoImpressos(id);
								ImpViaCobrador = false;
								if (impressos<limite) {
									printReceipt();
									if (UsaViaCobrador) {
										askViaCobrador();
									}
								} else {
									mt.aviso("O limite de recibos impressos já foi utilizado!");
								}
								break;
							case IMPRIME_NUMEROSORTE:
								printNumeroSorte();
								break;
							case IMPRIME_TESTE:
								printTeste();
								break;
							case IMPRIME_EXTRATO:
								printReceivingExtract();
								break;
							case IMPRIME_CARNE:
								printCarne();
								break;
							case IMPRIME_CARTA:
								printCarta();
								break;
						}
					}
				}
		);

		// Must be set before waitForConnection so that connection errors made during this session
		// trigger a reconnect.
		mRestart = true;
		waitForConnection();
	}


	/**
	 * mRestart is cleared before close so that errors raised by the sockets closing do not start a
	 * new connection.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRestart = false;
		close();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * A chosen device starts a Bluetooth connection. A cancelled picker leaves the screen open,
	 * and the network server can still accept a printer. Any other result closes the screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_GET_DEVICE) {
			if (resultCode == RESULT_OK) {
				connectBluetooth(data.getStringExtra(DatecsDeviceList.EXTRA_DEVICE_ADDRESS));
			} else if (resultCode != RESULT_CANCELED) {
				finish();
			}
		}
	}

	/**
	 * Can be called from worker threads: the toast is posted to the main thread, but
	 * waitForConnection runs on the calling thread.
	 */
	private void error(final String text, boolean restart) {
		mHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		});

		if (restart) {
			waitForConnection();
		}
	}

	/**
	 * Shows a progress dialog on the main thread and then runs the job on a new thread, so print
	 * and connect jobs never block the UI. The finally block dismisses the dialog even when the
	 * job throws.
	 */
	private void doJob(final Runnable job, final int resId) {
		mHandler.post(new Runnable() {
			public void run() {
				final ProgressDialog dialog = ProgressDialog.show(PrintIt.this, getString(R.string.title_please_wait), getString(resId));
				new Thread(new Runnable() {
					public void run() {
							try {
								job.run();
							} finally {
								dialog.dismiss();
							}
					}
				}).start();
			}
		});
	}

	/**
	 * Receives printer events pulled by the event thread in initPrinter; paper, overheating and
	 * battery states are shown as toasts, and card and barcode events are ignored.
	 */
	private final ProtocolAdapter.ChannelListener mChannelListener = new ProtocolAdapter.ChannelListener() {
		public void onReadCard() {
		}

		public void onReadEncryptedCard() {
			mt.toast(getString(R.string.msg_read_encrypted_card));
		}

		public void onReadBarcode() {
		}

		public void onPaperReady(boolean state) {
			if (state) {
				mt.toast(getString(R.string.msg_paper_ready));
			} else {
				mt.toast(getString(R.string.msg_no_paper));
			}
		}

		public void onOverHeated(boolean state) {
			if (state) {
				mt.toast(getString(R.string.msg_overheated));
			}
		}

		public void onLowBattery(boolean state) {
			if (state) {
				mt.toast(getString(R.string.msg_low_battery));
			}
		}
	};

	/**
	 * Builds mPrinter on the given streams. When the printer speaks the framed protocol, text goes
	 * through channel 1 and a separate thread pulls status events; otherwise the raw streams are
	 * used. It then reads the printer information and shows its name on the main thread.
	 */
	protected void initPrinter(InputStream inputStream, OutputStream outputStream) throws IOException {
		// Every input stream is wrapped in PatchedInputStream before the protocol adapter reads
		// it.
		final InputStream in = new PatchedInputStream(inputStream);
		final OutputStream out = outputStream;

		final ProtocolAdapter protocolAdapter = new ProtocolAdapter(in, out);
		if (protocolAdapter.isProtocolEnabled()) {
			final ProtocolAdapter.Channel channel = protocolAdapter.getChannel(1);
			channel.setListener(mChannelListener);

			// Start listening events
			new Thread(new Runnable() {
				public void run() {
					// Polls for events every 50 ms until a read fails; that failure ends the
					// thread and is reported through error, which may restart the connection flow.
					while (true) {
						try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        try {
							channel.pullEvent();
						} catch (IOException e) {
							error(e.getMessage(), mRestart);
							return;
						}
					}
				}
			}).start();

			// In protocol mode the printer must use the channel's streams, not the raw ones, so
			// that commands and events share the framing.
			mPrinter = new Printer(channel.getInputStream(), channel.getOutputStream());
		} else {
			mPrinter = new Printer(in, out);
		}

		// This call talks to the printer, so a dead link fails here with an IOException before the
		// UI is updated.
		mPrinterInfo = mPrinter.getInformation();

		mHandler.post(new Runnable() {
			public void run() {
				((ImageView) findViewById(R.id.icon)).setImageResource(R.drawable.printer);
				((TextView) findViewById(R.id.name)).setText(mPrinterInfo.getName());
			}
		});
	}

	/**
	 * Synchronized with the close methods, so teardown and the new setup do not interleave. It
	 * drops any current connection, opens the Bluetooth picker and starts a PrinterServer at the
	 * same time; whichever path connects first is used.
	 */
	public synchronized void waitForConnection() {
		close();

		// Select device
		startActivityForResult(new Intent(this, DatecsDeviceList.class), REQUEST_GET_DEVICE);
		try {
			mPrinterServer = new PrinterServer(new PrinterServerListener() {
				public void onConnect(Socket socket) {
					// A network printer connected first, so the device picker still open for this
					// request is closed.
					finishActivity(REQUEST_GET_DEVICE);

					// Set current socket
					mPrinterSocket = socket;

					// Initialize Printer
					try {
						final InputStream in = socket.getInputStream();
						final OutputStream out = socket.getOutputStream();
						// After a network connection the requested document prints on its own: the
						// button click is posted to the main thread once initialisation has
						// succeeded.
						initPrinter(in, out);
						// Prints what ID_PRN asks for, as the print button does.
						mHandler.post(new Runnable() {
							public void run() {
								findViewById(R.id.print_text).performClick();
							}
						});
					} catch (IOException e) {
						// An initialisation failure goes through error with mRestart, which
						// restarts the connection flow while the screen is alive.
						error(String.format("%s. %s", getString(R.string.msg_failed_to_init), e.getMessage()), mRestart);
					}
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens an RFCOMM socket to the chosen address on a doJob thread and initialises the printer
	 * on it. Unlike the network path it does not print by itself; the user presses the print
	 * button.
	 */
	private void connectBluetooth(final String address) {
		// The network server and socket are closed first, so a late network connection cannot
		// replace this printer.
		closeNetwork();

		doJob(new Runnable() {
			@Override
			public void run() {
				final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				final BluetoothDevice device = adapter.getRemoteDevice(address);
				// Fixed service UUID used to open the RFCOMM socket to the printer.
				final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
				InputStream in;
				OutputStream out;

				// Discovery is cancelled before connecting because an active discovery slows or
				// breaks a Bluetooth connection.
				adapter.cancelDiscovery();

				try {
					mBluetoothSocket = device.createRfcommSocketToServiceRecord(uuid);
					mBluetoothSocket.connect();

					in = mBluetoothSocket.getInputStream();
					out = mBluetoothSocket.getOutputStream();
				} catch (IOException e) {
					// A connect failure returns here, so initPrinter never runs on missing
					// streams.
					error(String.format("%s. %s", getString(R.string.msg_failed_to_connect), e.getMessage()), mRestart);
					return;
				}

				try {
					initPrinter(in, out);
				} catch (IOException e) {
					error(String.format("%s. %s", getString(R.string.msg_failed_to_init), e.getMessage()), mRestart);
				}
			}
		}, R.string.msg_connecting);
	}

	/**
	 * The field is cleared before closing, so a second call finds null and closes nothing; close
	 * errors are only logged.
	 */
	private synchronized void closeBlutooth() {
		BluetoothSocket s = mBluetoothSocket;
		mBluetoothSocket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Both input and output are shut down before closing the socket, and then the listening server
	 * is closed, so no new network printer can attach until waitForConnection runs again.
	 */
	private synchronized void closeNetwork() {
		Socket s = mPrinterSocket;
		mPrinterSocket = null;
		if (s != null) {
			try {
				s.shutdownInput();
				s.shutdownOutput();
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		PrinterServer ps = mPrinterServer;
		mPrinterServer = null;
		if (ps != null) {
			try {
				ps.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Releases both transports; waitForConnection and onDestroy call it before any new setup.
	 */
	private synchronized void close() {
		closeBlutooth();
		closeNetwork();
	}

	/**
	 * Breaks texto into lines of at most quantidade counted characters by writing separador's
	 * first character. A space already in the text is replaced where possible; otherwise the
	 * separator is appended. Characters from an opening brace up to the closing one are not
	 * counted, so tags such as {b} take no width. A quantidade of 0 or below becomes 40, and empty
	 * text returns an empty string.
	 */
	public static String separarTexto(String texto, final String separador, int quantidade) {
		if (quantidade <= 0) {
			quantidade = 40;
		}

		final StringBuilder resultado = new StringBuilder();
		int contador = 0;
		int ultimoEspaco = -1;
		// Tracks whether the scan is inside a {tag}; the opening brace and the tag name are not
		// counted, while the closing brace is.
		boolean dentroChaves = false;

		// Example with "ab cd ef" and a width of 4: at 'c' the count reaches 4, the space at index
		// 2 becomes the separator and the count restarts at 1; the same happens at 'e', giving
		// "ab|cd|ef".
		for (int i = 0; i < texto.length(); i++) {
			char caractere = texto.charAt(i);
			resultado.append(caractere);

			if (caractere == '{') {
				dentroChaves = true;
			} else if (caractere == '}') {
				dentroChaves = false;
			}

			if (!dentroChaves) {
				contador++;
			}

			// Only spaces outside tags are break candidates, so a line is never split inside a
			// tag.
			if (caractere == ' ' && !dentroChaves) {
				ultimoEspaco = i;
			}

			if (contador == quantidade) {
				// Breaking at the last space is done only when the next character is not a space;
				// if it is, the next branch breaks there instead.
				if (ultimoEspaco != -1 && (i + 1 == texto.length() || texto.charAt(i + 1) != ' ')) {
					resultado.setCharAt(ultimoEspaco, separador.charAt(0));
					// The characters after the replaced space are carried over as the length of
					// the new line.
					contador = i - ultimoEspaco;
					ultimoEspaco = -1;
				}
				else if (i + 1 < texto.length() && texto.charAt(i + 1) == ' ') {
					// The full line ends just before a space, so the separator takes the place of
					// that space, which is skipped by advancing i.
					resultado.append(separador);
					i++;
					contador = 0;
				}
				else {
					// A word longer than the width has no space to break at, so the separator is
					// appended right in the middle of it.
					resultado.append(separador);
					contador = 0;
				}
			}
		}
		return resultado.toString();
	}

	/**
	 * Wraps text to 32 columns, the printer width assumed by the letter and the 32-asterisk rules
	 * in printCarne. Each "|" separator then becomes a {br} tag, so any "|" already in the text
	 * also becomes a line break.
	 */
	private String quebraTexto(String texto) {
		int colunas=32;
		String quebraDelimitador = "|";
		String quebraLinha = "{br}";
		texto = separarTexto(texto, quebraDelimitador,colunas);
		texto = texto.replace(quebraDelimitador, quebraLinha);
		return texto;
	}

	/**
	 * Builds the tagged text of a regular or one-off receipt from the fields set in onCreate and
	 * from repository lookups. It must run after printReceipt has set ImpSite and while
	 * ImpViaCobrador describes the current copy.
	 */
	private synchronized String montaRecibo() {
		String texto;
		final StringBuffer sb = new StringBuffer();
		if (ImpSite) {
			sb.append("{reset}{center}{b}https://printapp.example{br}");
			sb.append("{br}");
		}
		if (ImpMsgObito) {
			// The death message is left out only on the collector's copy, that is, when both the
			// collector-copy option and the current-copy flag are true.
			if ((UsaViaCobrador==false) || (ImpViaCobrador==false)) {
				sb.append("{reset}Obitos anteriores a regularizacao do pagamento da(s) remuneracao(es) nao terao direito aos servicos funerais.");
				sb.append("{br}");
				sb.append("{br}");
			}
		}
		if (idImp == IMPRIME_RECIBO) {
			sb.append("{reset}{center}{w}{h}RECIBO");
		} else {
			sb.append("{reset}{center}{w}{h}RECIBO AVULSO");
		}
		sb.append("{br}");
		sb.append("{br}");
		// A filial of 0 or below, as a missing FILIAL extra gives, falls back to the collector's
		// own branch for the name, the CNPJ and, further down, the city.
		if (filial > 0) {
			texto = Main.reposit_cob.FilialNome(filial);
		} else {
			texto = Main.reposit_cob.FilialNome(Main.reposit_cob.CobradorFilial(1));
		}
		sb.append("{reset}{center}{b}" + texto + "{br}");
		if (filial > 0) {
			texto = Main.reposit_cob.FilialCNPJ(filial);
		} else {
			texto = Main.reposit_cob.FilialCNPJ(Main.reposit_cob.CobradorFilial(1));
		}
		if (texto.length() > 0) {
			sb.append("{reset}{center}{b}" + texto);
		}
		sb.append("{br}");
		sb.append("{br}");
		texto = Main.reposit_cob.CobradorCodNome(1);
		sb.append("{reset}Cobrador: " + texto);
		texto = Main.reposit_cob.CobradorRemessa(1);
		// The batch line is added only when the repository returns a non-empty value.
		if (texto.isEmpty() == false) {
			sb.append("{br}Remessa: "+texto);
		}
		// Regular receipts always show the branch trade name and the "/filial" suffix on the
		// inscription; one-off receipts show them only when a branch was given.
		if ((idImp == IMPRIME_RECIBO) || (filial > 0)) {
			texto = Main.reposit_cob.FilialNomeFantasia(filial);
			if (texto.length() > 0) {
				sb.append("{br}Filial: " + texto);
			}
		}
		sb.append("{br}");
		sb.append("{br}");
		sb.append("Recebemos do associado:{br}{b}" + nome + "{/b}{br}Inscricao: {b}" + inscricao);
		if ((idImp == IMPRIME_RECIBO) || (filial > 0)) {
			sb.append("/" + filial);
		}
		sb.append("{/b}{br}");
		sb.append("a quantia de {b}" + valor + "{/b} referente{br}ao pagamento da");
		// A unified receipt lists the trimmed references with plural wording and no due date;
		// otherwise a single installment is named and, on regular receipts, its due date follows.
		if (ReciboUnificado) {
			sb.append("(s) parcela(s):{br}{b}" + refer.trim() + "{/b}");
		} else {
			sb.append(" parcela: {b}" + refer.trim() + "{/b}");
			if (idImp == IMPRIME_RECIBO) {
				sb.append("{br}com vencimento em {b}" + vencto + "{/b}");
			}
		}
		if (UsaFormaPgto) {
			// Only payment-method codes above 1 are named, and only when the repository has a
			// description for them.
			if (formapgto > 1) {
				texto = Main.reposit_cob.formapgGetDesc(formapgto);
				if (texto.length()>0) {
					sb.append(" pago com {b}" + texto + "{/b}");
				}
			}
		}
		sb.append("{br}");
		sb.append("{br}");
		// The signature line is right aligned as "city, date" or, when the branch has no city, the
		// date alone.
		if (filial > 0) {
			texto = Main.reposit_cob.FilialCidade(filial);
		} else {
			texto = Main.reposit_cob.FilialCidade(Main.reposit_cob.CobradorFilial(1));
		}
		if (texto.length() > 0) {
			sb.append("{reset}{right}" + texto + ", " + data);
		} else {
			sb.append("{reset}{right}" + data);
		}
		sb.append("{br}");
		sb.append("{br}");
		return sb.toString();
	}

	/**
	 * Asks once, after the first copy has been sent, whether to print the collector's copy; "Sim"
	 * sets ImpViaCobrador and runs printReceipt again. The dialog cannot be dismissed without
	 * choosing.
	 */
	private void askViaCobrador() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Imprimir Via do Cobrador?")
				.setCancelable(false)
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ImpViaCobrador = true;
						printReceipt();
					}
				})
				.setNegativeButton("Não", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Prints one receipt copy on a doJob thread: an optional collector header, then the logo, then
	 * the text from montaRecibo. The stored print count grows once per copy, either with the
	 * collector header or after the customer's text has printed.
	 */
	private void printReceipt() {
		doJob(new Runnable() {
			@Override
			public void run() {
				// A collector copy prints its header and is counted here, before the logo; a
				// unified receipt counts against the inscription instead of the single id.
				if (UsaViaCobrador) {
					if (ImpViaCobrador) {
						try {
							mPrinter.reset();
							mPrinter.printTaggedText("{reset}{center}{b}Via do Cobrador{br}");
							mPrinter.feedPaper(30);
							if (idImp == IMPRIME_RECIBO) {
								if (ReciboUnificado) {
									Main.reposit_cob.reciboIncrementaInscricao(inscricao);
								} else {
									Main.reposit_cob.reciboIncrementa(id);
								}
							} else if (idImp == IMPRIME_AVULSO) {
								Main.reposit_cob.reciboAvulsoIncrementa(id);
							}
						} catch (IOException e) {
							error(String.format("%s. %s", getString(R.string.msg_failed_to_print_text), e.getMessage()), mRestart);
						}
					}
				}
				// inScaled false keeps the logo at its file pixel size, so no density scaling
				// changes what the printer receives.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inScaled = false;
				File path = PrintIt.this.getExternalFilesDir(null);
				File myfile = new File(path, "mylogo.png");
				Bitmap bitmap;
				// A mylogo.png in the app's external files folder replaces the bundled logo; using
				// the file also removes the site line from the receipt.
				if (myfile.exists()) {
					bitmap = BitmapFactory.decodeFile(myfile.getAbsolutePath(), options);
					ImpSite = false;
				} else {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo_pocket, options);
					ImpSite = true;
				}
				// The pixels are copied into an ARGB array of width*height entries before recycle
				// frees the bitmap, so the print call never touches a recycled bitmap.
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				int[] argb = new int[width * height];
				bitmap.getPixels(argb, 0, width, 0, 0, width, height);
				bitmap.recycle();
				try {
					mPrinter.reset();
					// An image failure is reported but does not stop the text from printing below
					// it.
					mPrinter.printImage(argb, width, height, 1, true);
					mPrinter.feedPaper(30);
				} catch (IOException e) {
					error(String.format("%s. %s", getString(R.string.msg_failed_to_print_image), e.getMessage()), mRestart);
				}
				// Built only after ImpSite has been set above, since the receipt header depends on
				// it.
				String sInfoRecibo = montaRecibo();
				try {
					mPrinter.reset();
					mPrinter.printTaggedText(sInfoRecibo);
					// 110 units of feed after the text, against 30 after the logo, so the receipt
					// can be torn off.
					mPrinter.feedPaper(110);
					// The printed-receipt counter grows only after the text reached the printer
					// without an IOException. A failed print therefore does not use up the limit
					// checked in the click handler. The collector's copy was counted once above,
					// with its header.
					if (idImp == IMPRIME_RECIBO && !ImpViaCobrador) {
						Main.reposit_cob.reciboIncrementa(id);
					} else if (idImp == IMPRIME_AVULSO && !ImpViaCobrador) {
						Main.reposit_cob.reciboAvulsoIncrementa(id);
					}
				} catch (IOException e) {
					error(String.format("%s. %s", getString(R.string.msg_failed_to_print_text), e.getMessage()), mRestart);
				}				
			}
		}, R.string.msg_printing_text);
	}

	/**
	 * Appends the day's collection totals to sb, each formatted in the device's currency format
	 * with exactly two decimals. The final total is received installments plus one-off receipts;
	 * for example, 150.50 received and 20.00 in one-off receipts give 170.50.
	 */
	private void summaryText(StringBuffer sb) {
		double val, total;
		NumberFormat nf;
		String strVal;
		String texto;
		sb.append("{br}");
		sb.append("{br}{reset}{left}");
		texto = getString(R.string.prn_info_numcob) + " " + Main.reposit_cob.NumCobrancas();
		sb.append(texto + "{br}");
		texto = getString(R.string.prn_info_numparc) + " " + Main.reposit_cob.NumParcelas();
		sb.append(texto + "{br}");
		val = Main.reposit_cob.TotalCobranca();
		nf = NumberFormat.getCurrencyInstance();
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);
		strVal = nf.format(val);
		texto = getString(R.string.prn_info_valtot) + " " + strVal;
		sb.append(texto + "{br}");
		texto = getString(R.string.prn_info_visitas) + " " + Main.reposit_cob.NumVisitas();
		sb.append(texto + "{br}");
		texto = getString(R.string.prn_info_reagenda) + " " + Main.reposit_cob.NumReagendamentos();
		sb.append(texto + "{br}");
		texto = getString(R.string.prn_info_numreceb) + " " + Main.reposit_cob.NumRecebimentos();
		sb.append(texto + "{br}");
		texto = getString(R.string.prn_info_parcreceb) + " " + Main.reposit_cob.NumParcReceb();
		sb.append(texto + "{br}");
		val = Main.reposit_cob.TotalRecebido();
		strVal = nf.format(val);
		// Holds the amount received so that the one-off total can be added to it further down.
		total = val;
		texto = getString(R.string.prn_info_valreceb) + " " + strVal;
		sb.append(texto + "{br}");
		texto = getString(R.string.prn_info_numavulso) + " " + Main.reposit_cob.NumAvulsos();
		sb.append(texto + "{br}");
		val = Main.reposit_cob.TotalAvulso();
		strVal = nf.format(val);
		total = total + val;
		texto = getString(R.string.prn_info_valavulso) + " " + strVal;
		sb.append(texto + "{br}");
		strVal = nf.format(total);
		texto = getString(R.string.prn_info_totreceb) + " " + strVal;
		sb.append(texto + "{br}");

		sb.append("{br}");
	}

	/**
	 * Prints the logo and then the day's summary for the collector's branch, stamped with the
	 * current date and time. A failure while building the text is reported, but whatever was
	 * appended before it is still sent to the printer.
	 */
	private void printSummary() {
		doJob(new Runnable() {
			@Override
			public void run() {
				StringBuffer sb = new StringBuffer();
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inScaled = false;
					File path = PrintIt.this.getExternalFilesDir(null);
					File myfile = new File(path, "mylogo.png");
					Bitmap bitmap;
					if (myfile.exists()) {
						bitmap = BitmapFactory.decodeFile(myfile.getAbsolutePath(), options);
					} else {
						bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo_pocket, options);
					}
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					int[] argb = new int[width * height];
					bitmap.getPixels(argb, 0, width, 0, 0, width, height);
					bitmap.recycle();
					try {
						mPrinter.reset();
						mPrinter.printImage(argb, width, height, 1, true);
						mPrinter.feedPaper(30);
					} catch (IOException e) {
						error(String.format("%s. %s", getString(R.string.msg_failed_to_print_image), e.getMessage()), mRestart);
					}
					sb.append("{reset}{center}{b}https://printapp.example{br}");
					sb.append("{br}");
					sb.append("{reset}{center}{w}{h}RESUMO");
					sb.append("{br}{br}");
					String texto = Main.reposit_cob.FilialNome(Main.reposit_cob.CobradorFilial(1));
					if (texto.length() > 0) {
						sb.append("{reset}{center}{b}" + texto + "{br}");
					}
					texto = Main.reposit_cob.FilialCNPJ(Main.reposit_cob.CobradorFilial(1));
					if (texto.length() > 0) {
						sb.append("{reset}{center}{b}" + texto);
					}
					sb.append("{br}");
					sb.append("{br}");
					texto = Main.reposit_cob.CobradorCodNome(1);
					sb.append("{reset}Cobrador: " + texto);
					texto = Main.reposit_cob.FilialNomeFantasia(Main.reposit_cob.CobradorFilial(1));
					if (texto.length() > 0) {
						sb.append("{br}Filial: " + texto);
					}
					// The batch number and its date are printed even when empty, unlike on
					// receipts, where an empty batch line is left out.
					texto = "Remessa: " + Main.reposit_cob.CobradorRemessa(1) + " de " + Main.reposit_cob.CobradorDataRemessa(1);
					sb.append("{br}" + texto);
					summaryText(sb);
					// With payment methods on, the repository appends its breakdown and the list
					// of methods straight into sb.
					if (UsaFormaPgto) {
						Main.reposit_cob.extratoFormaPgto(sb);
						Main.reposit_cob.listaFormaPgto(sb);
						sb.append("{br}{br}");
					}
					texto = Main.reposit_cob.FilialCidade(Main.reposit_cob.CobradorFilial(1));
					Calendar cal = Calendar.getInstance();
					int dia = cal.get(Calendar.DAY_OF_MONTH);
					// Calendar.MONTH counts from 0, so 1 is added; index 2 prints as "03".
					int mes = 1 + cal.get(Calendar.MONTH);
					int ano = cal.get(Calendar.YEAR);
					int hora = cal.get(Calendar.HOUR_OF_DAY);
					int minuto = cal.get(Calendar.MINUTE);
					// Two fixed digits pad each day, month, hour and minute, for example 5 becomes
					// "05". The year is written with String.valueOf because this formatter would
					// cut it to two digits.
					NumberFormat nf = NumberFormat.getIntegerInstance();
					nf.setMinimumIntegerDigits(2);
					nf.setMaximumIntegerDigits(2);
					String dataimp = nf.format(dia) + "/" + nf.format(mes) + "/" + String.valueOf(ano) + " " + nf.format(hora) + ":" + nf.format(minuto);
					sb.append("{reset}{right}" + texto + ", " + dataimp);
					sb.append("{br}{br}");
				} catch (Exception e) {
					error("Erro durante a montagem do resumo: " + e.getMessage(), mRestart);
				}
				try {
					mPrinter.reset();
					mPrinter.printTaggedText(sb.toString());
					mPrinter.feedPaper(110);
				} catch (IOException e) {
					error(String.format("%s. %s", getString(R.string.msg_failed_to_print_text), e.getMessage()), mRestart);
				}
			}
		}, R.string.msg_printing_text);
	}

	/**
	 * Prints the logo, the branch header, the lucky numbers from the NUMSORTE extra and the member
	 * and collector lines, stamped with the current date and time.
	 */
	private void printNumeroSorte() {
		doJob(new Runnable() {
			@Override
			public void run() {
				StringBuffer sb = new StringBuffer();
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inScaled = false;
					File path = PrintIt.this.getExternalFilesDir(null);
					File myfile = new File(path, "mylogo.png");
					Bitmap bitmap;
					if (myfile.exists()) {
						bitmap = BitmapFactory.decodeFile(myfile.getAbsolutePath(), options);
					} else {
						bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo_pocket, options);
					}
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					int[] argb = new int[width * height];
					bitmap.getPixels(argb, 0, width, 0, 0, width, height);
					bitmap.recycle();
					try {
						mPrinter.reset();
						mPrinter.printImage(argb, width, height, 1, true);
						mPrinter.feedPaper(30);
					} catch (IOException e) {
						error(String.format("%s. %s", getString(R.string.msg_failed_to_print_image), e.getMessage()), mRestart);
					}
					sb.append("{reset}{center}{br}");
					String texto;
					texto = Main.reposit_cob.FilialNome(Main.reposit_cob.CobradorFilial(1));
					if (texto.length() > 0) {
						sb.append("{b}" + texto + "{br}");
					}

					texto = Main.reposit_cob.FilialCNPJ(Main.reposit_cob.CobradorFilial(1));
					if (texto.length() > 0) {
						sb.append("{reset}{center}{b}" + texto);
					}
					sb.append("{br}");
					sb.append("{br}");
					sb.append("{reset}{center}{w}{h}NUMEROS DA SORTE");
					sb.append("{br}");
					// Each newline in the extra becomes a {br} tag, so a number list sent one per
					// line prints one per line.
					sb.append("{reset}{br}" + numerosorte.replaceAll("\n", "{br}"));
					sb.append("{br}Associado: Inscrição " + inscricao + "{br}" + nome + "{br}");
					texto = Main.reposit_cob.CobradorCodNome(1);
					sb.append("{br}Cobrador:{br}" + texto);
					texto = Main.reposit_cob.FilialCidade(Main.reposit_cob.CobradorFilial(1));
					Calendar cal = Calendar.getInstance();
					int dia = cal.get(Calendar.DAY_OF_MONTH);
					int mes = 1 + cal.get(Calendar.MONTH);
					int ano = cal.get(Calendar.YEAR);
					int hora = cal.get(Calendar.HOUR_OF_DAY);
					int minuto = cal.get(Calendar.MINUTE);
					NumberFormat nf = NumberFormat.getIntegerInstance();
					nf.setMinimumIntegerDigits(2);
					nf.setMaximumIntegerDigits(2);
					String dataimp = nf.format(dia) + "/" + nf.format(mes) + "/" + String.valueOf(ano) + " " + nf.format(hora) + ":" + nf.format(minuto);
					sb.append("{reset}{br}{right}" + texto + ", " + dataimp);
					sb.append("{br}{br}{br}{br}");
				} catch (Exception e) {
					error("Erro durante a montagem do resumo: " + e.getMessage(), mRestart);
				}
				try {
					mPrinter.reset();
					mPrinter.printTaggedText(sb.toString());
					mPrinter.feedPaper(110);
				} catch (IOException e) {
					error(String.format("%s. %s", getString(R.string.msg_failed_to_print_text), e.getMessage()), mRestart);
				}
			}
		}, R.string.msg_printing_text);
	}

	/**
	 * Prints a fixed confirmation page to check the link, without logo or repository data.
	 */
	private void printTeste() {
		doJob(new Runnable() {
			@Override
			public void run() {
				StringBuffer sb = new StringBuffer();
				// The printer model is read from the shared preferences; the default "none" skips
				// the model block.
				SharedPreferences pref = getSharedPreferences(getString(R.string.PREF_IDENTIFICACAO), Context.MODE_PRIVATE);
				String prn = pref.getString(getString(R.string.PREF_BLUETOOTH_PRINTER), "none");
				try {
					sb.append("{reset}{center}{w}{h}Parabens!");
					sb.append("{br}");
					sb.append("{reset}{br}Sua  Impressora  bluetooth  e o dispositivo  Android  foram  conectados com sucesso{br}");
					if (prn.equals("dpp350")) {
						sb.append("{br}{br}DPP 350{br}{br}");
						// The digits-and-asterisk pattern repeats every ten characters, so the
						// column where the paper wraps can be counted on the printout.
						sb.append("123456789*123456789*123456789*123456789*123456789*123456789*123456789*123456789*123456789*123456789*123456789*123456789*");
					}
					sb.append("{br}{br}{br}{br}");
				} catch (Exception e) {
					error("Erro durante a montagem do resumo: " + e.getMessage(), mRestart);
				}
				try {
					mPrinter.reset();
					mPrinter.printTaggedText(sb.toString());
					mPrinter.feedPaper(110);
				} catch (IOException e) {
					error(String.format("%s. %s", getString(R.string.msg_failed_to_print_text), e.getMessage()), mRestart);
				}
			}
		}, R.string.msg_printing_text);
	}

	/**
	 * Prints a debit notice for the INSCRICAO extra: the header for the FILIAL branch, the member
	 * details and the debts for the current year, framed by rules of 32 asterisks to match the
	 * 32-column width.
	 */
	private void printCarne() {
		doJob(new Runnable() {
			@Override
			public void run() {
				StringBuffer sb = new StringBuffer();
				long anoAtual;
				Calendar cal = Calendar.getInstance();
				anoAtual = cal.get(Calendar.YEAR);

				try {
					sb.append("{reset}");
					sb.append("********************************");
					sb.append("{br}");
					String texto = Main.reposit_cob.CabecalhoCarne(filial, "{br}");
					sb.append(texto);
					sb.append("********************************");
					sb.append("{br}");
					sb.append("{reset}{center}{b}AVISO DE DEBITO");
					sb.append("{br}");
					sb.append("{reset}{br}");
					texto = Main.reposit_cob.InfoAssociadoCarne(inscricao, "{br}");
					sb.append(texto);
					sb.append("{br}{br}");
					sb.append("Refer.      Valor   Vencimento{br}");
					// The current calendar year is passed so that the repository can choose which
					// debts to list; the column headings above are spaced to match the rows it
					// returns.
					texto = Main.reposit_cob.InfoDebitosCarne(inscricao, anoAtual, "{br}");
					sb.append(texto);
					sb.append("********************************");
					sb.append("{br}{br}{br}{br}");
				} catch (Exception e) {
					error("Erro durante a montagem do resumo: " + e.getMessage(), mRestart);
				}
				try {
					mPrinter.reset();
					mPrinter.printTaggedText(sb.toString());
					mPrinter.feedPaper(110);
				} catch (IOException e) {
					error(String.format("%s. %s", getString(R.string.msg_failed_to_print_text), e.getMessage()), mRestart);
				}
			}
		}, R.string.msg_printing_text);
	}

	/**
	 * Prints the overdue-payment letter from the CARTA extras, with each free-text paragraph
	 * wrapped to 32 columns by quebraTexto.
	 */
	private void printCarta() {
		doJob(new Runnable() {
			@Override
			public void run() {
				StringBuffer sb = new StringBuffer();
				String aux, sCNPJ, sEnd, sCid, sNotificante;

				try {
					sb.append("{reset}");
					sb.append("{br}");
					sb.append("{reset}{center}{b}NOTIFICACAO DE COBRANCA");
					sb.append("{br}");
					sb.append("{reset}{br}");

					aux = Main.reposit_cob.FilialNome(filial);
					aux = "NOTIFICANTE: " + aux + ".";
					sb.append("{b}" + aux);
					sb.append("{br}");

					// Branches 1 and 2 use a fixed notifier identification and a fixed city in the
					// closing line; any other branch takes the CNPJ, address and city from the
					// repository.
					if ((filial == 1) || (filial == 2)) {
						sNotificante = quebraTexto("CNPJ. 00.000.000/0001-00, com sede na Av. Exemplo, nº 100, em Cuiaba-MT");
					} else {
						sCNPJ = Main.reposit_cob.FilialCNPJ(filial);
						sEnd = Main.reposit_cob.FilialEndereco(filial);
						sCid = Main.reposit_cob.FilialCidade(filial);
						sNotificante = quebraTexto("CNPJ. " + sCNPJ + ", com sede na " + sEnd + ", em " + sCid);
					}
					sb.append(sNotificante);

					sb.append("{br}{br}");

					sb.append("NOTIFICADO:");
					sb.append("{br}");
					sb.append("{b}" + nome);
					sb.append("{br}");
					sb.append(cpf);
					sb.append("{reset}{br}");
					sb.append("{b}Residente a " + endereco + ", " + bairro + " em " + cidade);
					sb.append("{reset}");

					sb.append("{br}{br}");
					sb.append("{b}ASSUNTO: RESCISAO DO CONTRATO.");
					sb.append("{br}");
					sb.append("Prezado(a) Senhor(a),");
					sb.append("{br}");
					sb.append("{br}");

					// The amounts, dates and deadline are inserted as received in the extras, with
					// no formatting, before the paragraph is wrapped.
					String paragrafo = quebraTexto("Comunicamos que constam em nosso sistema mensalidades em aberto desde " + cartaVctoInicial + " ate " + cartaVctoFinal +
							" (" + cartaParcelas + ") no valor de R$ " + cartaValor + " que nao foram quitadas nas respectivas datas de vencimento, " +
							"referente ao contrato n. " + inscricao + " que se encontra suspenso, razao pela qual a Notificante lhe concede o prazo ate " +
							cartaPrazo + " para efetuar o pagamento das mensalidades em atraso.");
					sb.append(paragrafo);

					sb.append("{br}{br}{br}");

					paragrafo = quebraTexto("Obitos anteriores a data de regularizacao do pagamento das remuneracoes atrasadas nao terao direito aos servicos funerais.");
					sb.append(paragrafo);

					sb.append("{br}{br}");

					paragrafo = quebraTexto("Desde ja, fica Vossa Senhoria notificado(a), que o nao pagamento das parcelas " +
							"em atraso, no prazo acima estipulado, implicara na rescisao automatica do contrato n. " + inscricao + ", mantido com a " +
							"Notificante, com base no disposto na clausula VII, item 7.4, por falta de pagamento.");
					sb.append(paragrafo);

					sb.append("{br}{br}");

					paragrafo = quebraTexto("Duvidas e outras informacoes ligue para (00) 0000-0000.");
					sb.append(paragrafo);

					sb.append("{br}{br}");
					aux = quebraTexto("Cobrador: " + Main.reposit_cob.CobradorNome(1));
					sb.append(aux);

					sb.append("{br}");
					aux = quebraTexto("Celular/Whatsapp: " + Main.reposit_cob.CobradorCelular(1));
					sb.append(aux);

					sb.append("{br}{br}");

					aux = cartaDataImp;
					sb.append("{reset}{br}{right}{b}");
					// The closing line is right aligned and bold, with the same branch rule as the
					// notifier block.
					if ((filial == 1) || (filial == 2)) {
						aux = quebraTexto("Cuiaba-MT, " + aux);
					} else {
						sCid = Main.reposit_cob.FilialCidade(filial);
						aux = quebraTexto(sCid + ", " + aux);
					}
					sb.append(aux);

					sb.append("{br}{br}{br}");
				} catch (Exception e) {
					error("Erro durante a montagem da carta: " + e.getMessage(), mRestart);
				}
				try {
					mPrinter.reset();
					mPrinter.printTaggedText(sb.toString());
					mPrinter.feedPaper(110);
				} catch (IOException e) {
					error(String.format("%s. %s", getString(R.string.msg_failed_to_print_text), e.getMessage()), mRestart);
				}
			}
		}, R.string.msg_printing_text);
	}

	/**
	 * Prints the logo, the receipt extract, the list of one-off receipts, an optional
	 * payment-method listing and the summary totals, ending with the city and today's date without
	 * the time.
	 */
	private void printReceivingExtract() {
		doJob(new Runnable() {
			@Override
			public void run() {
				StringBuffer sb = new StringBuffer();
				// The printer model from preferences is passed to the repository along with sb, so
				// the extract rows can be built for that model.
				String prn = mp.getBtPrinter();
				try {

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inScaled = false;
					File path = PrintIt.this.getExternalFilesDir(null);
					File myfile = new File(path, "mylogo.png");
					Bitmap bitmap;
					if (myfile.exists()) {
						bitmap = BitmapFactory.decodeFile(myfile.getAbsolutePath(), options);
					} else {
						bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo_pocket, options);
					}
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					int[] argb = new int[width * height];
					bitmap.getPixels(argb, 0, width, 0, 0, width, height);
					bitmap.recycle();
					try {
						mPrinter.reset();
						mPrinter.printImage(argb, width, height, 1, true);
						mPrinter.feedPaper(30);
					} catch (IOException e) {
						error(String.format("%s. %s", getString(R.string.msg_failed_to_print_image), e.getMessage()), mRestart);
					}
					sb.append("{reset}{center}{w}{h}EXTRATO DE{br}{center}RECEBIMENTO");
					sb.append("{br}{br}");
					// The helper methods below are members of this anonymous Runnable, so only
					// this job can call them.
					cobrancaTitle(sb);
					Main.reposit_cob.parcelasRecebidasExtrato(sb, UsaFormaPgto, prn);
					sb.append("{br}{br}");
					Main.reposit_cob.avulsosRecebidosExtrato(sb, UsaFormaPgto, prn);
					if (UsaFormaPgto) {
						Main.reposit_cob.listaFormaPgto(sb);
					}
					sb.append("{br}{br}{br}");
					sb.append("{reset}{center}{w}{b}RESUMO{/b}{/w}");
					// The same totals block as the summary printout, here placed under a centred
					// RESUMO title.
					summaryText(sb);
					if (UsaFormaPgto) {
						Main.reposit_cob.extratoFormaPgto(sb);
						sb.append("{br}");
					}
					cidadeText(sb);
					sb.append("{br}{br}{br}{br}");
				} catch (Exception e) {
					error("Erro durante a montagem do extrato: " + e.getMessage(), mRestart);
				}
				try {
					mPrinter.reset();
					mPrinter.printTaggedText(sb.toString());
					mPrinter.feedPaper(110);
					if (idImp == IMPRIME_RECIBO) {
						Main.reposit_cob.reciboIncrementa(id);
					} else if (idImp == IMPRIME_AVULSO) {
						Main.reposit_cob.reciboAvulsoIncrementa(id);
					}
				} catch (IOException e) {
					error(String.format("%s. %s", getString(R.string.msg_failed_to_print_text), e.getMessage()), mRestart);
				}
			}

			// Appends a right-aligned "city, dd/MM/yyyy" line for the collector's branch, or the
			// date alone when the city is empty; the year is written unpadded for the same reason
			// as in printSummary.
			private void cidadeText(StringBuffer sb) {
				String texto = Main.reposit_cob.FilialCidade(Main.reposit_cob.CobradorFilial(1));
				Calendar cal = Calendar.getInstance();
				int dia = cal.get(Calendar.DAY_OF_MONTH);
				int mes = 1 + cal.get(Calendar.MONTH);
				int ano = cal.get(Calendar.YEAR);
				NumberFormat nf = NumberFormat.getIntegerInstance();
				nf.setMinimumIntegerDigits(2);
				nf.setMaximumIntegerDigits(2);
				String data = nf.format(dia) + "/" + nf.format(mes) + "/" + String.valueOf(ano);
				sb.append("{br}{br}");
				if (texto.length() > 0) {
					sb.append("{reset}{right}" + texto + ", " + data);
				} else {
					sb.append("{reset}{right}" + data);
				}
			}

			// Appends the branch name, CNPJ, collector, trade name and batch header; unlike the
			// summary, the branch name line is printed even when it is empty.
			private void cobrancaTitle(StringBuffer sb) {
				String texto = Main.reposit_cob.FilialNome(Main.reposit_cob.CobradorFilial(1));
				sb.append("{reset}{center}{b}" + texto + "{br}");
				texto = Main.reposit_cob.FilialCNPJ(Main.reposit_cob.CobradorFilial(1));
				if (texto.length() > 0) {
					sb.append("{reset}{center}{b}" + texto);
				}
				sb.append("{br}");
				sb.append("{br}");
				texto = Main.reposit_cob.CobradorCodNome(1);
				sb.append("{reset}Cobrador: " + texto);
				texto = Main.reposit_cob.FilialNomeFantasia(Main.reposit_cob.CobradorFilial(1));
				if (texto.length() > 0) {
					sb.append("{br}Filial: " + texto);
				}
				texto = "Remessa: " + Main.reposit_cob.CobradorRemessa(1) + " de " + Main.reposit_cob.CobradorDataRemessa(1);
				sb.append("{br}" + texto);
			}
		}, R.string.msg_printing_text);
	}

}
