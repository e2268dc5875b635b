/*
 * Activity that shows an HTML letter, passed in the "TEXTOEXIBIR" extra, inside a WebView wrapped
 * with a small style header. When the text is missing, a notice page is shown instead. A long
 * press opens a confirmation dialog. Confirming draws the WebView into a bitmap, writes it as a
 * timestamped PNG under DCIM/Camera, asks the media scanner to index it and opens a share chooser.
 * Calls run in that order: salvarCarta, then salvarCartaPNG, then sharingPNG.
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

public class ExibeCartaTela extends Activity {

	private static MyTools mt;
	private WebView wv;
	private String textoCarta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exiberecibotela);

		mt = new MyTools(this);

		textoCarta = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			textoCarta = extras.getString("TEXTOEXIBIR");
		}

		// A null or empty text both lead to the notice, so the WebView never loads an empty body.
		if (textoCarta == null || textoCarta.isEmpty()) {
			textoCarta = "<p style=\"text-align: center\"><strong>Atenção</strong></p>" + "<p>As informações para exibição da carta não foram carregadas.</p>" + "<p>Volte e tente novamente. Persistindo o problema, avise o suporte.</p>";
		}

		wv = (WebView) findViewById(R.id.webViewRecibo);

		wv.setLongClickable(true);
		wv.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				salvarCarta();
				// Returning false leaves the event unconsumed, so the WebView's own long-press
				// handling still runs after the dialog is shown.
				return false;
			}
		});

		// Makes tables span the full width with collapsed 1px borders and 10px cell padding. The
		// viewport meta scales the page to the device width.
		String header = "<!DOCTYPE html>" + "<html>" + "<head>" + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" + "<style>" + "table {" + "border-collapse: collapse;" + "width: 100%;" + "border: 1px solid #ddd;" + "}" + "th, td {" + "text-align: left;" + "padding: 10px;" + "}" + "</style>" + "</head>";
		String myHTML = header + "<body>" + textoCarta + "</body>" + "</html>";

		wv.loadData(myHTML, "text/html; charset=utf-8", "UTF-8");

	}

	private void salvarCartaPNG() {

		// Both specs are UNSPECIFIED, so the WebView reports a size not bounded by its parent, and
		// the bitmap below uses that size.
		wv.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));

		wv.layout(0, 0, wv.getMeasuredWidth(), wv.getMeasuredHeight());
		wv.setDrawingCacheEnabled(true);
		wv.buildDrawingCache();

		// ARGB_8888 takes 4 bytes per pixel, so a 1080x3000 capture needs about 13 MB.
		Bitmap bm = Bitmap.createBitmap(wv.getMeasuredWidth(), wv.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas bigcanvas = new Canvas(bm);
		Paint paint = new Paint();
		int iHeight = bm.getHeight();
		bigcanvas.drawBitmap(bm, 0, iHeight, paint);
		// Paints the laid-out WebView onto the canvas backed by bm, which is the image written
		// below.
		wv.draw(bigcanvas);

		if (bm != null) {
			try {
				String path = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera/";

				Locale ptBr = new Locale("pt", "BR");
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", ptBr);
				Date curDate = new Date(System.currentTimeMillis());
				// The timestamp runs from year to second in 14 digits, so two saves within the
				// same second produce the same file name.
				String name = "Carta-" + formatter.format(curDate) + ".png";

				File file = new File(path, name);
				OutputStream fOut = new FileOutputStream(file);
				// PNG is lossless, and Bitmap.compress ignores the quality value of 50 for this
				// format.
				bm.compress(Bitmap.CompressFormat.PNG, 50, fOut);

				fOut.flush();
				fOut.close();
				// The bitmap is freed once written, so it must not be used after this line.
				bm.recycle();

				// Tell the media scanner about the new file so that it is immediately available to the user.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(file);
				intent.setData(uri);
				getBaseContext().sendBroadcast(intent);

				sharingPNG(file);
			} catch (Exception e) {
				mt.aviso("Não foi possivel salvar a imagem da carta!\nErro: " + e.getMessage());
			}
		}
	}

	private void sharingPNG(File pngFile) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("image/png");
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pngFile));
		// The file is offered through a file URI in EXTRA_STREAM, typed as image/png.
		startActivity(Intent.createChooser(shareIntent, "Compartilhar Carta usando"));
	}

	private void salvarCarta() {

		AlertDialog.Builder builder = new AlertDialog.Builder(ExibeCartaTela.this);
		// Because of setCancelable(false), the dialog closes only through Sim or Não, not the back
		// key or an outside tap.
		builder.setMessage("Você deseja salvar/compartilhar uma imagem desta carta?").setCancelable(false).setPositiveButton(" Sim ", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				salvarCartaPNG();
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
