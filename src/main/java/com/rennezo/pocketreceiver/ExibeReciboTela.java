/*
 * Activity that builds a payment receipt as HTML from intent extras and shows it in a WebView.
 * When the receipt arrives with IMPRESSO 0, it calls a repository update on Main.reposit_cob for
 * that id, choosing the regular or avulso method by TIPORECIBO. montaRecibo reads the device width
 * to pick a compact or wide layout. It fetches branch name, CNPJ, city, collector and
 * payment-method text from the repository, with collector 1's branch standing in when no branch is
 * given. A long press asks for confirmation, then saves the rendered receipt as a "PIX-" PNG and
 * opens a share chooser.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExibeReciboTela extends Activity {

	private static MyTools mt;
	private WebView wv;

	private long id;
	private long inscricao;
	private long filial;
	private String nome;
	private String refer;
	private String vencto;
	private String data;
	private String valor;
	private String tipoRecibo;

	/**
	 * Read from "IMPRESSO"; only 0 triggers the repository update in onCreate.
	 */
	private long impresso;

	private long formapgto;

	private boolean UsaFormaPgto = false;
	/**
	 * Never reassigned here, so the death-notice paragraph always heads the receipt.
	 */
	private boolean ImpMsgObito = true;
	private boolean ReciboUnificado = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exiberecibotela);

		mt = new MyTools(this);

		String myHTML;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			UsaFormaPgto = extras.getBoolean("USAFORMAPGTO");
			id = extras.getLong("ID");
			inscricao = extras.getLong("INSCRICAO");
			filial = extras.getLong("FILIAL");
			nome = extras.getString("NOME");
			refer = extras.getString("REFERENCIA");
			formapgto = extras.getLong("FORMAPGTO");
			// Only the exact value "S" selects the plural, unified wording in montaRecibo.
			ReciboUnificado = extras.getString("UNIFICADO").equals("S");
			vencto = extras.getString("VENCIMENTO");
			valor = extras.getString("VALOR");
			data = extras.getString("DATA");
			impresso = extras.getLong("IMPRESSO");
			tipoRecibo = extras.getString("TIPORECIBO");

			// The HTML is built before the update call below, so the receipt text comes from the
			// extras and repository data as read at that moment.
			myHTML = montaRecibo();

			if (impresso == 0) {
				// Only the exact text "RECIBO" uses reciboIncrementa; every other type goes to
				// reciboAvulsoIncrementa.
				if (tipoRecibo.equals("RECIBO")) {
					Main.reposit_cob.reciboIncrementa(id);
				} else {
					Main.reposit_cob.reciboAvulsoIncrementa(id);
				}
			}

		} else {
			myHTML = "<p style=\"text-align: center\"><strong>Atenção</strong></p>" + "<p>As informações para exibição do recibo não foram carregadas.</p>" + "<p>Volte e tente novamente. Persistindo o problema, avise o suporte.</p>";
		}

		wv = (WebView) findViewById(R.id.webViewRecibo);

		wv.setLongClickable(true);
		wv.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				salvarRecibo();
				// Returning false lets the WebView's default long-press handling run as well.
				return false;
			}
		});

		wv.loadData(myHTML, "text/html; charset=utf-8", "UTF-8");
	}

	/**
	 * The resolution text must hold digits before its first "x"; for "720x1280" the width is 720,
	 * which is under 800, so the compact layout is used.
	 */
	private synchronized String montaRecibo() {
		StringBuffer sb = new StringBuffer();
		String sResolucao = mt.getDeviceResolution();
		int pos = sResolucao.indexOf("x");
		Long xlenght = Long.valueOf(sResolucao.substring(0, pos));

		// Telas com menos de 800 de largura usam o layout compacto
		Boolean compact = (xlenght < 800) ? true : false;

		if (ImpMsgObito) {
			sb.append("<p style=\"text-align: center\"><strong>");
			sb.append("Óbitos anteriores a regularização do pagamento da(s) remuneração(es) ");
			sb.append("não terão direito aos servicos funerais.");
			sb.append("</strong></p><hr>");
		}

		sb.append("<p style=\"text-align: center\"><strong>" + tipoRecibo + "</strong>");
		// In compact mode the title paragraph stays open, and the branch name follows after a <br>
		// in the same paragraph. Otherwise each part gets its own centred paragraph.
		if (!compact) sb.append("</p>");

		// A filial above 0 uses the receipt's own branch. Otherwise the branch is looked up
		// through CobradorFilial(1L), and this rule repeats for the CNPJ and city below.
		String texto = (filial > 0) ? Main.reposit_cob.FilialNome(filial) : Main.reposit_cob.FilialNome(Main.reposit_cob.CobradorFilial(1L));

		sb.append((compact) ? "<br>" : "<p style=\"text-align: center\">");
		sb.append("<strong>" + texto + "</strong>");
		texto = (filial > 0) ? Main.reposit_cob.FilialCNPJ(filial) : Main.reposit_cob.FilialCNPJ(Main.reposit_cob.CobradorFilial(1L));
		// An empty CNPJ adds no line, and the paragraph is closed either way.
		if (texto.length() > 0) sb.append("<br><strong>" + texto + "</strong>");
		sb.append("</p>");

		texto = Main.reposit_cob.CobradorCodNome(1L);
		sb.append("<p>Cobrador: " + texto);
		if (!compact) sb.append("</p>");

		// The trade-name line appears only for a positive filial with a non-empty name.
		if (filial > 0) {
			texto = Main.reposit_cob.FilialNomeFantasia(filial);
			if (texto.length() > 0) {
				sb.append((compact) ? "<p>" : "<br>");
				sb.append("Filial: " + texto);
				if (!compact) sb.append("</p>");
			}
		}
		sb.append((compact) ? "" : "<br>");

		sb.append("<p>Recebemos do associado: <strong>" + nome + "</strong>, ");
		sb.append("Inscrição: <strong>" + inscricao);
		// With a branch, the inscription reads as "inscricao/filial", for example 1234/2.
		if (filial > 0) sb.append("/" + filial);
		sb.append("</strong> a quantia de <strong>" + valor + "</strong> referente ao pagamento da");
		// A unified receipt uses the plural wording and omits the due date. A single one adds the
		// due date only when it is non-empty.
		if (ReciboUnificado) {
			sb.append("(s) parcela(s): <strong>" + refer.trim() + "</strong>");
		} else {
			sb.append(" parcela: <strong>" + refer.trim() + "</strong>");
			if (vencto != null && !vencto.isEmpty()) {
				sb.append(" com vencimento em <strong>" + vencto + "</strong>");
			}
		}

		// The payment-method text is added only when the flag is set, the code is above 1 and its
		// description is non-empty.
		if (UsaFormaPgto && formapgto > 1) {
			texto = Main.reposit_cob.formapgGetDesc(formapgto);
			if (texto.length() > 0) {
				sb.append(" pago com <strong>" + texto + "</strong>");
			}
		}
		sb.append(".</p><br>");

		texto = (filial > 0) ? Main.reposit_cob.FilialCidade(filial) : Main.reposit_cob.FilialCidade(Main.reposit_cob.CobradorFilial(1L));
		// An empty city leaves just the date, right-aligned.
		if (texto.length() > 0) {
			sb.append("<p style=\"text-align: right\">" + texto + ", " + data + "</p>");
		} else {
			sb.append("<p style=\"text-align: right\">" + data + "</p>");
		}
		sb.append("<br>");

		return sb.toString();
	}

	private void salvarReciboPNG() {

		wv.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));

		wv.layout(0, 0, wv.getMeasuredWidth(), wv.getMeasuredHeight());
		wv.setDrawingCacheEnabled(true);
		wv.buildDrawingCache();

		Bitmap bm = Bitmap.createBitmap(wv.getMeasuredWidth(), wv.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas bigcanvas = new Canvas(bm);
		Paint paint = new Paint();
		int iHeight = bm.getHeight();
		bigcanvas.drawBitmap(bm, 0, iHeight, paint);
		wv.draw(bigcanvas);

		if (bm != null) {
			try {
				String path = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera/";

				Locale ptBr = new Locale("pt", "BR");
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", ptBr);
				Date curDate = new Date(System.currentTimeMillis());
				// The same capture as the letter screen, but the file name starts with "PIX-" and
				// has a 14-digit timestamp.
				String name = "PIX-" + formatter.format(curDate) + ".png";

				File file = new File(path, name);
				OutputStream fOut = new FileOutputStream(file);
				bm.compress(Bitmap.CompressFormat.PNG, 50, fOut);

				fOut.flush();
				fOut.close();
				bm.recycle();

				// Tell the media scanner about the new file so that it is immediately available to the user.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(file);
				intent.setData(uri);
				getBaseContext().sendBroadcast(intent);

				sharingPNG(file);
			} catch (Exception e) {
				// Errors from writing, scanning or sharing are reported to the user instead of
				// being thrown.
				mt.aviso("Não foi possivel salvar a imagem do recibo!\nErro: " + e.getMessage());
			}
		}
	}

	private void sharingPNG(File pngFile) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("image/png");
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pngFile));
		startActivity(Intent.createChooser(shareIntent, "Compartilhar Recibo PIX usando"));
	}

	private void salvarRecibo() {

		AlertDialog.Builder builder = new AlertDialog.Builder(ExibeReciboTela.this);
		// The dialog cannot be dismissed without choosing Sim or Não.
		builder.setMessage("Você deseja salvar/compartilhar uma imagem deste recibo?").setCancelable(false).setPositiveButton(" Sim ", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				salvarReciboPNG();
			}
		}).setNegativeButton(" Não ", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

}
