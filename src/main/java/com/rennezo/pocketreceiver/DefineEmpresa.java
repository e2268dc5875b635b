/*
 * Lets the user view and change the company CNPJ kept in the PREF_IDENTIFICACAO preferences file,
 * and shows the stored install and activation dates. onCreate loads the saved CNPJ into the field
 * and keeps a copy in sRegCNPJ. gravar accepts only a 14-character entry and writes only when the
 * entry differs from that copy. Changing the CNPJ also blanks the stored company name and folder.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class DefineEmpresa extends Activity implements View.OnClickListener {
	
	private static MyTools			myTools;
    /**
     * The CNPJ as loaded in onCreate; gravar compares against it to skip writing when nothing
     * changed.
     */
    private String					sRegCNPJ;

	@Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.defineempresa);
        
        myTools = new MyTools(this);
        
        // Mode 0 is Context.MODE_PRIVATE; DefineRecebedor reads and writes the same preferences
        // file.
        SharedPreferences pref = getSharedPreferences(this.getString(R.string.PREF_IDENTIFICACAO),0);

        EditText edt = (EditText) findViewById(R.id.edtEmpCNPJ);
        sRegCNPJ = pref.getString(this.getString(R.string.PREF_EMPRESACNPJ),"");
        edt.setText(sRegCNPJ);
        
        TextView lbl = (TextView) findViewById(R.id.lblDataInstalacao);
        String sData = pref.getString(this.getString(R.string.PREF_INSTALLEDIN),"");
        if (sData.length()>0)
        	lbl.setText(getString(R.string.lbl_data_instalacao)+" "+sData);
        else
        	lbl.setText(getString(R.string.lbl_data_instalacao));
        
        lbl = (TextView) findViewById(R.id.lblDataAtivacao);
        sData = pref.getString(this.getString(R.string.PREF_ACTIVATEDIN),"");
        if (sData.length()>0)
        {
            // Passes the stored activation value through myTools.formata with a date-time mask
            // before it is shown.
            sData = myTools.formata(sData, "9999-99-99 99:99:99");
            lbl.setText(getString(R.string.lbl_data_ativacao)+" "+sData);
        }
        else
        	lbl.setText(getString(R.string.lbl_data_ativacao));

        Button btn = (Button) findViewById(R.id.btnDefEmpGravar);
        btn.setOnClickListener(this);

        Button btn1 = (Button) findViewById(R.id.btnDefEmpVoltar);
        btn1.setOnClickListener(this);
    
    }

	@Override
	public void onBackPressed()
	{
		finish();
	    super.onBackPressed();
	}

	public void onClick(View v)
	{
    	int id = v.getId();
	
		switch (id)
		{
	    case R.id.btnDefEmpVoltar:
	    finish();
	    break;
	    
	    case R.id.btnDefEmpGravar:
	    gravar();
	    break;

	    default :
	    break;
		}

	}
	
	public void msgQuit(String mensagem)
	{
		AlertDialog alert = new AlertDialog.Builder(this).create();  
		alert.setTitle("Aviso");  
		alert.setIcon(R.drawable.ic_warning);
		alert.setMessage(mensagem);
		// The only button closes the screen, so the user returns to the caller once the message is
		// acknowledged.
		alert.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alert.show();
	}

    private void gravar()
    {
    	EditText edt = (EditText) findViewById(R.id.edtEmpCNPJ);
        String sCNPJ = edt.getText().toString().trim();
    	// Only the trimmed length is checked, so any 14 characters pass, while a punctuated form
    	// such as "12.345.678/0001-90" (18 characters) is rejected.
    	if (sCNPJ.length()!=14)
    	{
    		myTools.aviso("CNPJ deve conter 14 dígitos.");
    	}
    	else
    	{
    		// An unchanged CNPJ just closes the screen without writing, so the name and folder
    		// already stored are kept.
    		if (!sCNPJ.equals(sRegCNPJ))
    		{
    			SharedPreferences pref = getSharedPreferences(this.getString(R.string.PREF_IDENTIFICACAO),0);
    			SharedPreferences.Editor editor = pref.edit();

    	        EditText text = (EditText) findViewById(R.id.edtEmpCNPJ);
    			editor.putString(this.getString(R.string.PREF_EMPRESACNPJ), sCNPJ);
    			// Clears the name and folder kept beside the CNPJ, so none from the earlier CNPJ
    			// remain.
    			editor.putString(this.getString(R.string.PREF_EMPRESARAZAO), "");
    			editor.putString(this.getString(R.string.PREF_EMPRESAPASTA), "");
    			// commit writes synchronously, so the new values are stored before finish returns
    			// to the caller.
    			editor.commit();
    		}
    		finish();
    	}
    }
}
