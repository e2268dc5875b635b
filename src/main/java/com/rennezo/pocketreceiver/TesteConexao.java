/*
 * Shows the network type that MyTools reports after the config_lbl_tipoconexao text, then loads a
 * fixed test page into the WebView and reloads it. Wi-Fi is checked before mobile data, so if both
 * report true the label says Wi-Fi. When neither reports true, the label says the type could not
 * be identified.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

public class TesteConexao extends Activity {
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.testeconexao);
	        
	        TextView lbl = (TextView) findViewById(R.id.txtTipoConexao);
			MyTools mt = new MyTools(this);
	        if (mt.isWiFi()) {
	        	lbl.setText(getString(R.string.config_lbl_tipoconexao)+" Wi-Fi");
	        	}
	        else if (mt.isMobile())
	        	lbl.setText(getString(R.string.config_lbl_tipoconexao)+" Dados móveis (3G/4G)");
	        else
	        	lbl.setText(getString(R.string.config_lbl_tipoconexao)+" Não identificada");
	 
	        final WebView wv = (WebView) findViewById(R.id.webView1);
	        wv.loadUrl("https://conexao.example/teste.html");
	        wv.reload();
	    }
}
