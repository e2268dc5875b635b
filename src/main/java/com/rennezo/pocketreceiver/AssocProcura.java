/*
 * Serves as a menu screen: most buttons open search or list screens for associates, and several
 * first check a count or table in the local repositories and show a notice instead when nothing is
 * there. It also uploads unsynchronised payment write-offs to a server. The sync path runs from
 * onClick, which checks the pending count, company permission and connectivity, to syncOnlineInfo,
 * which fills sbInsc and sends a hex-encoded GET. The async handler then branches on the reply,
 * and salvarRetorno marks the batch held in sbInsc as synced. sbInsc must still hold the keys of
 * the batch that was sent when the reply arrives.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class AssocProcura extends Activity implements View.OnClickListener {

	private static final String TAG = "pocketreceiver";
	/**
	 * These repositories are static and are replaced with new instances on every onCreate.
	 */
	public static RepositorioArea reposit_area;
	public static RepositorioAssociado reposit_assoc;
	public static RepositorioBairro reposit_bairro;
	public static RepositorioDependente reposit_dependente;
	public static RepositorioServicoUtilizado reposit_serv;
	private static MyPrefs mp;
	private static MyTools mt;
	private static final String baixaURL = "https://pocketapps.example/v1/setbxinfo.php?info=";
	private ProgressDialog myDialog = null;
	/**
	 * baixadoSemSync fills this with the keys of the batch being sent, and salvarRetorno later
	 * hands those keys to setSync. It is reused, so it holds only the latest batch.
	 */
	private StringBuilder sbInsc;

	/**
	 * Request code for the day picker, matched against SELECIONOU in onActivityResult.
	 */
	private static final int SELECIONA_DIA = 0;
	private static final int SELECIONOU = Activity.RESULT_FIRST_USER;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.associados_procura);

		mt = new MyTools(this);
		mp = new MyPrefs(this);

		sbInsc = new StringBuilder();

		 reposit_assoc = new RepositorioAssociado(this);
		 reposit_area = new RepositorioArea(this);
		 reposit_bairro = new RepositorioBairro(this);
		 reposit_dependente = new RepositorioDependente(this);
		 reposit_serv = new RepositorioServicoUtilizado(this);

		String sCNPJ = mp.getEmpresaCNPJ();
		
		// The result only decides whether the sync button is enabled; its listener is still
		// attached either way.
		boolean bxonline = mt.baixaOnline(sCNPJ);

		View btn = findViewById(R.id.btnProcuraInsc);
		btn.setOnClickListener(this);
		
		findViewById(R.id.btnProcuraCPF).setOnClickListener(this);
		findViewById(R.id.btnProcuraNome).setOnClickListener(this);
		findViewById(R.id.btnProcuraEndereco).setOnClickListener(this);
		findViewById(R.id.btnItinerario).setOnClickListener(this);
		findViewById(R.id.btnProcuraArea).setOnClickListener(this);
		findViewById(R.id.btnProcuraBairro).setOnClickListener(this);
		findViewById(R.id.btnListaVisitados).setOnClickListener(this);
		findViewById(R.id.btnListaReagendados).setOnClickListener(this);
		findViewById(R.id.btnLista).setOnClickListener(this);
		findViewById(R.id.btnInserirAgeCob).setOnClickListener(this);
		findViewById(R.id.btnPorDia).setVisibility(View.GONE);
	
		btn = findViewById(R.id.btnSincronizar);
		btn.setEnabled(bxonline);
		btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent i;

		switch (v.getId()) {
		case R.id.btnProcuraInsc:
			i = new Intent(this, AssocProcuraInscricao.class);
			startActivity(i);
			break;
		
		case R.id.btnProcuraCPF:
			i = new Intent(this, AssocProcuraCPF.class);
			startActivity(i);
			break;

		case R.id.btnProcuraNome:
			i = new Intent(this, AssocProcuraNome.class);
			startActivity(i);
			break;

		case R.id.btnProcuraEndereco:
			i = new Intent(this, AssocProcuraEndereco.class);
			startActivity(i);
			break;

		case R.id.btnItinerario:
			// The itinerary exists only when the loaded data set includes an "itinerario" table.
			if (reposit_assoc.SQLiteTableExists("itinerario")) {
				i = new Intent(this, ItinerarioFiltro.class);
				startActivity(i);
			}else{
				mt.aviso("O itinerário não esta disponível nesta remessa.");
			}
			break;
			
		case R.id.btnProcuraArea:
			if(reposit_area.NumAreas()>0){
				i = new Intent(this, AreaLista.class);
				startActivity(i);
			}else{
				mt.aviso("Não existem areas registradas.");
			}
			break;
		case R.id.btnProcuraBairro:
			if(reposit_bairro.NumBairros()>0){
				i = new Intent(this, BairroLista.class);
				startActivity(i);
			}else{
				mt.aviso("Não existem bairros registrados.");
			}
			break;
		case R.id.btnPorDia:
			exibeListaDia();
			break;
		case R.id.btnLista:
			i = new Intent(this, AssocLista.class);
			startActivity(i);
			break;
		case R.id.btnListaVisitados:
			long nv = reposit_assoc.NumVisitas();
			if(nv>0){
				i = new Intent(this, AssocVisitado.class);
				startActivity(i);				
			}else{
				mt.aviso("Não existem visitas registradas.");
			}
			break;
		case R.id.btnListaReagendados:
			nv = reposit_assoc.NumReagendamentos();

			if(nv>0){
				i = new Intent(this, AssocReagendado.class);
				startActivity(i);				
			}else{
				mt.aviso("Não existem reagendamentos registrados.");
			}
			break;
		case R.id.btnInserirAgeCob:
			i = new Intent(this, IncluirAgenda.class);
			startActivity(i);
			break;
		case R.id.btnSincronizar:
			// The checks run in order: pending write-offs, then company online permission, then
			// connectivity. If permission is refused, this code shows no message.
			long semsync = reposit_assoc.NumParcSemSync();
			if (semsync > 0) {
				if (mp.empresaOnlineLiberado(true))
				{
					if (mt.isOnline() || mt.isWiFi()) {
						syncOnlineInfo(semsync);
					}else{
						mt.aviso("Você está sem conexão.\nNão será possível Registrar as Baixas.");
					}
				}
			}else{
				mt.aviso("As baixas já estão registradas.");
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For the day picker, Integer.valueOf throws NumberFormatException if "selday" is not
		// numeric.
		if (requestCode == SELECIONA_DIA && resultCode == SELECIONOU){
			String item = data.getStringExtra("selday");
			
			long dia = Integer.valueOf(item);
			
			 if (reposit_assoc.NumPorDia(dia)>0){
				 Intent it = new Intent (this, DiaLista.class);
				 it.putExtra("dia", dia);
				 startActivity(it);
			}else{
				mt.aviso("Nenhum associado registrado para o dia "+dia);
			}				
		}
		// This runs after any child activity returns, not only the day picker, and warns while
		// write-offs are still unsynced.
		if(mp.empresaOnlineLiberado(true)){
			if (reposit_assoc.NumParcSemSync()>0){
				mt.aviso("Existem baixas que não foram registradas no servidor.");
			}
		}		
	}

	
	private void exibeListaDia() {
		Intent it = new Intent(this, SelecionaDiaLista.class);
		Log.i(TAG, "Carrega a lista de referencias ...");
		startActivityForResult(it, SELECIONA_DIA);
		
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Only the associate repository is closed here, and a failure is reported as a toast
		// rather than rethrown.
		super.onDestroy();
		Log.d(TAG, "Fechando o repositório de associados...");
		try {
			reposit_assoc.fechar();
		} catch (Exception e) {
			Toast.makeText(this, "ocorreu um erro ao fechar o banco:"+e.getMessage(), Toast.LENGTH_LONG	).show();
		}
	}

	private void salvarRetorno(String response) {
		long sync;
		// The caller passes a trimmed reply starting with "#ID:", and substring(5) drops five
		// characters. For "#ID: 42", the characters '#','I','D',':',' ' are removed, leaving "42".
		// A non-numeric remainder makes Long.valueOf throw, which the caller catches.
		String myResp = response.substring(5);
		myResp = myResp.trim();

		sync = Long.valueOf(myResp);

		// The batch in sbInsc is marked only for a positive id when setSync succeeds; otherwise no
		// message appears. The count is then re-read to tell whether more batches remain.
		if ((sync > 0) && reposit_assoc.setSync(sbInsc.toString(), sync)){
			long semsync = reposit_assoc.NumParcSemSync();
			if (semsync > 0) {
				mt.aviso("Algumas baixas foram registradas mas ainda existem parcelas sem registro.\nPor favor repita a operação");
			}else{
				mt.aviso("Baixa(s) registrada(s)!");
			}
		}
	}

	private void syncOnlineInfo(long semsync) {
		String sigla = mp.getEmpresaSigla();

		String sCob = mp.codigoRecebedor();

		if (!(sigla.equals("") || sCob.equals("") ) ) {
			long qtd = 0;

			// qtd stays 0 when four or fewer are pending and becomes 4 otherwise. For example, 7
			// pending passes 4 and 3 pending passes 0.
			if (semsync > 4) {
				qtd = 4;
			}

			// Clearing first ensures sbInsc holds only the keys gathered for this request.
			sbInsc.setLength(0);

			String baixado = reposit_assoc.baixadoSemSync(sbInsc, qtd);

			// An empty result sends nothing and shows no message.
			if (baixado.length() !=0) {

				myDialog = new ProgressDialog(this);
				myDialog.setMessage("Registrando baixa(s).\nPor favor aguarde...");
				myDialog.setCancelable(false);
				myDialog.show();
				// The payload is pipe-delimited: company acronym, collector code, remittance from
				// CobradorRemessa(1L), the literal "R", then the write-off data.
				String info = mp.getEmpresaSigla()+"|"+sCob+"|"+Main.reposit_cob.CobradorRemessa(1L)+
						"|R|" + baixado;

				// Hex encoding keeps the pipes and any other characters intact inside the query
				// string.
				String myURL = baixaURL + mt.convertStringToHex(info);

				AsyncHttpClient client = new AsyncHttpClient(); 

				client.get(myURL, new AsyncHttpResponseHandler() { 
					@Override 
					public void onSuccess(String response) {										 

						// The dialog is dismissed before the reply is examined, so it closes on
						// every outcome.
						if (myDialog.isShowing()) {
							myDialog.dismiss();
						}								

						// The checks use the trimmed reply: empty means no connection, then exact
						// "UNKNOW1" and "ERROR", then the "EXCEPTION" and "#ID:" prefixes.
						// Anything else is shown raw.
						if (response.trim().length() == 0)	{
							mt.longtoast("Não foi possível conectar ao servidor.");							
						} else if (response.trim().equals("UNKNOW1")) {
							mt.aviso("Empresa não liberada para acesso online.");
						}else if (response.trim().equals("ERROR")) {
							mt.aviso("Ocorreu uma falha ao registrar a baixa.");
							Log.e(TAG, response);
						}else if (response.trim().startsWith("EXCEPTION")) {
							mt.aviso("Ocorreu uma falha ao registrar a baixa.");
							Log.e(TAG, response);
						}else if (response.trim().startsWith("#ID:")) {
							try {
								// Parsing or database errors from salvarRetorno become a toast, so
								// the handler does not throw.
								salvarRetorno(response.trim());
							} catch (Exception e) {
								mt.longtoast("Não foi possivel registrar o retorno do servidor.");	
								Log.e(TAG, e.getMessage());
							}
						}else{												
							mt.longtoast("Retorno do servidor não identificado: "+response);
						}
					} 

					@Override 
					public void onFailure(Throwable e, String response) { 
						if (myDialog.isShowing()) {
							myDialog.dismiss();
						}							
						mt.longtoast("Não foi possível contatar o servidor.");
						// String.valueOf turns a null message or body into the text "null" before
						// logging.
						Log.e(TAG, String.valueOf(e.getMessage()));
						Log.e(TAG, String.valueOf(response));
					} 
				}); 
			}
		}else{
			// This is reached when either the company acronym or the collector code is an empty
			// string.
			mt.aviso("Informações para acesso online não registradas.\nPor favor contate sua central.");
		}
	}
}
