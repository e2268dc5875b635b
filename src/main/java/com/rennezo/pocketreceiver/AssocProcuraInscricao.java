/*
 * Lets the user key in an inscription number on an on-screen keypad, then finds that associate and
 * opens their screen. The search checks the local repositories first. One match opens Assoc,
 * several open AssocListaInscricao, and none can offer an online lookup. The online lookup sends a
 * hex-encoded "sigla|inscricao" request and splits the reply into 23 pipe-separated fields. It
 * saves an Associado, an optional Debito and service flags, then reaches carregaAsso directly or
 * through msgCarregaAsso. onCreate must run first, because it sets the static repositories, mt, mp
 * and getinfourl that every later step reads.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

//===============================================
public class AssocProcuraInscricao extends Activity
	implements View.OnClickListener 
//===============================================
{
	// Repositório dos objetos Associado
	public static RepositorioAssociado reposit_assoc;
	
	// Repositório dos objetos Debito
	public static RepositorioDebito reposit_deb;

	// Repositório dos objetos ServicoUtilizado
	public static RepositorioServicoUtilizado reposit_serv;
	
	/**
	 * Path appended to the base from mt.getInfoURL; the hex-encoded query value goes right after
	 * "info=".
	 */
	private static final String scriptphp="/v9/getinfoad.php?info=";
	/**
	 * Rebuilt in every onCreate; it keeps the literal "none" when mt.getInfoURL returns it, and
	 * onClick checks that value before offering an online search.
	 */
	private static String getinfourl;
	private static final String TAG = "pocketreceiver";
	
	/**
	 * Both are replaced on each onCreate with instances built on this activity, so they are valid
	 * only after onCreate has run.
	 */
	private static MyTools mt;
	private static MyPrefs mp;
	
	/** Called when the activity is first created. */
	//======================================
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	//======================================
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assoc_procurar_inscricao);
		
		// Each onCreate replaces the static repositories; carregaAsso, onClick and insereDados all
		// use these instances.
		reposit_assoc = new RepositorioAssociado(this);
		reposit_deb = new RepositorioDebito(this);
		reposit_serv = new RepositorioServicoUtilizado(this);
		mt = new MyTools(this);
		mp = new MyPrefs(this);
		String sCNPJ = mp.getEmpresaCNPJ();
		getinfourl = mt.getInfoURL(sCNPJ);
		// The script path is appended only to a real base, so "none" stays intact as the marker
		// tested in onClick.
		if (!getinfourl.equals("none"))
			getinfourl += scriptphp;
		
		defineEventButtons();
		
	} // fim onCreate
	
	//===============================================
	private void defineEventButtons()
	//===============================================
	{
		// Every digit key and the four action buttons are routed to onClick; a button left out
		// here would not respond to taps.
		View btn = findViewById(R.id.btnN9);
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnN8);
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnN7);
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnN6);
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnN5);
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnN4);
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnN3);
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnN2);
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnN1);
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnN0);
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnApagar);
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnVoltar);
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnLimpar);
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnProcurar);
		btn.setOnClickListener(this);
	}

    //====================================================
	private void carregaAsso(long inscricao)
	//====================================================
	{   // Procura associado ...
		// Called only after the count for this inscription was 1, or after an online insert; a
		// found record opens Assoc keyed by its "_id", otherwise a toast is shown.
		Associado assoc = reposit_assoc.buscarAssociadoInscricao(inscricao);

		if( assoc != null)
		{   // Carrega a tela do Associado ...
			Intent it = new Intent(AssocProcuraInscricao.this, Assoc.class);
			it.putExtra("_id", assoc.id);
			startActivity(it);
		}
		else
		{
			Toast.makeText(AssocProcuraInscricao.this,
						   "Inscrição não encontrada!", Toast.LENGTH_SHORT).show();
		}
	} // fim carregaAsso
	
	
	//====================================================
	@Override
	public void onClick(View v) 
	//====================================================
	{
		// key holds the digit to append after the switch; the action branches leave it null so
		// nothing is appended.
		String key = null;
		TextView txtInscr = (TextView)findViewById(R.id.edtInscricao);
		
		switch (v.getId())
		{
		case R.id.btnN7:
			key="7";
			break;
		case R.id.btnN8:
			key="8";
			break;
		case R.id.btnN9:
			key="9";
			break;
		case R.id.btnN4:
			key="4";
			break;
		case R.id.btnN5:
			key="5";
			break;
		case R.id.btnN6:
			key="6";
			break;
		case R.id.btnN3:
			key="3";
			break;
		case R.id.btnN2:
			key="2";
			break;
		case R.id.btnN1:
			key="1";
			break;
		case R.id.btnN0:
			key="0";
			break;
		case R.id.btnApagar:
			// Apagar removes the last character, so "1234" becomes "123"; empty text is left as it
			// is.
			key = txtInscr.getText().toString();
			if (key.length() > 0)
			{
				key = key.substring(0, key.length()-1);
				txtInscr.setText(key);
			}
			// Reset so the text just trimmed is not appended back after the switch.
			key = null;
			break;
		case R.id.btnLimpar:
			txtInscr.setText("");
			key = null;
			break;
		case R.id.btnVoltar:
			finish();
			break;
		case R.id.btnProcurar:
			{
				int inscr;
				// Blank or whitespace-only input is stopped here, before any parsing.
				if (txtInscr.getText().toString().trim().length() == 0)
				{   // Inscrição não informada
					mt.aviso("Informe a inscrição.");
				}
				else
				{
					try
					{
						// The text is parsed untrimmed as an int, so "12 " or a value above
						// Integer.MAX_VALUE such as "3000000000" throws, and the break leaves the
						// switch.
						inscr = Integer.parseInt(txtInscr.getText().toString());
					}
					catch (NumberFormatException nfe)
					{
						Toast.makeText(AssocProcuraInscricao.this,
								   "Inscrição inválida! Verifique: " + nfe,
								   Toast.LENGTH_SHORT).show();
						break;
					}
					
					// Widened to long for the repository calls.
					long inscricao = inscr;
					// The count chooses the route: 1 opens the associate directly, more than 1
					// passes "inscricao" to AssocListaInscricao, and 0 falls through to the online
					// option.
					long qtd = reposit_assoc.NumAssociadosInscricao(inscricao);
					if (qtd == 1)
					{  // Encontrou. Carrega a tela do associado
						carregaAsso(inscricao);
					}
					else if( qtd > 1)
					{   // existe mais que um registro com esta inscrição!
						Intent it = new Intent(AssocProcuraInscricao.this, AssocListaInscricao.class);
						it.putExtra("inscricao", inscricao);
						startActivity(it);						
					}
					else
					{   // Procurar online ?
						// Online search is offered only when a base URL exists and both mp checks
						// return true; otherwise the user just gets a notice.
						if ( (!(getinfourl.equals("none"))) && (mp.empresaDefinida(false)) &&
							    (mp.empresaOnlineLiberado(false)))
							verificarOnline("Inscrição não encontrada nesta remessa.\nDeseja procurar online?");
						else
							mt.aviso("Inscrição não encontrada nesta remessa.");
					}
				}
			}
			break;
		}
		
		if(key != null)
		{
			// Appends the pressed digit, so "12" followed by key 3 gives "123".
			txtInscr.setText( txtInscr.getText() + key) ;
		}
	}

	
	//====================================================
	private void botaoProcurar(boolean estado)
	//====================================================
	// enable / disable do botão procurar
	{
		// getOnlineInfo turns the button off before the request, and both HTTP callbacks turn it
		// back on.
		View btn = findViewById(R.id.btnProcurar);
		btn.setEnabled(estado);	
	}
	
	//====================================================
	private void verificarOnline(String msg)
	//====================================================
	{ 
		// Builds a non-cancelable yes/no dialog. "Sim" goes on to getOnlineInfo only when
		// mt.isOnline() or mt.isWiFi() returns true; "Não" just closes the dialog.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(msg).setIcon(R.drawable.ic_question).setCancelable(false)
			   .setPositiveButton(" Sim ", new DialogInterface.OnClickListener() 
			   {
				   public void onClick(DialogInterface dialog, int id) 
				   {
					   if (!mt.isOnline() && !mt.isWiFi()) 
					   {
						   mt.aviso("Conexão de dados/Wi-Fi não está disponível.\nPor favor verifique.");
					   }
					   else
					   {
						   getOnlineInfo();
					   }
				   }
			   })
			   .setNegativeButton(" Não ", new DialogInterface.OnClickListener() 
			   {
				   public void onClick(DialogInterface dialog, int id) 
				   {
					   dialog.cancel();
				   }
			   });
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	//=======================================================
	private void msgCarregaAsso(String mensagem)
	//=======================================================
	{
		// Shows a warning after a successful online insert that had no debt or whose debt could
		// not be saved. On OK it parses the inscription again from the text field and opens the
		// associate, so the field must still hold the searched number.
		AlertDialog alert = new AlertDialog.Builder(AssocProcuraInscricao.this).create();
		alert.setTitle("Aviso");
		alert.setIcon(R.drawable.ic_warning);
		alert.setMessage(mensagem);
		alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
			new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					int inscricao;
					TextView txtInscr = (TextView)findViewById(R.id.edtInscricao);
					try
					{
						// A parse failure here shows a notice instead of opening the screen.
						inscricao = Integer.parseInt(txtInscr.getText().toString());
					}
					catch (NumberFormatException nfe)
					{
						mt.aviso("Não foi possivel exibir os dados do associado.\nTente procurar novamente.");
						return;
					}
					carregaAsso(inscricao);
				}
		});
		alert.show();
	}

	//=======================================================
	private void insereDados(String response)
	//=======================================================
	{
		// The regex treats a run of pipes as one separator, so "a||b" splits into two fields, not
		// three. Empty fields therefore shift the indexes, and the count check below rejects them.
		String delims = "[|]+";
		
		// The reply is decoded from hex before it is split.
		String myResp = mt.convertHexToString(response);
		String[] aResp = myResp.split(delims);
		// Field layout as read below: 0 inscription, 1 filial, 2 name, 3 status code, 4 reference,
		// 5 due date, 6 value, 7 address, 8 bairro, 9 city, 10 UF, 11 area, 12 obs, 13 complement,
		// 14 status text, 15-17 phones, 18 last receipt, 19-21 service flags, 22 CPF.
		if( aResp.length   == 23 )
		{
			// Long.valueOf throws on non-numeric text; the exception leaves this method and is
			// caught by the try in onSuccess.
			long inscricao = Long.valueOf(aResp[0]);
			long filial    = Long.valueOf(aResp[1]);
			long val       = Long.valueOf(aResp[6]);
			long adcremacao= Long.valueOf(aResp[19]);
			long adesao    = Long.valueOf(aResp[20]);
			long capelamort= Long.valueOf(aResp[21]);

			// Grava em tb_asso
			Associado assoc = new Associado();
			assoc.id = 0;
			
			assoc.inscricao = inscricao;
			assoc.filial = filial;
			assoc.nome = mt.removeAcentos(aResp[2]);
			// normaliza endereço
			assoc.endereco = mt.removeAcentos(aResp[7]);
			assoc.bairro = mt.removeAcentos(aResp[8]);
			// "(none)" marks an empty optional field here and in the checks below.
			if(!(aResp[12].equals("(none)")))
				assoc.obs = mt.removeAcentos(aResp[12]);
			else
				assoc.obs = "";
				
			// A status code other than "1" puts the status text before obs: status "X" and obs
			// "abc" give "status=X|abc".
			if (!aResp[3].equals("1"))
			{
				// coloca a descrição do status do associado
				if (assoc.obs.isEmpty())
					assoc.obs = "status="+aResp[14];
				else
					assoc.obs = "status="+aResp[14]+"|"+assoc.obs;
			}
			
			if(!(aResp[13].equals("(none)")))
				assoc.complemento = mt.removeAcentos(aResp[13]);
			
			if(!(aResp[9].equals("(none)")))
			{
				// UF "XX" leaves the city bare; any other UF gives "CITY-UF".
				if (aResp[10].equals("XX"))
				{  // não coloca UF!
					assoc.cidade = mt.removeAcentos(aResp[9]);
				}
				else
				{
					assoc.cidade = mt.removeAcentos(aResp[9])+"-"+aResp[10];
				}
			}
				
			assoc.area = aResp[11];
			if(!(aResp[15].equals("(none)")))
				assoc.telefone1 = aResp[15];
			if(!(aResp[16].equals("(none)")))
				assoc.telefone2 = aResp[16];
			if(!(aResp[17].equals("(none)")))
				assoc.celular = aResp[17];
		    assoc.ultimoreceb = aResp[18];
		    // The remaining fields get local defaults; numdeb 1 and totdeb val describe the single
		    // debt saved below.
		    assoc.status = "0";
		    assoc.qtdrecibos=0;
		    assoc.usaragenda="N";
		    assoc.numdeb = 1;
		    assoc.totdeb = val;
		    assoc.sync = 0;
		    assoc.iddb = 0;
		    assoc.diavcto = 0;
		    assoc.vctoproximo = "";
		    assoc.cartacob = "";
		    assoc.ultimavisita = "";
		    
		    // CPF
		    String sCPF = aResp[22].trim();
		    // Se não localizado na remessa será inserido manualmente
		    if (sCPF.isEmpty())
		    	assoc.origem="N";
		    else
		    	assoc.origem="S";
		    assoc.cpf = sCPF;
			
			// -1 means "not saved". A save exception is caught so the flow still reaches the error
			// report at the end.
			long idasso=-1; 
			long iddeb=-1;
			try
			{
				idasso = reposit_assoc.salvar(assoc);
			}
			catch (Exception e)
			{
	            mt.aviso("Erro ao salvar o associado: "
	            	       +e.getMessage());
			}
			
			// Grava em tb_deb
			if (idasso >= 0)
			{
				// An uppercase "(NONE)" in field 4 means no open debt, so no Debito is saved.
				if (!aResp[4].trim().equals("(NONE)"))
				{
					Debito debito = new Debito();
					debito.id=0;
					debito.inscricao=inscricao;
					debito.filial=filial;
					debito.referencia=aResp[4];
					debito.vencimento=aResp[5];
					debito.valor=val;
					debito.sequencia=0;
					debito.formapg=0;
					debito.bandeira=0;
					debito.recebido=0;
					debito.marcado=0;
					debito.iddb=0;
					debito.impresso = 0;
					debito.sync = 0;

					try
					{
						iddeb = reposit_deb.salvar(debito);
					}
					catch (Exception e)
					{
			            // A debt save failure is only logged; iddeb stays -1 and is reported
			            // through msgCarregaAsso below.
			            Log.e(TAG, "Erro ao salvar o debito: " +e.getMessage());
					}
				}
			}
			
			// Grava em tb_serv - marcar se as mensagens devem ser exibidas
			if (adcremacao > 0)
			{
				reposit_serv.inserirInfoAdesao(inscricao, "MSG-CREMACAO");
			}
			if (adesao > 0)
			{
				reposit_serv.inserirInfoAdesao(inscricao, "MSG-ADESAO");
			}
			if (capelamort==0)
			{
				reposit_serv.inserirInfoAdesao(inscricao, "MSG-CAPELA"); // Apenas se não possue
			}
			
			// Associado não foi inserido
			if (idasso < 0)
			{
				// The failure notice repeats the raw fields, so the user can record them by hand.
				mt.aviso("Não foi possível inserir os dados do Associado.\nInscrição: "+aResp[0]+
						 "\nTitular: "+aResp[2]+"\nRef: "+aResp[4]+"\nVencimento: "+aResp[5]+
						 "\nValor: "+aResp[6]);
			}
			else
			{   // OK Associado inserido!
				// Both messages below lead to carregaAsso once OK is pressed; only a fully saved
				// debt opens the associate at once.
				if (aResp[4].trim().equals("(NONE)"))
					msgCarregaAsso("Não existem mensalidades em aberto.");
				else
				{
					if (iddeb == -1)
						msgCarregaAsso("Não foi possível inserir informações de débitos.");
					else
					{
						// Carrega a tela do Associado ...
						carregaAsso(inscricao);
					}
				}
			}
		}
		else
		{
			// Any field count other than 23 is reported as an inconsistent reply, and nothing is
			// saved.
			mt.msgerro("Informações retornadas inconsistentes.\nPor favor contate o suporte.");
		}
	}

	
    //====================================================
	private void getOnlineInfo()
	//====================================================
	{
		// An empty sigla blocks the request, because the payload starts with it.
		if (mp.getEmpresaSigla().equals(""))
		{
			mt.aviso("Informações para acesso online não registradas."+
				     "\nTente reativar o dispositivo."+
					 "\nPersistindo o problema contate o suporte");
		}
		else
		{
			// Desabilita o botão procurar
			botaoProcurar(false);
			// Para evitar o usuário sair da tela ou usar o teclado.
			myDialog = new ProgressDialog(AssocProcuraInscricao.this);
			myDialog.setMessage("Conectando com o servidor.\nPor favor aguarde...");
			myDialog.setCancelable(false);
			myDialog.show();
			TextView txtInscr = (TextView)findViewById(R.id.edtInscricao);
			//Chama o objeto para chamar o servidor
			String info = mp.getEmpresaSigla()+"|"+txtInscr.getText().toString().trim();
		    String myURL = getinfourl+mt.convertStringToHex(info);
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(myURL, new AsyncHttpResponseHandler()
            {
            	@Override
                public void onSuccess(String response)
            	{
            		System.out.println(response);
            		// The dialog is dismissed only if it is still showing.
            		if (myDialog.isShowing())
            			myDialog.dismiss();
   		           	// Empty, "UNKNOW1", "UNKNOW2", "DB_ERROR" and a "MSGREJECT" prefix are status
   		           	// replies; anything else is treated as data.
   		           	if (response.length() == 0)
		           	{
		           		mt.aviso("Não foi possível conectar ao servidor.\n"+
		           				 "Verifique sua conexão e tente novamente por favor.");
		           	}
		           	else if (response.equals("UNKNOW1"))
		           	{
		           		mt.aviso("Empresa não liberada para acesso online.");
		           	}
		           	else if (response.equals("UNKNOW2"))
		           	{
		           		mt.aviso("Inscrição não localizada no cadastro de associados.");
		           	}
		           	else if(response.equals("DB_ERROR"))
		           	{
		           	    mt.aviso("Ocorreu uma falha ao realizar a consulta.\n"+			           			   
		           	    	     "Por favor contate o suporte.");
		           	}
		           	else if(response.startsWith("MSGREJECT"))
		           	{
		           		// Everything after the first ten characters is shown, so "MSGREJECT texto"
		           		// displays "texto".
		           		mt.aviso(response.substring(10));
		           	}
		           	else 
		           	{   // OK
		           		// Exceptions from parsing or saving are caught so that the button is still
		           		// turned back on below.
		           		try
		           		{
		        		    insereDados(response);
		           		}
		           		catch (Exception e)
		           		{
		           			Log.e(TAG, "Erro ao tentar inserir os dados: " + e.getMessage());
		           			mt.msgerro("Não foi possível realizar esta operação."); 
		           		}
		           	}
		    		// Habilita o botão procurar
		    		botaoProcurar(true);
                } // fim onSuccess

            	@Override            
            	public void onFailure(Throwable e, String response)
            	{   // Response Failed
            		if (myDialog.isShowing())
            			myDialog.dismiss();
            		// A network failure shows the error message, dismisses the dialog and turns
            		// the button back on, just as onSuccess does.
            		mt.msgerro("Não foi possível contatar o servidor.\nErro: " + e.getMessage());                
		    		// Habilita o botão procurar
		    		botaoProcurar(true);
            	} // OnFailure
            }); // AsyncCliente          
		}
	}	
	
    /**
     * This field is per instance: getOnlineInfo assigns it, and both callbacks dismiss it.
     */
    private ProgressDialog myDialog;


} // fim AssocProcuraInscricao
