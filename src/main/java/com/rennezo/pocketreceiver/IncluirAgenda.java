/*
 * Runs a screen for adding and browsing scheduling entries (InsereAgenda) kept by
 * RepositorioInsereAgenda. onCreate makes sure the table exists, loads the list, positions on its
 * last entry and shows it read-only. A shared `posicao` index and the `incluir` flag drive
 * everything: the navigation handlers move `posicao` and call exibirAgenda, which fills the fields
 * and lets ajustaBotoes enable buttons from the index and the flag. Incluir switches to insert
 * mode (fields enabled, Gravar on, same button becomes Cancelar), Gravar validates, saves, reloads
 * and returns to browse mode, and Cancelar asks for confirmation before leaving insert mode.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.List;
import java.util.Locale;

public class IncluirAgenda extends Activity implements View.OnClickListener {
	
	/**
	 * Static, so every new instance of this screen replaces the helper created by the previous
	 * one.
	 */
	private static MyTools mt;
	/**
	 * True only while a new entry is being typed; it decides whether the Incluir button inserts or
	 * cancels and whether Gravar is enabled.
	 */
	private boolean incluir;
	private boolean estrutura = false;
	private final static String TAG = "pocketreceiver - IncluirAgenda";
    /**
     * Index into listaagenda of the entry on screen, or -1 when the list is empty, null or failed
     * to load.
     */
    private int posicao;
    /**
     * Public and static, reassigned on each onCreate and closed in onDestroy.
     */
    public static RepositorioInsereAgenda reposit_agenda;

    private List<InsereAgenda> listaagenda;
    
 // ==========================Trecho tratado na inicialização
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incluiragenda);
		
	    mt = new MyTools(this);
		// rotina para verificar se a tabela já existe
	    reposit_agenda = new RepositorioInsereAgenda(this);
	    incluir=false;
	    // A negative count is taken as the table not existing yet, so it is created; any result
	    // other than 1 from CriarTabela is treated as failure and closes the screen.
	    if(reposit_agenda.NumAgendamentos()<0){
	    	if(reposit_agenda.CriarTabela()==1){
	    		estrutura=true;
	    	}
	    	else{
	    		mt.aviso("Estrutura de dados inconsistente.");
	    		this.finish();
	    	}
	    }
	    else
	    	estrutura=true;
	    // Skipped after a failed table creation, so a finishing activity never touches the list or
	    // buttons.
	    if(estrutura){
	    	carregarLista();
	    	// No list could be loaded, so nothing can be saved against it yet.
	    	if(listaagenda==null){
	    		View btn=findViewById(R.id.btnIAGravar); 
	    		btn.setEnabled(false);
	    	}
			// Order matters: exibirAgenda fills fields and sets navigation, then the remaining
			// calls lock fields and hand the final enabled states to ajustaBotoes.
			incluir=false;
			exibirAgenda();
	    	definirBotoes();
	    	ativarCampos(false);
	    	ativaBotoes(false);
	    	ajustaBotoes();
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Inflates fresh views, so an insert in progress ends: the buttons are wired again, fields
		// are disabled and the current entry is redisplayed into them.
		setContentView(R.layout.incluiragenda);
		incluir=false;
		definirBotoes();
		ativarCampos(false);
		exibirAgenda();
	}

    private void definirBotoes(){
    	// A nonzero result blocks both Incluir and Gravar; Gravar additionally needs an insert in
    	// progress.
    	long sinc = Main.reposit_cob.cobradorSincronizado(1);
        View btn = findViewById(R.id.btnIAIncluir);
        btn.setOnClickListener(this);
        btn.setEnabled(sinc==0);
        btn = findViewById(R.id.btnIAGravar);
        btn.setOnClickListener(this);
        btn.setEnabled(sinc==0 && incluir);
        // The navigation buttons are null-checked, so a layout that does not contain them still
        // works.
        btn = findViewById(R.id.btnIAFist);
        if(btn!=null)btn.setOnClickListener(this);
        btn = findViewById(R.id.btnIAPrev);
        if(btn!=null)btn.setOnClickListener(this);
        btn = findViewById(R.id.btnIANext);
        if(btn!=null)btn.setOnClickListener(this);
        btn = findViewById(R.id.btnIALast);
        if(btn!=null)btn.setOnClickListener(this);
    }
   
	// ==========================Outros
    public void onClick(View v) {
		
        switch (v.getId()) {
            // The same button toggles: it starts an insert, or while one is in progress asks to
            // cancel it.
            case R.id.btnIAIncluir:
            	if(incluir) cancelarAgendamento();
            	else incluirAgendamento();
                break;
       		case R.id.btnIAGravar:
       			gravarAgendamento();
       			break;
            case R.id.btnIAFist:
                buttonFirst();
                break;
            case R.id.btnIAPrev:
                buttonPrevious();
                break;
            case R.id.btnIANext:
                buttonNext();
                break;
            case R.id.btnIALast:
                buttonLast();
                break;
    		}
	}
	
	@Override
	public void onBackPressed() {
	    this.finish();	    
	    super.onBackPressed();
	}
    
    private void carregarLista(){
        try{	
        	// Any exception while listing is swallowed and leaves posicao at -1, so the screen
        	// shows empty fields instead of failing.
        	listaagenda = reposit_agenda.listarInserirAgenda();
        	if((listaagenda!=null)&&(listaagenda.size()>0)){
        		// Starts on the newest position: with 5 entries posicao becomes 4.
        		posicao=listaagenda.size()-1;
        	}
        	else{
        		posicao = -1;
        	}
        } 
        catch (Exception e){
            posicao = -1;
        }
    }

    protected void ativarCampos(boolean stat){
    	EditText edtcampo;
    	edtcampo = (EditText) findViewById(R.id.edtIAInscricao);
    	edtcampo.setEnabled(stat);
    	EditText edtcampo1;
    	edtcampo1 = (EditText) findViewById(R.id.edtIANome);
    	edtcampo1.setEnabled(stat);
    	EditText edtcampo2;
    	edtcampo2 = (EditText) findViewById(R.id.edtIADia);
    	edtcampo2.setEnabled(stat);
    	EditText edtcampo3;
    	edtcampo3 = (EditText) findViewById(R.id.edtIAObs);
    	edtcampo3.setEnabled(stat);
    }
    
    protected void limpar(){
    	((EditText) findViewById(R.id.edtIAInscricao)).setText("");
    	((EditText) findViewById(R.id.edtIANome)).setText("");
    	((EditText) findViewById(R.id.edtIADia)).setText("");
    	((EditText) findViewById(R.id.edtIAObs)).setText("");
    }
    protected void exibirAgenda(){
        // Empty state: fields are cleared and navigation plus Gravar are switched off before
        // ajustaBotoes recomputes them.
        if(posicao==-1){
			limpar();
	        View btn = findViewById(R.id.btnIAFist);
	        if(btn!=null)btn.setEnabled(false);
	        btn = findViewById(R.id.btnIAPrev);
	        if(btn!=null)btn.setEnabled(false);
	        btn = findViewById(R.id.btnIANext);
	        if(btn!=null)btn.setEnabled(false);
	        btn = findViewById(R.id.btnIALast);
	        if(btn!=null)btn.setEnabled(false);
	        btn=findViewById(R.id.btnIAGravar);
			btn.setEnabled(false);
		}
        else{
			// Lazily retries the load if the list was never obtained.
			if((listaagenda==null)){
				carregarLista();
			}
			if(listaagenda!=null){
				try {
					InsereAgenda a;
					a = listaagenda.get(posicao);
					if(a!=null){
						EditText edtcampo = (EditText) findViewById(R.id.edtIAInscricao);
						edtcampo.setText(String.valueOf(a.inscricao));
						EditText edtcampo1 = (EditText) findViewById(R.id.edtIANome);
						edtcampo1.setText(a.nome);
						EditText edtcampo2 = (EditText) findViewById(R.id.edtIADia);
						edtcampo2.setText(String.valueOf(a.dia));
						EditText edtcampo3 = (EditText) findViewById(R.id.edtIAObs);
						edtcampo3.setText(a.obs);
					}
				}
				catch(Exception e){
			        Log.e(TAG, "Erro: "+e.getMessage());
				}
			}
        }
		ajustaBotoes();
	}
   
    protected void ajustaBotoes(){
        View btn = findViewById(R.id.btnIAFist);
        // With 3 entries and posicao 0, First and Prev are off while Next and Last are on; at
        // posicao 2 it is the reverse.
        if(btn!=null)btn.setEnabled(posicao>0);
        btn = findViewById(R.id.btnIAPrev);
        if(btn!=null)btn.setEnabled(posicao>0);
        btn = findViewById(R.id.btnIANext);
        // With an empty list posicao is -1 and size-1 is -1, so -1 < -1 is false and Next/Last
        // stay off.
        if(btn!=null)btn.setEnabled(listaagenda!=null && posicao<(listaagenda.size()-1));
        btn = findViewById(R.id.btnIALast);
        if(btn!=null)btn.setEnabled(listaagenda!=null && posicao<(listaagenda.size()-1));
        btn = findViewById(R.id.btnIAIncluir);
        // Incluir and Gravar are mutually exclusive: Gravar is enabled only during an insert.
        // Incluir also stays off once the remessa was descarregada, as definirBotoes set it.
        btn.setEnabled(!incluir && Main.reposit_cob.cobradorSincronizado(1)==0);
        btn=findViewById(R.id.btnIAGravar);
        btn.setEnabled(incluir);
	}
   
    /**
     * Sets all four navigation buttons alike; used to freeze browsing during an insert.
     */
    protected void ativaBotoes(boolean stat){
    	Log.i(TAG,"ativaBotoes()");
        View btn = findViewById(R.id.btnIAFist);
        if(btn!=null)btn.setEnabled(stat);
        btn = findViewById(R.id.btnIAPrev);
        if(btn!=null)btn.setEnabled(stat);
        btn = findViewById(R.id.btnIANext);
        if(btn!=null)btn.setEnabled(stat);
        btn = findViewById(R.id.btnIALast);
        if(btn!=null)btn.setEnabled(stat);
    }
    
    private void changeButtonImage(String caption){
        Bitmap bitmap; 
        Button btn = (Button)findViewById(R.id.btnIAIncluir);
        btn.setText(caption);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the exact caption "Cancelar" picks the cancel icon; any other caption gets the add
        // icon.
        if(caption.equals("Cancelar"))
        	bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_cancel, options );
        else
        	bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add, options );
        Drawable img = new BitmapDrawable(getResources(),bitmap);
        // setCompoundDrawables draws with the bounds already set on the drawable, so they are set
        // to the bitmap size first; the icon goes above the text.
        img.setBounds( 0,0,bitmap.getWidth(),bitmap.getHeight());
        btn.setCompoundDrawables( null,img,null,null);
    }   

    /**
     * posicao is left unchanged, so cancelling later redisplays the same entry that was on screen.
     */
    private void incluirAgendamento(){
		incluir=true;
		changeButtonImage("Cancelar");
		Button btn = (Button)findViewById(R.id.btnIAGravar);
		btn.setEnabled(true);
		limpar();
		ativaBotoes(false);
		ativarCampos(true);
		EditText edt = (EditText)findViewById(R.id.edtIAInscricao);
		edt.requestFocus();
    }
   
    private void buttonLast(){
    	Log.i(TAG,"buttonLast()");
    	if((listaagenda!=null)&&(listaagenda.size()>0)){
    		posicao=listaagenda.size()-1;
    	}
    	exibirAgenda();
    }
   
    private void buttonNext(){
    	Log.i(TAG,"buttonNext()");
    	if((listaagenda!=null)&&(listaagenda.size()>0)){
            posicao++;
            // Clamps at the last entry: with 3 entries posicao 2 goes to 3 and back to 2.
            if(posicao>listaagenda.size()-1) posicao=listaagenda.size()-1;
    	}
        exibirAgenda();
    }
   
    private void buttonPrevious() {
    	Log.i(TAG,"buttonPrevious()");
    	if((listaagenda!=null)&&(listaagenda.size()>0)){
    		posicao--;
            // Clamps at the first entry, so Previous at position 0 just redisplays it.
            if(posicao<0) posicao=0;
    	}
        exibirAgenda();
    }
   
    private void buttonFirst() {
    	Log.i(TAG,"buttonFirst()");
    	if((listaagenda!=null)&&(listaagenda.size()>0)){
    		posicao=0;
    	}
        exibirAgenda();
    }
   
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy; a failure closing the database is logged and shown but not
		// rethrown.
		Log.i(TAG, "Fechando o repositório de recibos avulsos...");
		try{
			reposit_agenda.fechar();
        } 
        catch (Exception e) {
			Log.e(TAG, "Ocorreu um erro ao fechar o banco: " + e.getMessage());
			mt.aviso("Ocorreu um erro ao fechar o banco: " + e.getMessage());
		}
	}
    
    /**
     * Checks fields in order and stops at the first problem, showing a warning; only when every
     * check passes does it return true, every other path falls through to return false.
     */
    protected boolean validarAgendamento(){
    	String txt1, txt2, txt3;
        Integer insc, dia;
        Locale ptBr = new Locale("pt", "BR");
        
        EditText edtcampo = (EditText) findViewById(R.id.edtIAInscricao);
    	txt1 = edtcampo.getText().toString().trim();
    	if(txt1.length()>0){
	   		// Too many digits for an int are refused like a negative inscription.
	   		try{insc=Integer.parseInt(txt1);}
	   		catch(NumberFormatException e){insc=-1;}
	    	// Accepted inscriptions are zero or positive; "abc" becomes -1 and is refused, an
	    	// empty field counts as 0.
	    	if(insc<0){
	    		mt.aviso("Informe a inscrição ou zero caso não saiba.");
	    		edtcampo.requestFocus();
	    		return false;
	    	}
    	}		
    	else insc=0;	
        EditText edtcampo1 = (EditText) findViewById(R.id.edtIANome);
    	txt2 = edtcampo1.getText().toString().trim();
    	// At least one of inscription or name is required: inscription 0 with an empty name is
    	// refused.
    	if(insc==0&&txt2.length()==0){
    		mt.aviso("Inscrição ou Nome deve ser informado.");
        }
    	else if(txt2.length()>40){
    		mt.aviso("Nome muito longo, favor abreviar (máximo 40 caracteres).\nVocê digitou: "+txt2.length());
    		edtcampo1.requestFocus();
        }
    	else if(!mt.chkTexto(txt2,edtcampo1)){
			// The field is reread after chkTexto, which receives the EditText, and the presence of
			// '*' picks which warning is shown.
			if(edtcampo1.getText().toString().indexOf('*')==-1){
	        	mt.aviso("Quebras de linha foram removidas do nome.\n"+"Favor revisar.");
			}
			else{
	        	mt.aviso("Foram encontrados caracteres não permitidos no nome, eles foram substituidos por *\n"+"Por favor revise.");
			}
    		edtcampo1.requestFocus();
        }
        else{
        	EditText edtcampo2 = (EditText) findViewById(R.id.edtIADia);
        	txt1 = edtcampo2.getText().toString().trim().toUpperCase(ptBr);
        	if(txt1.length()==0){
        		mt.aviso("Dia deve ser informado.");
        	}
        	else{
        		// Non-numeric text becomes 0 so it fails the range check below; "32" and "0" are
        		// refused, "15" passes.
        		try{dia=Integer.parseInt(txt1);}
        		catch(NumberFormatException e){dia=0;}
		    	if(dia<1||dia>31){
		    		mt.aviso("Dia deve ser definido entre 1 e 31");
		    		edtcampo2.requestFocus();
		    	}
		    	else{
		    		EditText edtcampo3 = (EditText) findViewById(R.id.edtIAObs);
		    		txt3 = edtcampo3.getText().toString().trim();
	    			// Observation must be 5 to 40 characters after trimming; "ok" is too short.
	    			if(txt3.length()==0){
	        			mt.aviso("Favor registrar observação.");
	    				edtcampo3.requestFocus();
	    			}
	    			else if(txt3.length()>40){
	            		mt.aviso("Obs muito longa, favor abreviar (máximo 40 caracteres).\nVocê digitou: "+txt3.length());
	    				edtcampo3.requestFocus();
	                }
	    			else if(txt3.length()>0 && txt3.length()<5){
	            		mt.aviso("Obs muito curta, por favor digite algo mais significativo.");
	    				edtcampo3.requestFocus();
	                }
	    			else if(!mt.chkTexto(txt3,edtcampo3)){
	    				if(edtcampo3.getText().toString().indexOf('*')==-1){
	    					mt.aviso("Quebras de linha foram removidas da Observação.\n"+"Favor revisar.");
	    				}
	    				else{
	    					mt.aviso("Foram encontrados caracteres não permitidos na Observação, eles foram substituidos por *\n"+"Por favor revise.");
	    				}
	    			    edtcampo3.requestFocus();
	    			}
	    			else{
	    		   		return true;
	    			}
	    		}
	       	}
        }
    	return false;		
    }
   
   /**
    * Saves only after validarAgendamento passes, which also guarantees the parseInt calls below
    * cannot throw.
    */
   protected void gravarAgendamento(){
	   if(validarAgendamento()){
		   	InsereAgenda a;
		   	Integer insc=0, dia;
	    	String txt1, txt3;
	        Locale ptBr = new Locale("pt", "BR");

	        Log.i(TAG,"gravarAgendamento()");
	    	EditText edtcampo = (EditText) findViewById(R.id.edtIAInscricao);
	    	if(edtcampo.getText().toString().trim().length()>0)
	    		insc=Integer.parseInt(edtcampo.getText().toString().trim());
		    EditText edtcampo1 = (EditText) findViewById(R.id.edtIANome);
		    // The name is stored upper-cased with the pt-BR locale, while the observation keeps
		    // its typed case.
		    if(edtcampo1.getText().length()>0)
		    	txt1 = edtcampo1.getText().toString().trim().toUpperCase(ptBr);
		    else txt1="";
		    if(insc==0&&txt1.length()==0)
		    	mt.aviso("Informe ao menos a inscrição ou o nome.");
		    else{
		    	EditText edtcampo2 = (EditText) findViewById(R.id.edtIADia);
		    	dia=Integer.parseInt(edtcampo2.getText().toString().trim());
		    	EditText edtcampo3 = (EditText) findViewById(R.id.edtIAObs);
		    	txt3 = edtcampo3.getText().toString().trim();
		    	
		    	try{a = new InsereAgenda();}
		    	catch(Exception e) { 
		    		Log.e(TAG,"Ocorreu um erro ao instanciar o objeto: "+e.getMessage());
	    			mt.toast("Ocorreu um erro ao instanciar o objeto: "+e.getMessage());
		    		return; 
		    	}
		    	// A new record is built with id 0 and stamped with the current date and time from
		    	// MyTools.
		    	a.id=0;
		    	a.inscricao=insc;
		    	a.nome=txt1;
		    	a.dia=dia;
		    	a.data=mt.getCurrentSQLDate();
		    	a.hora=mt.getCurrentTime();
		    	a.obs=txt3;
			    reposit_agenda.salvar(a); 
				// carregarLista moves posicao to the last entry of the reloaded list before it is
				// shown.
				carregarLista();
				exibirAgenda();
				// exibirAgenda above ran while incluir was still true, so ajustaBotoes must run
				// again after the flag is cleared to re-enable Incluir and disable Gravar.
				incluir=false;
				changeButtonImage("Incluir");
				ativarCampos(false);
				ajustaBotoes();
		    }
	   }
    }
   
   private void cancelarAgendamento(){
   	Log.i(TAG,"cancelarAgendamento()");
   	AlertDialog.Builder builder = new AlertDialog.Builder(this);
   	// The dialog cannot be dismissed with Back; the user must pick Sim or Não.
   	builder.setMessage("Você deseja cancelar este Agendamento ?")
        .setCancelable(false)
        .setPositiveButton(" Sim ", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                   	// Sim leaves insert mode and refills the fields from the entry at posicao,
                   	// discarding what was typed.
                   	incluir=false;
       		changeButtonImage("Incluir");
       		ativarCampos(false);
       		Button btn = (Button)findViewById(R.id.btnIAGravar);
       		btn.setEnabled(false);
       		ativarCampos(false);
       		exibirAgenda();
                   }
               })
        .setNegativeButton(" Não ", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        // Não only closes the dialog; the insert stays in progress with the typed
                        // values intact.
                        dialog.cancel();
                   }
               });
    AlertDialog alert = builder.create();
    alert.show();
   }
}
