package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the receipts per payment date that Informacoes sends as HTML tables: "remessa" from
 * RecebDataPgto (received installments) and "avulso" from RecebAvulsoDataPgto. An empty extra
 * leaves its section out.
 */
public class InfoReceb extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inforeceb);

		String txtRemessa = "";
		String txtAvulso = "";

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			txtRemessa = extras.getString("remessa", "");
			txtAvulso = extras.getString("avulso", "");
		}

		String header = "<!DOCTYPE html>" + "<html>" + "<head>" + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" + "<style>" + "table {" + "border-collapse: collapse;" + "width: 100%;" + "border: 1px solid #ddd;" + "}" + "th, td {" + "text-align: left;" + "padding: 10px;" + "}" + "</style>" + "</head>";
		StringBuilder body = new StringBuilder();
		if (!txtRemessa.isEmpty())
			body.append("<h3>Parcelas recebidas</h3>" + txtRemessa);
		if (!txtAvulso.isEmpty())
			body.append("<h3>Recibos avulsos</h3>" + txtAvulso);
		String myHTML = header + "<body>" + body + "</body>" + "</html>";

		WebView wv = (WebView) findViewById(R.id.webView1);
		wv.loadData(myHTML, "text/html; charset=utf-8", "UTF-8");
	}
}
