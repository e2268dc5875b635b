/*
 * Shows stored PIX payment records one at a time, lets the user page through them, checks a
 * record's payment status with a remote service, and opens a follow-up screen once payment is
 * confirmed. onCreate loads the list through RepositorioRegistroPix and sets the index posicao,
 * which is -1 when there is nothing to show. Every navigation click changes posicao and then calls
 * exibirDados, which fills the fields and ends in ajustaBotoes to set which buttons are enabled.
 * The query button sends an asynchronous HTTP GET and reads a pipe-separated reply, writing
 * liquidation, expiry and JSON updates through Main.reposit_cob. Failures are written to a
 * "registraerro" table, which is created when it is missing.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.NumberFormat;
import java.util.List;

public class PixRegPagina extends Activity implements View.OnClickListener {
	
	private final static String TAG = "pocketreceiver";
	/**
	 * Loaded by carregarLista; stays null if the first load throws or the repository returns null.
	 */
	private List<PixRegistro> registros;
	/**
	 * Index into registros, or -1 when the list is empty or failed to load; the navigation methods
	 * keep it between 0 and size-1 otherwise.
	 */
	private int posicao;	
	/**
	 * Both helpers are static but are rebuilt with this activity as context on each onCreate.
	 */
	private static MyTools mt;    	
	private static MyPrefs mp;
	private ProgressDialog myDialog;
	/**
	 * Keys of the record being queried, kept in fields so the asynchronous response handler can
	 * update that record after consultarPIX returns.
	 */
	private String sInscricao;
	private String sReferencia;
	private String sTipo;
	
	public static RepositorioRegistroPix reposit_regpix;	
	public static RepositorioAssociado reposit_assoc;
	        
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        setContentView(R.layout.regpix);
        
        mt = new MyTools(this);
    	mp = new MyPrefs(this);
     
        // Must follow setContentView, because findViewById only finds views once the layout is
        // inflated.
        bloquearCampos();
        
        reposit_regpix = new RepositorioRegistroPix(this);
        reposit_assoc = new RepositorioAssociado(this);
        
        // Sets posicao, which exibirDados and ajustaBotoes read, so it has to run before them.
        carregarLista();        
        
        ajustaBotoes();
        
        exibirDados();

        Log.i(TAG,"define os eventos nos botões...");
	    // Each of the six buttons shares this activity as listener, and onClick dispatches by view
	    // id.
	    View btn = findViewById(R.id.btnRegFist);
		if (btn != null) {
		    btn.setOnClickListener(this);
		}		
	    btn = findViewById(R.id.btnRegPrev);
		if (btn != null) {
		    btn.setOnClickListener(this);
		}		
	    btn = findViewById(R.id.btnRegNext);
		if (btn != null) {
		    btn.setOnClickListener(this);
		}		
	    btn = findViewById(R.id.btnRegLast);
		if (btn != null) {
		    btn.setOnClickListener(this);
		}		
		btn = findViewById(R.id.btnConsultarPIX); 	
		if (btn != null){
			btn.setOnClickListener(this);			
		}
		btn = findViewById(R.id.btnAcessar); 	
		if (btn != null){
			btn.setOnClickListener(this);			
		} 
    }
    
    /**
     * Runs only when the device is online or on WiFi and both the company code and the receiver
     * code are stored; otherwise it shows a notice and sends nothing. The homologation path is
     * added to the base URL when that preference is active.
     */
    private void consultarPIX(String txid, String insc, String referencia, String tipo){
		if (mt.isOnline() || mt.isWiFi()){
			sInscricao = insc;
			sReferencia = referencia;
			sTipo = tipo;
			String sigla = mp.getEmpresaSigla();
			String sCob = mp.codigoRecebedor();
			if ( (!sigla.equals("")) && (!sCob.equals("")) ) {
				
				// Not cancelable, so the user waits until onSuccess or onFailure dismisses it.
				myDialog = new ProgressDialog(this);
				myDialog.setMessage("Consultando pagamento do PIX.\nPor favor aguarde...");
				myDialog.setCancelable(false);
				myDialog.show();
				
				String sURLBase = "https://pixservice.example/";
				if (mp.HomologacaoAtiva()) {
					sURLBase += "pixhomolog/"; 
				}
				String myURL = sURLBase + "pixstatus.php?info="+txid+"&extra=1";
				
				AsyncHttpClient client = new AsyncHttpClient();
				client.get(myURL,
				        new AsyncHttpResponseHandler() {
				            @Override
				            public void onSuccess(String response) {			                 
				            	if (myDialog.isShowing()) {
				            		myDialog.dismiss();
								}
				                if (response.trim().length()==0){
				                	mt.longtoast("Servidor não enviou resposta.");				                	
				                } else {
				                	String resp = response.trim().toLowerCase();
				                	// An HTML page means the reply came from an intermediate page
				                	// rather than the service, so it is reported as busy and not
				                	// parsed.
				                	if ( (resp.contains("<!doctype html>")) || (resp.contains("<title>one moment, please"))){				                		
				                		mt.aviso("Servidor ocupado!\nAguarde alguns minutos e tente novamente por favor.");
				                		return;
				                	}
				                	// The pattern treats a run of pipes as one separator, so
				                	// "ATIVA||3600" gives the two fields "ATIVA" and "3600" with
				                	// no empty field between them.
				                	String delims = "[|]+";
				    				String[] aResp = response.split(delims);
				    				// split returns no fields only when the reply holds nothing
				    				// but pipes, and that is the only case that reaches the
				    				// whole-reply comparisons below.
				    				if (aResp.length>0) {
				    					if (aResp[0].trim().equals("NO-TOKEN")) {
					                		mt.aviso("Não foi possível acessar o serviço do PIX.");					                		
					                	} else if (aResp[0].trim().equals("NO-PIX")) {
					                		mt.aviso("Não foi possível consultar o PIX.");					                		
					                	} else if (aResp[0].trim().equals("LIQUIDADO")) {
					                		// liquidarPix returns an error text, empty on success,
					                		// which decides which of the two messages is shown.
					                		String erro = Main.reposit_cob.liquidarPix(sInscricao, sReferencia, sTipo);
					                		if (erro.isEmpty()) {
					                			mt.aviso("Pagamento realizado!");
					                		} else {
					                			salvarErro("consultarPIX(Reg): (liquidarPix) " + erro);
					                			mt.aviso("Pagamento realizado, mas ocorreu um erro ao registrar a informação!");
					                		}				                	
										} else {
					                		// Any status other than the three keywords is shown
					                		// with a prefix; for the reply "ATIVA|3600|{...}" the
					                		// notice is "PIX ATIVA", 3600 seconds go to
					                		// regExpiracaoPix, and the third field is considered
					                		// for the JSON update.
					                		String situacao = "PIX " + aResp[0].trim();
					                		if ((aResp.length>=2) && (aResp[1].trim().matches("\\d+"))) {
					                			// The second field is trimmed, so a reply ending in a
					                			// line break or space still gives the seconds. A
					                			// field that is not a number records no expiry.
					                			long sec = Long.valueOf(aResp[1].trim());
				                				String erro = Main.reposit_cob.regExpiracaoPix(sInscricao, sReferencia, sTipo, sec);
				                				if (!erro.isEmpty()) {
				                					salvarErro("consultarPIX (Reg): (regExpiracaoPix) " + erro);
												}				                			
					                		}
					                		//atualizar campos do json
					                		if ( (aResp.length>=3) && (aResp[2].contains("infoAdicionais")) && (aResp[2].contains("pixCopiaECola"))) {
				                				// The third field is saved only when its text
				                				// contains both key names; this is a text check, not
				                				// JSON parsing.
				                				String erro = Main.reposit_cob.atualizarJsonPix(sInscricao, sReferencia, sTipo, aResp[2].trim());
				                				if (!erro.isEmpty()) {
				                					salvarErro("consultarPIX (Reg): (atualizarJsonPix) " + erro);
												}
					                		}				                		
				                			// The status is shown even if the expiry or JSON
				                			// update failed; those failures go only to the error
				                			// table.
				                			mt.aviso(situacao);					                		
					                	}
				    				} else {
				    					if (response.trim().equals("NO-TOKEN")) {
					                		mt.aviso("Não foi possível acessar o serviço do PIX.");					                		
					                	} else if (response.trim().equals("NO-PIX")) {
					                		mt.aviso("Não foi possível consultar o PIX.");					                		
					                	} else if (response.trim().equals("LIQUIDADO")) {
					                		String erro = Main.reposit_cob.liquidarPix(sInscricao, sReferencia, sTipo);
					                		if (erro.isEmpty()) {
					                			mt.aviso("Pagamento realizado!");
					                		} else {
					                			salvarErro("consultarPIX (Reg): (liquidarPix) " + erro);
					                			mt.aviso("Pagamento realizado, mas ocorreu um erro ao registrar a informação!");
					                		}
					                	} else {
					                		mt.aviso("Status do PIX: " + response.trim());						    								               		
					                	}
				    				}				    				
				                }			                
				            }
				            @Override			    
				            public void onFailure(Throwable e, String response) {
				            	if (myDialog.isShowing()) {
				            		myDialog.dismiss();
								}
				            	mt.longtoast("Não foi possível contatar o servidor.");
				            	salvarErro(e.getMessage());
				            	if ( (response!=null) && (!response.isEmpty()) ) {
				            		salvarErro(response);
								}
				            }
				        });				
			} else {
				mt.aviso("Informações para acesso online não registradas.\nPor favor contate sua central.");
			}
		} else {
			mt.aviso("Você está sem conexão.\nNão é possível consultar o PIX.");
		}		
    }
    
    /**
     * If the table is missing and cannot be created, the error is shown on screen and not
     * recorded. If recording fails, a second record of that failure is attempted and its result
     * ignored.
     */
    private void salvarErro(String msg) {
    	String erro = "";
    	if (!Main.reposit_cob.sqliteTableExists("registraerro")) {
    		erro = Main.reposit_cob.sqliteCreateRegistraErro();
    		if (!erro.isEmpty()) {
    			mt.aviso("Falha ao criar tabela para registro de erros: "+erro);
    		}
    	}    		    	    
    	if (erro.isEmpty()) {
    		erro = Main.reposit_cob.registrarErro(msg);
    		if (!erro.isEmpty()) {
    			Main.reposit_cob.registrarErro("Falha ao registrar erro: "+erro);
    		}
    	}
    }
    
    /**
     * Reads the liquidation flag from the repository rather than from the loaded record, so a
     * payment confirmed by an earlier query is seen here. An empty flag or "N" means not yet paid;
     * an empty txid means no PIX exists to query.
     */
    private void consulta(){    	    	
    	if (posicao>=0){
    		PixRegistro reg = registros.get(posicao);
    		String liquidado = Main.reposit_cob.pegaLiquidacaoPix(reg.inscricao, reg.referencia, reg.tipo);
    		if ( ( liquidado.isEmpty() ) || (liquidado.equals("N"))) {
    			String txid = Main.reposit_cob.pegaPixTxId(reg.inscricao, reg.referencia, reg.tipo);
        		if (txid.isEmpty()) {
					mt.aviso("PIX ainda não foi criado!");
				} else {
					consultarPIX(txid, reg.inscricao, reg.referencia, reg.tipo);
				}
			} else {
				mt.aviso("Pagamento confirmado!");
			}    		
    	}    		    	
    }
    
    /**
     * Only works for paid records. Type "A" opens AvulsoPagina with the inscription parsed as a
     * long, and any other type looks up the associate by inscription and opens Assoc with its id.
     */
    private void acessar(){
    	if (posicao>=0){
    		PixRegistro reg = registros.get(posicao);
    		String liquidado = Main.reposit_cob.pegaLiquidacaoPix(reg.inscricao, reg.referencia, reg.tipo);
    		if ( ( liquidado.isEmpty() ) || (liquidado.equals("N"))) {
    			mt.aviso("Pagamento ainda não foi confirmado!");
			} else {				
				if (reg.tipo.equals("A")) {
					Intent it = new Intent(this, AvulsoPagina.class);
					it.putExtra("inscricao", Long.parseLong(reg.inscricao));
					// A name longer than 40 characters is cut to its first 39; a name of exactly
					// 40 passes unchanged.
					if (reg.nome.length()>40) {
						it.putExtra("nome", reg.nome.substring(0,39));
					} else {
						it.putExtra("nome", reg.nome);	
					}					
					// The CPF is passed only when it has exactly 11 characters, so the next screen
					// gets no "CPF" extra otherwise.
					if (reg.cpf.length()==11) {
						it.putExtra("CPF", reg.cpf);
					}
					startActivity(it);
				} else {
					Associado assoc = reposit_assoc.buscarAssociadoInscricao(Long.valueOf(reg.inscricao));
					if (assoc!=null) {
						Intent it = new Intent(this, Assoc.class);					
						it.putExtra("_id", assoc.id);
						startActivity(it);						
					} else {
						Toast.makeText(this, "Inscrição não encontrada!", Toast.LENGTH_SHORT).show();
					}											
				}
			}    		
    	}
    }
    
    @Override
    public void onClick(View v) {
    	
        switch (v.getId()) {
	    	case R.id.btnConsultarPIX:
				consulta();
				break;				
	    	case R.id.btnAcessar:
				acessar();
				break;				
			case R.id.btnRegFist:
				buttonFirst();
				break;
		    case R.id.btnRegPrev:
				buttonPrevious();
				break;
			case R.id.btnRegNext:
				buttonNext();
				break;
			case R.id.btnRegLast:
				buttonLast();
				break;				
        }
    }    
   
	private void buttonLast() {		
		if (registros!=null){
			if (registros.size()>0){
				posicao = registros.size()-1;
			}
		}		
		exibirDados();
	}

	/**
	 * With 3 records at index 2, the increment gives 3 and the clamp returns it to 2. With an
	 * empty or null list, posicao stays -1 and exibirDados clears the screen.
	 */
	private void buttonNext() {		
		if (registros!=null){
			if (registros.size()>0){
				posicao++;
				if (posicao>registros.size()-1){
					posicao = registros.size()-1;
				}
			}
		}		
		exibirDados();
	}

	/**
	 * Clamps at 0 in the same way, so pressing it on the first record just redisplays that record.
	 */
	private void buttonPrevious() {		
		if (registros!=null){
			if (registros.size()>0){
				posicao--;
				if (posicao<0){
					posicao = 0;
				}
			}
		}		
		exibirDados();
	}

	private void buttonFirst() {		
		if (registros!=null){
			if (registros.size()>0){
				posicao = 0;
			}
		}		
		exibirDados();
	}	
        
    /**
     * Non-focusable fields cannot be edited from the keyboard; this screen only displays values.
     */
    protected void bloquearCampos() {						
		EditText edtcampo = (EditText) findViewById(R.id.edtRegInscricao);			
		edtcampo.setFocusable(false);
		edtcampo = (EditText) findViewById(R.id.edtRegCPF);			
		edtcampo.setFocusable(false);
		edtcampo = (EditText) findViewById(R.id.edtRegNome);			
		edtcampo.setFocusable(false);
		edtcampo = (EditText) findViewById(R.id.edtRegReferencia);			
		edtcampo.setFocusable(false);
		edtcampo = (EditText) findViewById(R.id.edtRegValor);			
		edtcampo.setFocusable(false);		
	}    
	
    /**
     * Any exception sets posicao to -1 but leaves registros unchanged, so it still holds whatever
     * it held before the call.
     */
    private void carregarLista() {
    	try {		    		
    		Log.i(TAG,"Carregando lista de recebidos...");    		
			registros = reposit_regpix.listarRegistrosPix();    		
    		if (registros!=null){
	    		if (registros.size()>0){
	    			posicao = 0;
	    		} else {
	    			posicao = -1;
	    		}
    		} else {
    			posicao = -1;
    		}
	    } catch (Exception e){
	    	Log.e(TAG,"ocorreu um erro durante o carregamento da lista: "+e.getMessage());
	    	posicao = -1;
	    }
    }
    
    /**
     * First and Previous need posicao > 0; Next and Last need posicao < size-1. With 3 records at
     * index 1 all four are enabled, and at index 2 Next and Last are disabled. A null list
     * disables Next and Last.
     */
    protected void ajustaBotoes() {
		Log.i(TAG,"ajustaBotoes()");
		View btn = findViewById(R.id.btnRegFist); 	
		if (btn != null){
			btn.setEnabled(posicao > 0);
		}
		btn = findViewById(R.id.btnRegPrev); 	
		if (btn != null){
			btn.setEnabled(posicao > 0);
		}		
			
		btn = findViewById(R.id.btnRegNext); 	
		if (btn != null){
			btn.setEnabled((registros != null) && (posicao < registros.size() - 1));
		}		
		btn = findViewById(R.id.btnRegLast); 	
		if (btn != null){
			btn.setEnabled((registros != null) && (posicao < registros.size() - 1));
		}
    }
    
    protected void limpar() {
		Log.i(TAG,"limpar()");
    	EditText edtcampo = (EditText) findViewById(R.id.edtRegInscricao);
		edtcampo.setText("");
		edtcampo = (EditText) findViewById(R.id.edtRegCPF);			
		edtcampo.setText("");
		edtcampo = (EditText) findViewById(R.id.edtRegNome);			
		edtcampo.setText("");
		edtcampo = (EditText) findViewById(R.id.edtRegReferencia);			
		edtcampo.setText("");
		edtcampo = (EditText) findViewById(R.id.edtRegValor);			
		edtcampo.setText("");
	}
	
	protected void exibirDados(){
		
		Log.i(TAG,"exibirDados() -> posicao = " + posicao);
		// These three labels are cleared first, so an exception later in the method leaves them
		// empty rather than showing the previous record.
		TextView lbl = (TextView)findViewById(R.id.lblRegNumParcelas); 			
		lbl.setText("");
		lbl = (TextView)findViewById(R.id.lblRegTipo); 			
		lbl.setText("");
		lbl = (TextView)findViewById(R.id.lblConfirmacao); 			
		lbl.setText("");		
			
		if (posicao==-1){
			limpar();
			
			View btn = findViewById(R.id.btnRegFist); 	
			if (btn != null){
				btn.setEnabled(false);
			}
			btn = findViewById(R.id.btnRegPrev); 	
			if (btn != null){
				btn.setEnabled(false);
			}					
			btn = findViewById(R.id.btnRegNext); 	
			if (btn != null){
				btn.setEnabled(false);
			}			
			btn = findViewById(R.id.btnRegLast); 	
			if (btn != null){
				btn.setEnabled(false);
			}
			btn = findViewById(R.id.btnConsultarPIX); 	
			if (btn != null){
				btn.setEnabled(false);			
			}						
			btn = findViewById(R.id.btnAcessar); 	
			if (btn != null){
				btn.setEnabled(false);
			}						
		} 
		else {
			// Tries once more to load when a position is set but the list is missing.
			if (registros==null){
				carregarLista();
			}
			
			if (registros!=null){
				try {		
					lbl = (TextView)findViewById(R.id.lblRegNumParcelas);
					// Shows a 1-based position, so index 0 of 5 records reads "Parcela: 1 / 5".
					lbl.setText("Parcela: " + String.valueOf(posicao+1) + " / " + registros.size());										
					PixRegistro a = null;
					a = registros.get(posicao);
					if (a!=null){ 			
						View btn = findViewById(R.id.btnConsultarPIX); 	
						if (btn != null){
							btn.setEnabled(true);			
						}
						btn = findViewById(R.id.btnAcessar); 	
						if (btn != null){
							btn.setEnabled(true);			
						} 
						
						EditText edtcampo = (EditText) findViewById(R.id.edtRegInscricao);			
						edtcampo.setText(a.inscricao);
						edtcampo = (EditText) findViewById(R.id.edtRegCPF);														
						edtcampo.setText(a.cpf);
						edtcampo = (EditText) findViewById(R.id.edtRegNome);														
						edtcampo.setText(a.nome);
						
						edtcampo = (EditText) findViewById(R.id.edtRegReferencia);														
						edtcampo.setText(a.referencia);						
						
						edtcampo = (EditText) findViewById(R.id.edtRegValor); 						
						// Uses the device's default locale for the currency symbol and separators,
						// fixed at two decimals.
						NumberFormat nf = NumberFormat.getCurrencyInstance();
						nf.setMinimumFractionDigits(2);
						nf.setMaximumFractionDigits(2);
						
						Log.i(TAG,a.referencia+" - valor = "+a.valor);						
						// valor armazenado em centavos
						double val = Double.valueOf(a.valor) / 100.;
						
						// For a valor of "12345" the division gives 123.45, which is then
						// formatted. A non-numeric valor throws before this, and the catch below
						// only logs it, leaving the type and confirmation labels empty.
						String strVal = nf.format(val);
						
						edtcampo.setText(strVal);
						
						lbl = (TextView)findViewById(R.id.lblRegTipo);
						// Any type other than "R" is labelled Avulso, while acessar checks for "A"
						// and sends every other type to the associate lookup.
						if (a.tipo.equals("R")){
							lbl.setText("( Remessa )");
						} else {
							lbl.setText("( Avulso )");
						}
						
						lbl = (TextView)findViewById(R.id.lblConfirmacao); 
						// Uses the flag loaded with the list, whereas consulta and acessar read
						// the flag from the repository each time.
						if ( ( a.liquidado.isEmpty() ) || (a.liquidado.equals("N"))) {
							lbl.setText("PIX Registrado");						
						} else {
							lbl.setText("Pagamento Confirmado");
						}
						
					}										
				} catch (Exception e) {
					Log.e(TAG,"Erro: "+e.getMessage());
				}
			}								
		}
								
		// Runs on both branches, so after -1 it leaves all four navigation buttons disabled,
		// because -1 is neither above 0 nor below size-1 for an empty list.
		ajustaBotoes();		
	}

}
