/*
 * Stores and checks company and receiver settings in one SharedPreferences file. The file is named
 * by the string resource PREF_IDENTIFICACAO and opened again in private mode (0) on every call, so
 * no state is kept here beyond the Context. The validation methods test keys in a fixed order:
 * CNPJ, then razão, then pasta. When asked, they show the message for the first missing value
 * through MyTools before returning false. The FTP folder getters build relative paths from the
 * stored folder and use a fixed folder instead when the homologation flag is "S". Setters use
 * commit(), which writes synchronously before returning.
 */
package com.rennezo.pocketreceiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class MyPrefs
{
	private static final String TAG = "PocketReceiver - MyPrefs";

	/**
	 * Fixed values for the homologation environment: HomologFolder replaces the stored folder in
	 * both FTP getters, and HomologInitials is returned as is by getEmpresaSiglaHomolog.
	 */
	private static final String HomologFolder   = "rennezo";
	private static final String HomologInitials = "rap";

	private Context context;

	public MyPrefs(Context context)
	{
		this.context = context;
	}

	/**
	 * Returns true only when a non-empty CNPJ is stored; aviso only decides whether the
	 * missing-company message is shown.
	 */
	public boolean empresaDefinida(boolean aviso)
	{
		boolean result = false;
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.PREF_IDENTIFICACAO), 0);

		String sCNPJ = pref.getString(context.getString(R.string.PREF_EMPRESACNPJ), "");
		if (sCNPJ.equals(""))
		{
			if (aviso)
			{
				MyTools mt = new MyTools(context);
				mt.aviso (context.getString(R.string.msg_prefs_empresa_indefinida));
			}
		}
		else
			result = true;
		return result;
	}

	/**
	 * Returns true only when both CNPJ and razão are non-empty. The message follows the first
	 * empty value: with a CNPJ stored but an empty razão, the "sem ativação" message is shown and
	 * false is returned.
	 */
	public boolean empresaAtivada(boolean aviso)
	{
		boolean result = false;
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.PREF_IDENTIFICACAO), 0);

		String sCNPJ  = pref.getString(context.getString(R.string.PREF_EMPRESACNPJ), "");
		String sRazao = pref.getString(context.getString(R.string.PREF_EMPRESARAZAO), "");

		if (sCNPJ.equals(""))
		{
			if (aviso)
			{
				MyTools mt = new MyTools(context);
				mt.aviso (context.getString(R.string.msg_prefs_empresa_indefinida));
			}
		}
		else if (sRazao.equals(""))
		{
			if (aviso)
			{
				MyTools mt = new MyTools(context);
				mt.aviso (context.getString(R.string.msg_prefs_empresa_sem_ativacao));
			}
		}
		else
			result = true;
		return result;
	}

	/**
	 * Extends empresaAtivada with a third check on the stored folder, so true requires CNPJ, razão
	 * and pasta all non-empty; an empty folder alone gives the "sem liberação" message.
	 */
	public boolean empresaOnlineLiberado(boolean aviso)
	{
		boolean result = false;
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.PREF_IDENTIFICACAO), 0);

		String sCNPJ  = pref.getString(context.getString(R.string.PREF_EMPRESACNPJ), "");
		String sRazao = pref.getString(context.getString(R.string.PREF_EMPRESARAZAO), "");
		String sPasta = pref.getString(context.getString(R.string.PREF_EMPRESAPASTA), "");

		if (sCNPJ.equals(""))
		{
			if (aviso)
			{
				MyTools mt = new MyTools(context);
				mt.aviso (context.getString(R.string.msg_prefs_empresa_indefinida));
			}
		}
		else if (sRazao.equals(""))
		{
			if (aviso)
			{
				MyTools mt = new MyTools(context);
				mt.aviso (context.getString(R.string.msg_prefs_empresa_sem_ativacao));
			}
		}
		else if (sPasta.equals(""))
		{
			if (aviso)
			{
				MyTools mt = new MyTools(context);
				mt.aviso (context.getString(R.string.msg_prefs_empresa_sem_liberacao));
			}
		}
		else
			result = true;
		return result;
	}

	/**
	 * Both receiver code and branch must be non-empty; a single message covers either one missing.
	 */
	public boolean recebedorDefinido(boolean aviso)
	{
		boolean result = false;
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.PREF_IDENTIFICACAO), 0);

		String cobcod = pref.getString(context.getString(R.string.PREF_COBCODIGO),"");
		String cobfil = pref.getString(context.getString(R.string.PREF_COBFILIAL),"");

		if (cobcod.equals("") || cobfil.equals(""))
		{
			if (aviso)
			{
				MyTools mt = new MyTools(context);
				mt.aviso (context.getString(R.string.msg_prefs_recebedor_indefinido));
			}
		}
		else
			result = true;
		return result;
	}

	public String getBtPrinter()
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.PREF_IDENTIFICACAO), 0);
		// Returns the literal "none" when no printer was saved.
		return pref.getString(context.getString(R.string.PREF_BLUETOOTH_PRINTER),"none");
	}

	public String getRecebedorPastaFTP()
	{
		Log.i(TAG, "Lendo preferencias...");
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.PREF_IDENTIFICACAO), 0);
		String pasta = pref.getString(context.getString(R.string.PREF_EMPRESAPASTA),"");
		String cobcod = pref.getString(context.getString(R.string.PREF_COBCODIGO),"");
		String cobfil = pref.getString(context.getString(R.string.PREF_COBFILIAL),"");
		// Only the exact value "S" turns homologation on; a missing key defaults to "N".
		String homolog = pref.getString(context.getString(R.string.PREF_HOMOLOGATION_ENV),"N");

		String result = "";
		// All three values must be non-empty, though the branch is not used in the path. Example:
		// pasta "acme", code "12" and flag "N" give "acme/cob12"; with flag "S" the result is
		// "rennezo/cob12". If any value is empty, the result is "".
		if (!cobcod.equals("") && !cobfil.equals("") && !pasta.equals(""))
		{
			if (homolog.equals("S"))
				pasta = HomologFolder;
			result = pasta + "/" + "cob" + cobcod;
		}
		return result;
	}

	public String getEmpresaPastaFTP()
	{
		Log.i(TAG, "Lendo preferencias...");
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.PREF_IDENTIFICACAO), 0);
		String pasta = pref.getString(context.getString(R.string.PREF_EMPRESAPASTA),"");
		String homolog = pref.getString(context.getString(R.string.PREF_HOMOLOGATION_ENV),"N");

		String result = "";
		// An empty stored folder gives "" even when homologation is on; otherwise the result ends
		// with "/", as in "acme/" or "rennezo/".
		if (pasta.equals(""))
			result = "";
		else
		{
			if (homolog.equals("S"))
				pasta = HomologFolder;
			result = pasta + "/";
		}
		return result;
	}

	public String getEmpresaCNPJ()
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.PREF_IDENTIFICACAO), 0);
		String sCNPJ = pref.getString(context.getString(R.string.PREF_EMPRESACNPJ), "");
		return sCNPJ;
	}

	/**
	 * Writes the PREF_EMPRESAPASTA key, the same folder that getEmpresaPastaFTP,
	 * getRecebedorPastaFTP and empresaOnlineLiberado read.
	 */
	public void setRecebedorPastaFTP(String sPasta)
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.PREF_IDENTIFICACAO), 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(context.getString(R.string.PREF_EMPRESAPASTA), sPasta);
		editor.commit();
	}

	public void setEmpresaRazao(String sRazaoSocial)
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.PREF_IDENTIFICACAO), 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(context.getString(R.string.PREF_EMPRESARAZAO), sRazaoSocial);
		editor.commit();
	}

	public void setEmpresaCNPJ(String sCNPJ)
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.PREF_IDENTIFICACAO), 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(context.getString(R.string.PREF_EMPRESACNPJ), sCNPJ);
		editor.commit();
	}

	public void setEmpresaSigla(String sSigla)
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.PREF_IDENTIFICACAO), 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(context.getString(R.string.PREF_EMPRESASIGLA), sSigla);
		editor.commit();
	}

	public String getEmpresaSigla()
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.PREF_IDENTIFICACAO), 0);
		String sSigla = pref.getString(context.getString(R.string.PREF_EMPRESASIGLA), "");
		return sSigla;
	}

	/**
	 * Reads the same flag that makes the FTP getters use HomologFolder.
	 */
	public boolean HomologacaoAtiva()
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.PREF_IDENTIFICACAO), 0);
		return (pref.getString(context.getString(R.string.PREF_HOMOLOGATION_ENV),"N").equals("S"));
	}

	/**
	 * Flag stored as "S"/"N"; anything other than "S", including a missing key, is false.
	 */
	public boolean getReciboUnificado()
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.PREF_IDENTIFICACAO), 0);
		return (pref.getString(context.getString(R.string.PREF_UNIFIED_RECEIPT),"N").equals("S"));
	}

	public boolean getEnvioOnlineManual()
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.PREF_IDENTIFICACAO), 0);
		return (pref.getString(context.getString(R.string.PREF_MANUAL_SEND),"N").equals("S"));
	}

	/**
	 * Does not read preferences; always returns the homologation initials constant.
	 */
	public String getEmpresaSiglaHomolog()
	{
		return HomologInitials;
	}

	/**
	 * Activation date is kept as an unparsed string; an empty string means none was saved.
	 */
	public String getDataAtivacao()
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.PREF_IDENTIFICACAO), 0);
		String sData = pref.getString(context.getString(R.string.PREF_ACTIVATEDIN), "");
		return sData;
	}

	public void setDataAtivacao(String sData)
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.PREF_IDENTIFICACAO), 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(context.getString(R.string.PREF_ACTIVATEDIN), sData);
		editor.commit();
	}

	/**
	 * Reads the PREF_EMPRESAVALIDADE key written by setDataValidade, returning "" when absent.
	 */
	public String getDataValidate()
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.PREF_IDENTIFICACAO), 0);
		String sData = pref.getString(context.getString(R.string.PREF_EMPRESAVALIDADE), "");
		return sData;
	}

	public void setDataValidade(String sData)
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.PREF_IDENTIFICACAO), 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(context.getString(R.string.PREF_EMPRESAVALIDADE), sData);
		editor.commit();
	}

	/**
	 * Returns the same receiver code used in getRecebedorPastaFTP, or "" when none is set.
	 */
	public String codigoRecebedor()
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.PREF_IDENTIFICACAO), 0);
		String cobcod = pref.getString(context.getString(R.string.PREF_COBCODIGO), "");
		return cobcod;
	}

}
