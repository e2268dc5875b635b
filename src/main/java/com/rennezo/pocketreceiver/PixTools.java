/*
 * Checks a PIX charge's payment status by its txid with an asynchronous HTTP GET, then records
 * what the reply says through Main.reposit_cob and tells the user. consultarPIX first checks
 * connectivity and that a company sigla and collector code are stored, then shows a blocking
 * progress dialog that the response handler dismisses. The reply is split on runs of '|' into a
 * status, an optional expiry in seconds and an optional JSON payload. The static fields carry the
 * tools and the charge key from the call into the callback and salvarErro, so a reply is applied
 * to whatever key the latest call stored.
 */
package com.rennezo.pocketreceiver;

import android.app.ProgressDialog;
import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Locale;

public class PixTools {
	
	/**
	 * Both are replaced on every consultarPIX call; the callback and salvarErro use mt, so
	 * salvarErro depends on a prior consultarPIX.
	 */
	private static MyTools mt;
	private static MyPrefs mp;
	/**
	 * Identify the local charge record that the callback updates; the callback reads them when the
	 * reply arrives.
	 */
	private static String sInscricao, sReferencia, sTipo;
	private static ProgressDialog myDialog;
	
	public static void consultarPIX(final Context context, final String txid, final String insc, final String referencia, final String tipo) {
		mt = new MyTools(context);
		mp = new MyPrefs(context);
		// The warning appears only when both isOnline and isWiFi report false; either one being
		// true lets the query go ahead.
		if (!mt.isOnline() && !mt.isWiFi())
			MessageBox.aviso(context, "Você está sem conexão.\nNão é possível consultar o PIX.");
		else {
			sInscricao = insc; sReferencia = referencia; sTipo = tipo;
			final String sigla = mp.getEmpresaSigla();
			final String sCob = mp.codigoRecebedor();
			// Both values must be non-empty, otherwise no request is sent and no dialog is shown.
			if (sigla.equals("") || sCob.equals(""))
				mt.aviso("Informações para acesso online não registradas.\nPor favor contate sua central.");
			else {
				myDialog = new ProgressDialog(context);
				myDialog.setMessage("Consultando pagamento do PIX.\nPor favor aguarde...");
				// The user cannot dismiss the dialog, so it stays until onSuccess or onFailure
				// dismisses it.
				myDialog.setCancelable(false);
				myDialog.show();
				
				final String sURLBase = "https://payments.example/pixapi/";
				// The txid is appended as is, with no URL encoding.
				String myURL = sURLBase + "pixstatus.php?info=" + txid +
						"&extra=2";
				
				AsyncHttpClient client = new AsyncHttpClient();
			     client.get(myURL, new AsyncHttpResponseHandler() {
			         @Override
			         public void onSuccess(String response) {
			        	 if (myDialog.isShowing()) 
		        		  myDialog.dismiss();
			        	 if (response.trim().length() == 0)
			        		 mt.aviso("Servidor não enviou resposta.");			        		
			        	 else {
			        	 final Locale ptBr = new Locale("pt", "BR");
		        		 final String resp = response.trim().toLowerCase(ptBr);
		        		 // Lowercasing with the pt-BR locale makes these HTML checks ignore case,
		        		 // so an HTML page in the reply is treated as a busy server rather than
		        		 // parsed.
		        		 if (resp.contains("<!doctype html>") || resp.contains("<title>one moment, please")) 
		        			 mt.aviso("Servidor ocupado!\nAguarde alguns minutos e tente novamente por favor.");
		        		 else {
		        			 final String delims = "[|]+";
		        			 String erro;
		        			 // The regex treats consecutive pipes as one separator, so
		        			 // "REGISTRADO|3600|{...}" and "REGISTRADO||3600|{...}" both give
		        			 // three fields.
		        			 final String[] aResp = response.split(delims);        
		        			 if (aResp.length > 0) {
		        				 if (aResp[0].trim().equals("NO-TOKEN"))
		        					 mt.aviso("Não foi possível acessar o serviço do PIX.");
		        				 else if (aResp[0].trim().equals("NO-PIX"))
		        					 mt.aviso("Não foi possível consultar o PIX.");
	        					 else {
	        						 String situacao = aResp[0].trim();
	        						 // An empty string from liquidarPix means the payment was
	        						 // recorded; any other text is the error, which is logged.
	        						 if (situacao.equals("LIQUIDADO")) {
	        							 erro = Main.reposit_cob.liquidarPix(sInscricao, sReferencia, sTipo);
	        				        	 if (erro.isEmpty()) 
	        				        		 mt.aviso("Pagamento realizado!");
	        				        	 else {
	        				        		 salvarErro("consultarPIX(A): (liquidarPix) " + erro);
	        				        		 mt.aviso("Pagamento realizado, mas ocorreu um erro ao registrar a informação!");
	        				        	 }
	        						 } else {
	        							 if (aResp.length >= 2 && aResp[1].trim().matches("\\d+")) {
	        								 // The second field is trimmed, so a reply ending in a
	        								 // line break or space still gives the seconds. A
	        								 // field that is not a number records no expiry.
	        								 final long sec = Long.valueOf(aResp[1].trim());
	        								  erro = Main.reposit_cob.regExpiracaoPix(sInscricao, sReferencia, sTipo, sec);
					        				  if (!erro.isEmpty()) 
					        					  salvarErro("consultarPIX (A): (regExpiracaoPix) " + erro);
	        							 }
	        							 // The third field is stored only when it mentions both
	        							 // keys, e.g. a JSON object holding infoAdicionais and
	        							 // pixCopiaECola.
	        							 if (aResp.length >= 3 && aResp[2].contains("infoAdicionais") && aResp[2].contains("pixCopiaECola")) {
	        								 erro = Main.reposit_cob.atualizarJsonPix(sInscricao, sReferencia, sTipo, aResp[2].trim());
	        								 if (!erro.isEmpty()) 
	        									  salvarErro("consultarPIX (A): (atualizarJsonPix) " + erro);
	        							 }
	        							 // These lookups run after this reply's expiry and JSON
	        							 // updates; dates are shown only when getDatasPIX returns
	        							 // text, and the expired note only alongside them.
	        							 if (situacao.equals("INCLUIDO") || situacao.equals("REGISTRADO")) {
	        									String sDatas = Main.reposit_cob.getDatasPIX(sInscricao, sReferencia, sTipo);
	        									if (!sDatas.isEmpty()) {
	        										situacao += "\n\n" + sDatas;
	        										if (Main.reposit_cob.chkExpiracaoPix(sInscricao, sReferencia, sTipo)) 
	        											situacao += "\n(Código Expirado)";
	        									}
	        								 }
	        							 // Statuses other than LIQUIDADO, INCLUIDO and REGISTRADO
	        							 // are shown as received, prefixed with "PIX ".
	        							 mt.aviso("PIX " + situacao);
	        						 	}
	        					 }
		        			 } else {
		        				 if (response.trim().equals("NO-TOKEN"))
		        					 mt.aviso("Não foi possível acessar o serviço do PIX.");
		        				 else if (response.trim().equals("NO-PIX"))
		        					 mt.aviso("Não foi possível consultar o PIX.");
		        				 else if (response.trim().equals("LIQUIDADO")) {
		        					 erro = Main.reposit_cob.liquidarPix(sInscricao, sReferencia, sTipo);
		        					 if (erro.isEmpty()) 
		        						 mt.aviso("Pagamento realizado!");
		        					 else {
		        						 salvarErro("consultarPIX (A): (liquidarPix) " + erro);
		        						 mt.aviso("Pagamento realizado, mas ocorreu um erro ao registrar a informação!");	
		        					 } 
		        				 } else
		        					 mt.aviso("Status do PIX: " + response.trim());
		        			 }
		        		 	}
			        	 	}
			         }
			         
			         @Override
			         public void onFailure(Throwable e, String response) {
			        	 // Network or HTTP failure also dismisses the dialog; nothing is recorded
			        	 // locally.
			        	 if (myDialog.isShowing()) 
			        		  myDialog.dismiss();
			        	 mt.longtoast("Não foi possível contatar o servidor.");
			         }
			     }); 
			}
		} 
	}
	
	/**
	 * Logs msg through registrarErro; if that logging itself fails, its error is shown to the user
	 * instead.
	 */
	private static void salvarErro(final String msg) {
		final String erro = Main.reposit_cob.registrarErro(msg);
		if (!erro.isEmpty()) 
			  mt.aviso("Falha ao registrar erro: " + erro);
	}

}
