/*
 * Lets the user edit the receiver code and branch kept in the PREF_IDENTIFICACAO preferences file.
 * onCreate loads both into the fields and keeps copies. gravar rejects either field when it is
 * blank after trimming. If it accepts them, it writes both and compares them with the copies. If
 * either one differs, it sets PREF_RECEIVERCHANGED to "YES" and blanks the stored company name,
 * folder and abbreviation before committing.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class DefineRecebedor extends Activity implements View.OnClickListener {
	
	private static MyTools			myTools;

	/**
	 * Values as loaded in onCreate, used by gravar to detect a change; both are "" when nothing
	 * was stored yet.
	 */
	private String sCobCodigo;
	private String sCobFilial;

	@Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.definerecebedor);
        
        myTools = new MyTools(this);
        
        SharedPreferences pref = getSharedPreferences(this.getString(R.string.PREF_IDENTIFICACAO),0);

        EditText edt = (EditText) findViewById(R.id.edtDefRecebCodigo);
        sCobCodigo = pref.getString(this.getString(R.string.PREF_COBCODIGO),"");
        edt.setText(sCobCodigo);
        
        EditText edt1 = (EditText) findViewById(R.id.edtDefRecebFilial);
        sCobFilial = pref.getString(this.getString(R.string.PREF_COBFILIAL),"");
        edt1.setText(sCobFilial);

        Button btn = (Button) findViewById(R.id.btnDefRecebGravar);
        btn.setOnClickListener(this);

        Button btn1 = (Button) findViewById(R.id.btnDefRecebVoltar);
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
	    case R.id.btnDefRecebVoltar:
	    finish();
	    break;
	    
	    case R.id.btnDefRecebGravar:
	    gravar();
	    break;

	    default :
	    break;
		}

	}
	
    private void gravar()
    {
    	// Set when either trimmed field differs from its loaded value; only then are the change
    	// flag and the blanking written.
    	boolean mudou = false;
    	
    	EditText edt = (EditText) findViewById(R.id.edtDefRecebCodigo);
        if (edt.getText().toString().trim().length()==0)
    	{
    		myTools.aviso("Código do recebedor deve ser informado.");
    	}
    	else
    	{
    		EditText edt1 = (EditText) findViewById(R.id.edtDefRecebFilial);
            if (edt1.getText().toString().trim().length()==0)
        	{
        		myTools.aviso("Filial deve ser informada.");
        	}
            else
            {
        		SharedPreferences pref = getSharedPreferences(this.getString(R.string.PREF_IDENTIFICACAO),0);
        		SharedPreferences.Editor editor = pref.edit();
                EditText edt2 = (EditText) findViewById(R.id.edtDefRecebCodigo);
                // Both fields are always rewritten, even when unchanged; only the flag and the
                // blanking depend on mudou.
                editor.putString(this.getString(R.string.PREF_COBCODIGO), edt2.getText().toString().trim());
                if (!sCobCodigo.equals(edt2.getText().toString().trim()))
                	mudou = true;
                
                EditText edt3 = (EditText) findViewById(R.id.edtDefRecebFilial);
                editor.putString(this.getString(R.string.PREF_COBFILIAL), edt3.getText().toString().trim());
                // Example: loaded code "12", branch "1"; saving "12" and "2" sets mudou through
                // the branch alone.
                if (!sCobFilial.equals(edt3.getText().toString().trim()))
                	mudou = true;
                
                if (mudou) {
                	// Only ever set to "YES" here; nothing in this class clears it, even when a
                	// later save changes nothing.
                	editor.putString(this.getString(R.string.PREF_RECEIVERCHANGED), "YES");
        			editor.putString(this.getString(R.string.PREF_EMPRESARAZAO), "");
        			editor.putString(this.getString(R.string.PREF_EMPRESAPASTA), "");
        			editor.putString(this.getString(R.string.PREF_EMPRESASIGLA), "");
                }
                // commit is synchronous, so all keys are stored before finish closes the screen.
                editor.commit();

        		finish();
            }
    	}
    }
}
