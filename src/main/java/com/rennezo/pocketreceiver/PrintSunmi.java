/*
 * Builds printer command bytes with ESCUtil and sends them over Bluetooth, through BluetoothUtil,
 * to the built-in printer. The intent extra ID_PRN picks the job, and the print button runs it: a
 * summary, a receiving extract, a receipt or loose receipt, or a test page. Receipts go out as
 * many small blocks through imprimir, each on its own socket, and stop at the first failed block.
 * Summary and extract are built in one StringBuffer and sent once. All business data comes from
 * the shared Main.reposit_cob repository, whose receipt counters are checked before printing and
 * incremented after it.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.Calendar;

public class PrintSunmi extends Activity {
	
	/**
	 * Intent extra key holding the job code. IMPRIME_NUMEROSORTE has no case in the print switch,
	 * so that code does nothing.
	 */
	private static final String IMPRIME_ID = "ID_PRN";
	private static final int IMPRIME_RESUMO = 1;
	private static final int IMPRIME_EXTRATO = 2;
	private static final int IMPRIME_RECIBO = 3;
	private static final int IMPRIME_AVULSO = 4;
	private static final int IMPRIME_NUMEROSORTE = 5;
	private static final int IMPRIME_TESTE = 6;
	
	/**
	 * Stays 0 when the intent has no extras, and the print button's switch ignores 0.
	 */
	private int idImp;
	/**
	 * UsaFormaPgto comes from the intent and adds payment-method sections to the summary and
	 * extract. UsaViaCobrador is set in onCreate from the company CNPJ. ImpViaCobrador is true
	 * only while the collector copy is printing.
	 */
	private boolean UsaFormaPgto = false;
	private boolean UsaViaCobrador = false;
	private boolean ImpViaCobrador = false;
	/**
	 * Filled only for RECIBO and AVULSO jobs; vencto is read only for RECIBO.
	 */
	private long id, inscricao, filial;
	private String nome, refer, valor, vencto, data;
	BluetoothAdapter mBluetoothAdapter;
	MyTools mt = new MyTools(this);
	MyPrefs mp = new MyPrefs(this);
	
	/**
	 * Command sequences built once and shared by both paths: the byte-array blocks and the
	 * StringBuffer text.
	 */
	private static final byte[] next1Line = ESCUtil.nextLine(1);
	private static final byte[] next2Line = ESCUtil.nextLine(2);
	private static final byte[] boldOn = ESCUtil.boldOn();
	private static final byte[] boldOff = ESCUtil.boldOff();
	private static final byte[] fontSize1Big = ESCUtil.fontSizeSetBig(2);
	private static final byte[] center = ESCUtil.alignCenter();
	private static final byte[] left = ESCUtil.alignLeft();
	private static final byte[] right = ESCUtil.alignRight();
	private static final byte[] fontSize1Small = ESCUtil.fontSizeSetSmall(2);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.printer);
		
		// The collector-copy question is enabled only when the company CNPJ equals one of these
		// two fixed values.
		String sCNPJ = mp.getEmpresaCNPJ();
		if (sCNPJ.equals("02240071000197") ||
			sCNPJ.equals("07214675000182"))
			UsaViaCobrador = true;
		
		idImp = 0;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			idImp = extras.getInt(IMPRIME_ID);
			UsaFormaPgto = extras.getBoolean("USAFORMAPGTO");
			
			// Receipt fields are read only for the two receipt jobs; the other jobs take their
			// data from the repository.
			if (idImp == IMPRIME_RECIBO || idImp == IMPRIME_AVULSO) {
				id = extras.getLong("ID");
				inscricao = extras.getLong("INSCRICAO");
				filial = extras.getLong("FILIAL");
				nome = extras.getString("NOME");
				refer = extras.getString("REFERENCIA");
				if (idImp == IMPRIME_RECIBO)
					vencto = extras.getString("VENCIMENTO");
				valor = extras.getString("VALOR");
				data = extras.getString("DATA");
			}
		}
		
		((TextView) findViewById(R.id.name)).setText("Sunmi / InnerPrinter");
		
		findViewById(R.id.print_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.print_text).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each receipt is printed only while its printed count is below the limit. With
				// limit 2 and count 1, it prints and the count becomes 2; the next click finds 2
				// not below 2 and shows the warning.
				long limite, impressos;
				
				switch (idImp) {
				case IMPRIME_RESUMO:
					printSummary();
					break;
					
				case IMPRIME_EXTRATO:
					printReceivingExtract();
					break;
					
				case IMPRIME_RECIBO:
					limite = Main.reposit_cob.limiteRecibosImpressos();
					impressos = Main.reposit_cob.reciboImpressos(id);
					// Reset so that the first print is always the associate's copy, with the
					// notice and no collector banner.
					ImpViaCobrador = false;
					if (impressos < limite) {
						printReceipt();
						
						// Asked after printReceipt returns; answering yes prints the whole receipt
						// again as the collector copy.
						if (UsaViaCobrador)
							askViaCobrador();
					} else {
						mt.aviso("O limite de recibos impressos já foi utilizado!");
					}
					break;
					
				case IMPRIME_AVULSO:
					limite = Main.reposit_cob.limiteRecibosImpressos();
					// Loose receipts are counted apart from regular ones, but both use the same
					// limit.
					impressos = Main.reposit_cob.reciboAvulsoImpressos(id);
					ImpViaCobrador = false;
					if (impressos < limite) {
						printReceipt();
						
						if (UsaViaCobrador)
							askViaCobrador();
					} else {
						mt.aviso("O limite de recibos impressos já foi utilizado!");
					}
					break;
					
				case IMPRIME_TESTE:
					printTeste();
					break;
					
				default:
					break;
				}
			}

		});
	}
	
	/**
	 * Opens a socket through BluetoothUtil, sends one block and closes the socket. A failure is
	 * shown and returns false, so callers can stop before sending their next blocks.
	 */
	private boolean imprimir(byte[] info) {
		BluetoothAdapter adapter;
		BluetoothDevice device;
		BluetoothSocket socket;
		
		if ((adapter = BluetoothUtil.getBTAdapter()) == null) {
			Toast.makeText(getBaseContext(), "Por favor ative o Bluetooth!",
					Toast.LENGTH_LONG).show();
			return false;
		}
		
		device = BluetoothUtil.getDevice(adapter);
		if (device == null) {
			Toast.makeText(getBaseContext(), "Por favor selecione InnterPrinter no Bluetooth!",
					Toast.LENGTH_LONG).show();
			return false;
		}
		
		// Kept null until getSocket succeeds, so the catch block closes only a socket that was
		// opened.
		socket = null;

		try {
			socket = BluetoothUtil.getSocket(device);
			BluetoothUtil.sendData(info, socket);
			socket.close();
			return true;
		} catch (IOException e) {
			Toast.makeText(getBaseContext(), getString(R.string.msg_failed_to_print_text) + ". " + e.getMessage(),
					Toast.LENGTH_LONG).show();
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return false;
		}

	}
	
	/**
	 * Returns false at the first block that fails, or on an encoding error, so a partly printed
	 * receipt is not counted by printReceipt. Block order: site header, optional collector banner,
	 * notice unless this is the collector copy, title, branch name and CNPJ, collector, optional
	 * branch trade name, body, due date for RECIBO, then the city and date footer.
	 */
	private boolean impRecibo() {
		byte[] bdata;
		
		try {
			byte[][] site = new byte[][]{
					next2Line,
	        		center,
	        		boldOn,
	        		"https://receipts.example".getBytes("UTF-8"),
	        		boldOff,
	        		next2Line,
	        		left,
	        };
			bdata = ESCUtil.byteMerger(site);
			if (!imprimir(bdata))
				return false;
			
			// The banner appears only on the second, collector copy, which askViaCobrador starts.
			if (UsaViaCobrador && ImpViaCobrador) {
				byte[][] via = new byte[][]{
						next2Line,
		        		center,
		        		boldOn,
		        		"Via do Cobrador".getBytes("UTF-8"),
		        		boldOff,
		        		next2Line,
		        		left,
		        };
				bdata = ESCUtil.byteMerger(via);
				if (!imprimir(bdata))
					return false;
			}
			
			// Complement of the banner test: the notice prints on every copy except the collector
			// copy, and on every copy when UsaViaCobrador is false.
			if (!UsaViaCobrador || !ImpViaCobrador) {
				byte[][] msgobito = new byte[][]{
						left,
		        		boldOn,
		        		"AVISO: ".getBytes("UTF-8"),
		        		boldOff,
		        		"Obitos anteriores a".getBytes("UTF-8"),
		        		next1Line,
		        		"regularizacao do pagamento da(s)".getBytes("UTF-8"),
		        		next1Line,
		        		"remuneracao(es) nao terao".getBytes("UTF-8"),
		        		next1Line,
		        		"direito aos servicos funerais.".getBytes("UTF-8"),
		        		next2Line,
		        };
				bdata = ESCUtil.byteMerger(msgobito);
				if (!imprimir(bdata))
					return false;
			}
			
			String texto;
        	if (idImp == IMPRIME_RECIBO)
        		texto = "RECIBO";
        	else
        		texto = "RECIBO AVULSO";  
			byte[][] titulo = new byte[][]{
					center,
	        		boldOn,
	        		fontSize1Big,
	        		texto.getBytes("UTF-8"),
	        		boldOff,
	        		fontSize1Small,
	        		next1Line,
	        		left,
	        };
			bdata = ESCUtil.byteMerger(titulo);
			if (!imprimir(bdata))
				return false;
			
			
        	// A positive filial uses the branch from the intent; otherwise it uses collector 1's
        	// branch. The CNPJ and city below follow the same rule.
        	if (filial > 0)
        		texto = Main.reposit_cob.FilialNome(filial);
        	else
        		texto = Main.reposit_cob.FilialNome(Main.reposit_cob.CobradorFilial(1));
	        // The bold turned on here stays on through the CNPJ text in the next block and is
	        // switched off there.
	        byte[][] razao = new byte[][]{
	        		next1Line,
	        		center,
	        		boldOn,
	        		texto.getBytes("UTF-8"),
	        		next1Line,
	        };
			bdata = ESCUtil.byteMerger(razao);
			if (!imprimir(bdata))
				return false;
			
        	if (filial > 0)
        		texto = Main.reposit_cob.FilialCNPJ(filial);
        	else
        		texto = Main.reposit_cob.FilialCNPJ(Main.reposit_cob.CobradorFilial(1));
        	byte[][] cnpj = new byte[][] {
        			texto.getBytes("UTF-8"),
        			boldOff,
	        		next2Line,
	        		left,	
			};
        	bdata = ESCUtil.byteMerger(cnpj);
			if (!imprimir(bdata))
				return false;
			
        	// Sent as bare text with no command bytes; the next block begins with a line feed.
        	texto = "Cobrador: " + Main.reposit_cob.CobradorCodNome(1);
        	bdata = texto.getBytes("UTF-8");
			if (!imprimir(bdata))
				return false;
			
			// For a loose receipt without a branch, this line is skipped; an empty trade name is
			// also skipped.
			if (idImp == IMPRIME_RECIBO || filial > 0) {
				texto = Main.reposit_cob.FilialNomeFantasia(filial);
				if (texto.length() > 0) {
					byte[][] filial = new byte[][] {
		        			next1Line,
		        			"Filial: ".getBytes("UTF-8"),
		        			texto.getBytes("UTF-8"),
					};
		        	bdata = ESCUtil.byteMerger(filial);
					if (!imprimir(bdata))
						return false;
				}
			}
			
			byte[][] corpo = new byte[][] {
        			next1Line,
					"Recebemos do associado:".getBytes("UTF-8"),
					next1Line,
					boldOn,
					nome.getBytes("UTF-8"),
					boldOff,
					next1Line,
					"Inscricao: ".getBytes("UTF-8"),
					boldOn,
					Long.toString(inscricao).getBytes("UTF-8"),
					boldOff,
					next1Line,
					"a quantia de ".getBytes("UTF-8"),
					boldOn,
					valor.getBytes("UTF-8"),
					boldOff,
					" referente".getBytes("UTF-8"),
					next1Line,
				    "ao pagamento da parcela: ".getBytes("UTF-8"),
				    boldOn,
				    refer.trim().getBytes("UTF-8"),
				    boldOff,
				    next1Line,
			};
			bdata = ESCUtil.byteMerger(corpo);
			if (!imprimir(bdata))
				return false;
			
			// Only RECIBO prints the due date, the only job for which vencto was read.
			if (idImp == IMPRIME_RECIBO) {
				byte[][] corpo2 = new byte[][] {
	        			"com vencimento em ".getBytes("UTF-8"),
	        			boldOn,
		    			vencto.getBytes("UTF-8"),
		    			boldOff,
		    			".".getBytes("UTF-8"),
		    			next1Line,
	        	};
	        	bdata = ESCUtil.byteMerger(corpo2);
				if (!imprimir(bdata))
					return false;
			}
			
			if (filial > 0)
	    		texto = Main.reposit_cob.FilialCidade(filial);
	    	else
	    		texto = Main.reposit_cob.FilialCidade(Main.reposit_cob.CobradorFilial(1));
	    	// A city "X" and data "d" give "X, d"; an empty city leaves just "d".
	    	if (texto.length() > 0)
	    		texto += ", " + data;
	    	else
		    	texto = data;
			byte[][] rodape = new byte[][] {
					next1Line,
					right,
					texto.getBytes("UTF-8"),
					left,
					next2Line,
					next2Line,
			};
			bdata = ESCUtil.byteMerger(rodape);
			// The last block's result is the method's result.
			return imprimir(bdata);
			
		} catch (UnsupportedEncodingException e) {
	    	e.printStackTrace();
	    	return false;
	    }		
	}
	
	/**
	 * The counter is incremented only when every block of the receipt reached the printer.
	 */
	private void printReceipt() {
		if (!impRecibo())
			return;
		// The collector copy also runs through here, so each fully printed copy adds to the
		// counter.
		if (idImp == IMPRIME_RECIBO)
			Main.reposit_cob.reciboIncrementa(id);	
		else if (idImp == IMPRIME_AVULSO)
			Main.reposit_cob.reciboAvulsoIncrementa(id);
	}
	
	/**
	 * The dialog cannot be dismissed without a choice. Yes sets ImpViaCobrador and reprints; No
	 * only closes it, leaving the flag false.
	 */
	private void askViaCobrador() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Imprimir Via do Cobrador?").setCancelable(false)
			.setPositiveButton("Sim",
				new DialogInterface.OnClickListener() {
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
	 * Runs the same adapter and device checks as imprimir but sends ESCUtil's test data on one
	 * socket. An IOException only closes the socket, with no message shown.
	 */
	private void printTeste() {
		BluetoothAdapter adapter;
		BluetoothDevice device;
		BluetoothSocket socket;
		byte[] data;

		if ((adapter = BluetoothUtil.getBTAdapter()) == null) {
			Toast.makeText(getBaseContext(), "Por favor ative o Bluetooth!",
					Toast.LENGTH_LONG).show();
			return;
		}

		device = BluetoothUtil.getDevice(adapter);
		if (device == null) {
			Toast.makeText(getBaseContext(), "Por favor selecione InnterPrinter no Bluetooth!",
					Toast.LENGTH_LONG).show();
			return;
		}

		data = ESCUtil.generateTestMockData();
		socket = null;

		try {
			socket = BluetoothUtil.getSocket(device);
			BluetoothUtil.sendData(data, socket);
			socket.close();
		} catch (IOException e) {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * Appends one line per count or total, each ended by a line feed. The command bytes are turned
	 * into characters so they can sit in the text.
	 */
	private void summaryText(StringBuffer sb) {
		String sNextLine = new String(ESCUtil.nextLine(1));
		
		String texto = getString(R.string.prn_info_numcob) + " " + Main.reposit_cob.NumCobrancas();
		sb.append(texto + sNextLine);
						
		texto = getString(R.string.prn_info_numparc) + " " + Main.reposit_cob.NumParcelas();
		sb.append(texto + sNextLine);
					
		double val = Main.reposit_cob.TotalCobranca();
		// A currency formatter for the default locale, fixed to exactly two decimals.
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);
		String strVal = nf.format(val);
		texto = getString(R.string.prn_info_valtot) + " " + strVal;
		sb.append(texto + sNextLine);
			
		texto = getString(R.string.prn_info_visitas) + " " + Main.reposit_cob.NumVisitas();
		sb.append(texto + sNextLine);
			
		texto = getString(R.string.prn_info_reagenda) + " " + Main.reposit_cob.NumReagendamentos();
		sb.append(texto + sNextLine);
			
		texto = getString(R.string.prn_info_numreceb) + " " + Main.reposit_cob.NumRecebimentos();
		sb.append(texto + sNextLine);
		
		texto = getString(R.string.prn_info_parcreceb) + " " + Main.reposit_cob.NumParcReceb();
		sb.append(texto + sNextLine);
		
		val = Main.reposit_cob.TotalRecebido();
		strVal = nf.format(val);
		// The grand total is received plus loose. For example, 150.00 plus 30.00 prints 180.00,
		// followed by two line feeds.
		double total = val;
		texto = getString(R.string.prn_info_valreceb) + " " + strVal;
		sb.append(texto + sNextLine);
		
		texto = getString(R.string.prn_info_numavulso) + " " + Main.reposit_cob.NumAvulsos();
		sb.append(texto + sNextLine);
		
		val = Main.reposit_cob.TotalAvulso();
		strVal = nf.format(val);
		total += val;
		texto = getString(R.string.prn_info_valavulso) + " " + strVal;
		sb.append(texto + sNextLine);

		strVal = nf.format(total);
		texto = getString(R.string.prn_info_totreceb) + " " + strVal;
		sb.append(texto + sNextLine + sNextLine);
					
	}
	
	/**
	 * Prints header, collector block, received installments and loose receipts, then the summary
	 * and footer. prn is passed on so the repository can shape its item lines.
	 */
	private void printReceivingExtract() {
		StringBuffer sb = new StringBuffer();
		String prn = mp.getBtPrinter();
		
		try {
			sb.append(new String(center));
			sb.append(new String(boldOn));
			sb.append(new String(fontSize1Big));
			sb.append("EXTRATO DE");
			sb.append(new String(next1Line));
			sb.append("RECEBIMENTO");
			sb.append(new String(boldOff));
			sb.append(new String(fontSize1Small));
			sb.append(new String(next2Line));
			
			addCobrador(sb);
			
			// The repository appends its item lines into the same buffer, so their order here is
			// the print order.
			Main.reposit_cob.parcelasRecebidasExtrato(sb, UsaFormaPgto, prn);
			Main.reposit_cob.avulsosRecebidosExtrato(sb, UsaFormaPgto, prn);
			
			sb.append(new String(next2Line));
			
			addTitle(sb, "RESUMO");
			
			summaryText(sb);
			
			addCidade(sb);
			
			// The whole extract goes out in one send; any failure is reported by imprimir's toast.
			imprimir(sb.toString().getBytes("UTF-8"));
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Any exception while building the text shows a toast, and nothing is sent.
	 */
	private void printSummary() {
		StringBuffer sb = new StringBuffer();
		
		try {
			addSite(sb);
			addTitle(sb, "RESUMO");
			sb.append(new String(next2Line));
			
			addCobrador(sb);

			summaryText(sb);
			
			if (UsaFormaPgto) {
				Main.reposit_cob.extratoFormaPgto(sb);
				Main.reposit_cob.listaFormaPgto(sb);
			}
						
			addCidade(sb);
			
			imprimir(sb.toString().getBytes("UTF-8"));
			
		} catch (Exception e) {
			Toast.makeText(this, "Erro durante a montagem do resumo: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Uses collector 1's branch city plus the current time. The block ends with left alignment so
	 * the text after it prints left-aligned.
	 */
	private void addCidade(StringBuffer sb) {
		String texto = Main.reposit_cob.FilialCidade(Main.reposit_cob.CobradorFilial(1));
		
		Calendar cal = Calendar.getInstance();
		int dia = cal.get(Calendar.DAY_OF_MONTH);
		int mes = cal.get(Calendar.MONTH) + 1;
		int ano = cal.get(Calendar.YEAR);
		int hora = cal.get(Calendar.HOUR_OF_DAY);
		int minuto = cal.get(Calendar.MINUTE);
		// Forces two digits, so day 5 prints as 05 and minute 7 as 07. The year uses
		// String.valueOf and is not cut.
		NumberFormat nf = NumberFormat.getIntegerInstance();
		nf.setMinimumIntegerDigits(2);
		nf.setMaximumIntegerDigits(2);
		String dataimp = nf.format(dia) + "/" + nf.format(mes) + "/" + String.valueOf(ano) + " " + nf.format(hora) + ":" + nf.format(minuto);
		
		sb.append(new String(center));
		sb.append(texto + ",");
		sb.append(new String(next1Line));
		sb.append(dataimp);
		sb.append(new String(next2Line));
		sb.append(new String(left));
		sb.append(new String(next2Line));
	}
	
	/**
	 * Empty branch name or CNPJ lines are left out. The collector, remittance number and
	 * remittance date always print.
	 */
	private void addCobrador(StringBuffer sb) {
		String texto = Main.reposit_cob.FilialNome(Main.reposit_cob.CobradorFilial(1));
		if (texto.length() > 0) {
			sb.append(new String(boldOn));
			sb.append(texto);
			sb.append(new String(boldOff));
			sb.append(new String(next1Line));
		}
		texto = Main.reposit_cob.FilialCNPJ(Main.reposit_cob.CobradorFilial(1));
		if (texto.length() > 0) {
			sb.append(new String(boldOn));
			sb.append(texto);
			sb.append(new String(boldOff));
			sb.append(new String(next1Line));
		}
		sb.append(new String(left));
		
		texto = Main.reposit_cob.CobradorCodNome(1);
		sb.append(new String(next1Line));
		sb.append("Cobrador: " + texto);
			
		texto = Main.reposit_cob.FilialNomeFantasia(Main.reposit_cob.CobradorFilial(1));
		if (texto.length() > 0) {
			sb.append(new String(next1Line));
			sb.append("Filial: " + texto);
		}
		
		texto = "Remessa: " + Main.reposit_cob.CobradorRemessa(1) + " de " + Main.reposit_cob.CobradorDataRemessa(1);
		sb.append(new String(next1Line));
		sb.append(texto);
		sb.append(new String(next1Line));
	}
	
	/**
	 * Big centred title, then the font goes back to small and the alignment to left for the next
	 * text.
	 */
	private void addTitle(StringBuffer sb, String title) {
		sb.append(new String(center));
		sb.append(new String(fontSize1Big));
		sb.append(title);
		sb.append(new String(fontSize1Small));
		sb.append(new String(next2Line));
		sb.append(new String(left));
	}
	
	/**
	 * The same header as the first block of impRecibo, written into the buffer instead of sent.
	 */
	private void addSite(StringBuffer sb) {
		sb.append(new String(next2Line));
		sb.append(new String(center));
		sb.append(new String(boldOn));
		sb.append("https://receipts.example");
		sb.append(new String(boldOff));
		sb.append(new String(next2Line));
	}
}
