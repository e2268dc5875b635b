/*
 * Shows received-payment records one at a time in read-only fields, with first, previous, next and
 * last buttons to page through them and an access button that opens a related screen. onCreate
 * locks the fields, creates both repositories, loads the list from RepositorioRecebidos and draws
 * the current record. Each navigation method moves posicao and then calls exibirDados, which
 * repaints the fields and recomputes which buttons are enabled. posicao is -1 when there is
 * nothing to show and otherwise an index into recebidos. The two repositories are static fields
 * that each onCreate replaces.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.List;

public class RecebidoPagina extends Activity implements View.OnClickListener {
	private static final String TAG = "pocketreceiver";
	/**
	 * Loaded by carregarLista; exibirDados reloads it only if it is still null.
	 */
	private List<Recebido> recebidos;
	/**
	 * Index of the record on screen, or -1 when the list is empty or failed to load; the
	 * navigation methods keep it within 0..size-1.
	 */
	private int posicao;
	public static RepositorioRecebidos reposit_recebido;
	public static RepositorioAssociado reposit_assoc;
	
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The layout has to be set before bloquearCampos and exibirDados, since both look up views
        // by id.
        setContentView(R.layout.recebidos);
        
        // desabilitar campos
        bloquearCampos();

        // Repositories are created before carregarLista and acessar, which both use them.
        reposit_recebido = new RepositorioRecebidos(this);
        reposit_assoc = new RepositorioAssociado(this);
        
        // carregar lista de registros
        carregarLista();
        
        // ajustar botoes
        ajustaBotoes();  
        
        // exibir dados
        exibirDados();

        // Listeners are attached after the first display, and the null checks skip any button the
        // layout lacks.
        View btn = findViewById(R.id.btnRecFist);
        if (btn!=null) btn.setOnClickListener(this);
        
        btn = findViewById(R.id.btnRecPrev);
        if (btn!=null) btn.setOnClickListener(this);

        btn = findViewById(R.id.btnRecNext);
        if (btn!=null) btn.setOnClickListener(this);
    
        btn = findViewById(R.id.btnRecLast);
        if (btn!=null) btn.setOnClickListener(this);
        
    	
    	btn = findViewById(R.id.btnAcessar);
        if (btn!=null) btn.setOnClickListener(this);
        
    }	
    
    /**
     * A null or empty list sets posicao to -1, and so does any exception from the repository,
     * which is logged.
     */
    private void carregarLista()
    {
   		try {
			Log.i(TAG, "Carregando lista de recebidos...");
			recebidos = reposit_recebido.listarRecebidos();
			if (recebidos != null && recebidos.size() > 0) {
				posicao = 0;
			} else {
				posicao = -1;
			}
		} catch (Exception e) {
			Log.e(TAG, "ocorreu um erro durante o carregamento da lista: " + e.getMessage());
			posicao = -1;
		}	 
	}
    
    /**
     * Fields are made non-focusable so they show data without being edited.
     */
    protected void bloquearCampos()
    {
    	EditText edtcampo;
    	
    	edtcampo = (EditText)findViewById(R.id.edtRecInscricao);
		edtcampo.setFocusable(false);
		
		edtcampo = (EditText)findViewById(R.id.edtRecFilial);
		edtcampo.setFocusable(false);
		
		edtcampo = (EditText)findViewById(R.id.edtRecNome);
		edtcampo.setFocusable(false);
		
		edtcampo = (EditText)findViewById(R.id.edtRecReferencia);
		edtcampo.setFocusable(false);

		edtcampo = (EditText)findViewById(R.id.edtRecValor);
		edtcampo.setFocusable(false);
    }    
   
    /**
     * Empties all five record fields; exibirDados uses it for the empty state.
     */
    protected void limpar()
    {
    	Log.i(TAG, "limpar()");
    	
    	EditText edtcampo = (EditText)findViewById(R.id.edtRecInscricao);
		edtcampo.setText("");
		
		edtcampo = (EditText)findViewById(R.id.edtRecFilial);
		edtcampo.setText("");
		
		edtcampo = (EditText)findViewById(R.id.edtRecNome);
		edtcampo.setText("");
		
		edtcampo = (EditText)findViewById(R.id.edtRecReferencia);
		edtcampo.setText("");
		
		edtcampo = (EditText)findViewById(R.id.edtRecValor);
		edtcampo.setText("");
    }
    
    /**
     * Clears the count and tipo labels first so stale text does not survive. Then it either blanks
     * the form and disables all five buttons (posicao -1) or fills the fields from
     * recebidos.get(posicao). Any exception while filling is logged, and the screen keeps whatever
     * was set up to that point.
     */
    protected void exibirDados()
    {
    	Log.i(TAG, "exibirDados() -> posicao = " + posicao);
    	TextView lbl = (TextView)findViewById(R.id.lblRecNumParcelas);
        lbl.setText("");

		lbl = (TextView)findViewById(R.id.lblRecTipo);
        lbl.setText("");

    	View btn;
    	
    	if (posicao == -1) {
    		// não há registro cadastrado.
    		limpar();
    		
            btn = findViewById(R.id.btnRecFist);
            if (btn!=null) btn.setEnabled(false);
            
            btn = findViewById(R.id.btnRecPrev);
            if (btn!=null) btn.setEnabled(false);
        
            btn = findViewById(R.id.btnRecNext);
            if (btn!=null) btn.setEnabled(false);
        
            btn = findViewById(R.id.btnRecLast);
            if (btn!=null) btn.setEnabled(false);
        
        	btn = findViewById(R.id.btnAcessar);
            if (btn!=null) btn.setEnabled(false);
    	} else {
	    	if (recebidos == null)
	    		carregarLista();
	    	
	        if (recebidos!=null)
	        {
	        	try {
	        		// atualiza o label que indica número de parcelas
	        		lbl = (TextView)findViewById(R.id.lblRecNumParcelas);
	                // Shows a one-based count, e.g. posicao 2 in a list of 10 reads "Parcela: 3 /
	                // 10".
	                lbl.setText("Parcela: " + String.valueOf(posicao+1) + " / " + recebidos.size());
	                
	        		Recebido a = recebidos.get(posicao);
					
	                if (a!=null) {
						EditText edtcampo;
						
						edtcampo = (EditText)findViewById(R.id.edtRecInscricao);
						edtcampo.setText(String.valueOf(a.inscricao));
						
						edtcampo = (EditText)findViewById(R.id.edtRecFilial);
						edtcampo.setText(String.valueOf(a.filial));
						
						edtcampo = (EditText)findViewById(R.id.edtRecNome);
						edtcampo.setText(a.nome);
						
						edtcampo = (EditText)findViewById(R.id.edtRecReferencia);
						edtcampo.setText(a.referencia);
	
						edtcampo = (EditText)findViewById(R.id.edtRecValor);
						// Uses the currency format of the device's default locale, fixed at
						// exactly two decimal places.
						NumberFormat nf = NumberFormat.getCurrencyInstance();
						nf.setMinimumFractionDigits(2);
						nf.setMaximumFractionDigits(2);
		
						Log.i(TAG, a.referencia + " - valor = " + a.valor);
						// valor is kept in hundredths: 12345 becomes 123.45 and then the locale's
						// currency text.
						double val = (double)a.valor / 100;
						String strVal = nf.format(val);
						edtcampo.setText(strVal);
	
						lbl = (TextView)findViewById(R.id.lblRecTipo);
		                lbl.setText("( " + a.tipo + " )");
	                }
				} catch (Exception e) {
					Log.e(TAG, "Erro: " + e.getMessage());
				}
	        }
    	}
        // Runs in both branches, so after the empty state the first, previous, next and last
        // buttons are recomputed. With posicao -1 and an empty or null list they stay disabled,
        // while the access button keeps the state set above.
        ajustaBotoes();
    }
	
    /**
     * First and previous are enabled only above index 0, next and last only below the final index.
     * For example, with 3 records at posicao 2 only first and previous are on. The access button
     * is not touched here.
     */
    protected void ajustaBotoes()
    {
        View btn = findViewById(R.id.btnRecFist);
        if (btn!=null) btn.setEnabled(posicao > 0);
        
        btn = findViewById(R.id.btnRecPrev);
        if (btn!=null) btn.setEnabled(posicao > 0);

        btn = findViewById(R.id.btnRecNext);
        if (btn!=null) btn.setEnabled(recebidos!=null && posicao < recebidos.size()-1);
    
        btn = findViewById(R.id.btnRecLast);
        if (btn!=null) btn.setEnabled(recebidos!=null && posicao < recebidos.size()-1);
    }    
    
    /**
     * Sets all five buttons, access included, to the same state.
     */
    protected void ativaBotoes(boolean stat)
    {
    	View btn = findViewById(R.id.btnRecFist);
        if (btn!=null) btn.setEnabled(stat);
        
        btn = findViewById(R.id.btnRecPrev);
        if (btn!=null) btn.setEnabled(stat);

        btn = findViewById(R.id.btnRecNext);
        if (btn!=null) btn.setEnabled(stat);
    
        btn = findViewById(R.id.btnRecLast);
        if (btn!=null) btn.setEnabled(stat);
    	
        btn = findViewById(R.id.btnAcessar);
        if (btn!=null) btn.setEnabled(stat);
    }
    
    /**
     * tipo "AVULSO" opens AvulsoPagina with inscricao and nome. Any other tipo looks up the Associado
     * by inscricao and opens Assoc with its id. If no Associado is found, a toast is shown.
     */
    private void acessar() {
    	// Does nothing in the empty state, when posicao is -1.
    	if (posicao >= 0) {
    		Recebido reg = recebidos.get(posicao);
    		if (reg.tipo.equals("AVULSO")) {
    			Intent it = new Intent(this,AvulsoPagina.class);
    			it.putExtra("inscricao", reg.inscricao);
            	// Names longer than 40 characters are cut to their first 40 before being passed
            	// on.
            	if (reg.nome.length() > 40) {
            		it.putExtra("nome", reg.nome.substring(0, 40));
            	} else {
            		it.putExtra("nome", reg.nome);
            	}
            	startActivity(it);
    		} else {
    			// The lookup is by inscricao, and Assoc receives the Associado's own id as "_id",
    			// not the record's id.
    			Associado assoc = reposit_assoc.buscarAssociadoInscricao(reg.inscricao);
            	if (assoc!=null) {        	
	    			Intent it = new Intent(this,Assoc.class);
	    			it.putExtra("_id", assoc.id);
	    			startActivity(it);
            	} else {
            		Toast.makeText(this, "Inscrição não encontrada!", Toast.LENGTH_SHORT).show();
            	}
    		}
    	}
    }
    
    @Override
	public void onClick(View v) {
	    Log.i(TAG, "onClick()");
	    
	    // Dispatches by view id to the navigation methods or acessar; any other id is ignored.
	    switch (v.getId()) {
	    	case R.id.btnRecFist:
	    		buttonFirst();
	    		break;
	    	case R.id.btnRecPrev:
	    		buttonPrevious();
	    		break;    		
	    	case R.id.btnRecNext:
	    		buttonNext();
	    		break;    		
	    	case R.id.btnRecLast:
	    		buttonLast();
	    		break;    		
	    	case R.id.btnAcessar:
	    		acessar();
	    		break;    		
	    	}		
	}    
	
    /**
     * Jumps to the final index when the list has rows; otherwise posicao is unchanged and
     * exibirDados only repaints.
     */
    private void buttonLast()
    {
    	if (recebidos!=null && recebidos.size() > 0) {
			posicao = recebidos.size()-1;
		}
		exibirDados();
    }
    
    private void buttonNext()
    {
    	if (recebidos!=null && recebidos.size() > 0) {
    		// Steps forward and clamps at the last index, e.g. with 5 records posicao 4 goes to 5
    		// and is pulled back to 4.
    		posicao = posicao + 1;
    		if (posicao > recebidos.size()-1) {
    			posicao=recebidos.size()-1;
    		}
		}
		exibirDados();
    }
    
    private void buttonPrevious()
    {
    	if (recebidos!=null && recebidos.size() > 0) {
			// Steps back and clamps at 0, so pressing previous on the first record leaves it
			// there.
			posicao = posicao - 1;
    		if (posicao < 0) {
    			posicao = 0;
    		}
		}
		exibirDados();
    }
    
    private void buttonFirst()
    {
    	// Returns to index 0 when the list has rows.
    	if (recebidos!=null && recebidos.size() > 0) {
			posicao = 0;
		}
		exibirDados();
    }
        
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    
		// Closes the recebidos repository's database; a failure is logged and shown as a long
		// toast instead of being thrown.
		try {
			reposit_recebido.fechar();
		} catch (Exception e) {
			Log.e(TAG, "Ocorreu um erro ao fechar o banco: " + e.getMessage());
			Toast.makeText(this, "Ocorreu um erro ao fechar o banco: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	  }	
    
    @Override
    public void onBackPressed() 
	{
	  	Log.i(TAG, "onBackPressed()");
	  	// finish() is called before the default back handling, which also finishes the activity.
	  	finish();
	  	super.onBackPressed();
	}    
}
