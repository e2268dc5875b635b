package com.rennezo.pocketreceiver;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class ManageFile
{
	private static final String TAG = "ManageFile";

	private static String DOWNLOADED_DB_NAME = "pocketreceiverdb.dat";
	private static final String DATABASE_NAME = "pocketreceiverdb.db";

	private Context context;

	private boolean sdCardAvailable;
	private boolean sdCardWritableReadable;
	private boolean sdCardReadableOnly;

	public ManageFile(Context context)
	{
		this.context = context;
	}

	public boolean FileExists(String filename)
	{
		File path = this.context.getExternalFilesDir(null);

		File myfile = new File(path, filename);

		return myfile.exists();
	}

	public boolean DeleteFile(String filename)
	{
		boolean ok = false;
		File path = this.context.getExternalFilesDir(null);

		File myfile = new File(path, filename);

		if (myfile.exists())
			ok = myfile.delete();
		return ok;
	}

	public String FullFilePath()
	{
		String retorno = "";
		try
		{
			retorno = Environment.getExternalStorageDirectory().toString() +
					File.separator + "Android" +
					File.separator + "data" +
					File.separator + "com.rennezo.pocketreceiver" +
					File.separator + "files" +
					File.separator;
		}
		catch (Exception e)
		{
			Log.e(TAG, e.toString());
			retorno = "Erro: " + e.toString();
		}
		return retorno;
	}

	public boolean WriteFile(String filename, String text)
	{
		boolean ok = false;
		try
		{
			File path = this.context.getExternalFilesDir(null);

			if (!path.exists() && !path.mkdirs())
			{
				Log.e(TAG, "Estrutura de diretórios não pode ser criada.");
			}
			else
			{
				File file = new File(path, filename);
				FileOutputStream os = new FileOutputStream(file, false);
				os.write(text.getBytes());
				os.write("\n".getBytes());
				os.flush();
				os.close();
				ok = true;
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, e.toString());
		}
		return ok;
	}

	public String ReadFile(String filename) throws FileNotFoundException, IOException
	{
		File path = this.context.getExternalFilesDir(null);
		File textfile = new File(path, filename);
		FileInputStream fIn = new FileInputStream(textfile);
		byte[] input = new byte[(int) textfile.length()];
		fIn.read(input);
		fIn.close();
		return (new String(input));
	}

	public void getStateSDcard()
	{
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_BAD_REMOVAL.equals(state))
		{
			// Media was removed.
			sdCardAvailable         = false;
			sdCardWritableReadable  = false;
			sdCardReadableOnly      = false;
			Log.d(TAG, "Midia removida.");
		}
		else if (Environment.MEDIA_CHECKING.equals(state))
		{
			// Media is present and being disk-checked
			sdCardAvailable         = true;
			sdCardWritableReadable  = false;
			sdCardReadableOnly      = false;
			Log.d(TAG, "Midia sendo verificada.");
		}
		else if (Environment.MEDIA_MOUNTED.equals(state))
		{
			// Media is present and mounted at its mount point with read/write access.
			sdCardAvailable        = true;
			sdCardWritableReadable = true;
			sdCardReadableOnly     = false;
			Log.d(TAG, "Midia com permissão de escrita e leitura.");
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			// Media is present and mounted at its mount point with read only access.
			sdCardAvailable = true;
			sdCardWritableReadable = false;
			sdCardReadableOnly = true;
			Log.d(TAG, "Midia com permissão somente leitura.");
		}
		else if (Environment.MEDIA_NOFS.equals(state))
		{
			// Media is blank or is using an unsupported filesystem.
			sdCardAvailable = false;
			sdCardWritableReadable = false;
			sdCardReadableOnly = false;
			Log.d(TAG, "Midia com sistema de arquivos não compatível.");
		}
		else if (Environment.MEDIA_REMOVED.equals(state))
		{
			// Media is not present.
			sdCardAvailable = false;
			sdCardWritableReadable = false;
			sdCardReadableOnly = false;
			Log.d(TAG, "Midia não presente.");
		}
		else if (Environment.MEDIA_SHARED.equals(state))
		{
			// Media is present, but shared over USB via mass storage.
			sdCardAvailable = false;
			sdCardWritableReadable = false;
			sdCardReadableOnly = false;
			Log.d(TAG, "Midia compartilhada via USB.");
		}
		else if (Environment.MEDIA_UNMOUNTABLE.equals(state))
		{
			// Media is present but cannot be mounted.
			sdCardAvailable = false;
			sdCardWritableReadable = false;
			sdCardReadableOnly = false;
			Log.d(TAG, "Midia não pode ser montada");
		}
		else if (Environment.MEDIA_UNMOUNTED.equals(state))
		{
			// Media is present but is not mounted at its mount point.
			sdCardAvailable = false;
			sdCardWritableReadable = false;
			sdCardReadableOnly = false;
			Log.d(TAG, "Midia não montada.");
		}
	}

	public boolean isSdCardAvailable()
	{
		return sdCardAvailable;
	}

	public void setSdCardAvailable(boolean sdCardAvailable)
	{
		this.sdCardAvailable = sdCardAvailable;
	}

	public boolean isSdCardWritableReadable()
	{
		return sdCardWritableReadable;
	}

	public void setSdCardWritableReadable(boolean sdCardWritableReadable)
	{
		this.sdCardWritableReadable = sdCardWritableReadable;
	}

	public boolean isSdCardReadableOnly()
	{
		return sdCardReadableOnly;
	}

	public void setSdCardReadableOnly(boolean sdCardReadableOnly)
	{
		this.sdCardReadableOnly = sdCardReadableOnly;
	}

	private boolean checkDataBase()
	{
		SQLiteDatabase checkDB = null;

		try
		{
			checkDB = SQLiteDatabase.openDatabase(DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);
		}
		catch (SQLiteException e)
		{
			// database doesn't exist yet.
			Log.e(TAG, "Erro ao acessar o banco de dados: " + e.getMessage());
		}

		if (checkDB != null)
		{
			checkDB.close();
		}

		return checkDB == null ? false : true;
	}

	//Copia o banco de dados de cartão de memoria (sdpath) para o aplicativo (dbpath)
	private boolean copyDataBase(String sdpath, String dbpath)
	{
		try
		{
			//Open your local db as the input stream
			Log.i(TAG, "Copiando arquivo de dados...");
			String inFileName = sdpath + DOWNLOADED_DB_NAME;
			InputStream myInput = new FileInputStream(inFileName);

			// Path to the just created empty db
			String outFileName = dbpath + DATABASE_NAME;
			//Open the empty db as the output stream
			OutputStream myOutput = new FileOutputStream(outFileName);
			//transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0)
			{
				myOutput.write(buffer, 0, length);
			}

			//Close the streams
			myOutput.flush();
			myOutput.close();
			myInput.close();
			return true;
		}
		catch (Exception e)
		{
			Log.e(TAG, "ocorreu um erro durante a inicialização/copia do banco:" + e.getMessage());
			return false;
		}
	}

	//Carrega o banco de dados do cartão de memoria/sd-card
	public boolean loadDatabaseFromSDCard(Context context, String md5sum)
	{
		boolean ret = false;

		String state = Environment.getExternalStorageState();
		String sdpath = context.getFilesDir() +  File.separator;
		String datapath = context.getDatabasePath(DATABASE_NAME).getParent() + File.separator;
		MyTools mt = new MyTools(context);

		boolean mExternalStorageWriteable = false;
		boolean mExternalStorageAvailable = false;
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
			Log.i(TAG, "Cartão disponivel para leitura/gravação!");
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			//only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
			Log.i(TAG, "Cartão disponivel apenas para leitura!");
		}
		else
		{
			//No SD-Card
			mExternalStorageAvailable = mExternalStorageWriteable = false;
			Log.i(TAG, "Cartão não está disponivel!");
		}

		if (mExternalStorageAvailable)
		{
			if (checkDataBase())
			{
				Log.i(TAG, "Banco de dados ja esta criado!");
			}
			else
			{
				File arq = new File(sdpath + DOWNLOADED_DB_NAME);
				if (!arq.exists())
				{
					mt.aviso ("Não existe Banco de dados no cartão de memória!");
				}
				else
				{
					//Verifica o MD5sum, se informado
					if (md5sum.equals(""))
					{
						//Efetua a copia do banco de dados
						Log.i(TAG, "copiando banco...");
						ret = copyDataBase(sdpath, datapath);
					}
					else
					{
						boolean fileok = MD5CheckSum.checkMD5(md5sum, arq);
						if (fileok)
						{
							//Efetua a copia do banco de dados
							Log.i(TAG, "copiando banco...");
							ret = copyDataBase(sdpath, datapath);
						}
						else
						{
							mt.aviso("Arquivo de dados não passou na verificação de integridade.\nCarregamento abortado.");
						}
					}

					//Deleta o arquivo com dados no cartão de memoria, se houve a importação correta.
					if (ret && mExternalStorageWriteable)
					{
						File arqimp = new File(sdpath + DOWNLOADED_DB_NAME);
						if (arqimp.exists())
							arqimp.delete();
					}
				}
			}
		}
		else
		{
			Log.i(TAG, "Cartão de memória não disponivel!");
			mt.aviso ("Cartão de memória não disponivel!");
		}

		return ret;
	}

	//Lê o MD5 gravado em um arquivo.
	public static String getMD5FromFile(String filename) throws Exception
	{
		//Cria o stream para ler o arquivo...
		InputStream fis =  new FileInputStream(filename);

		//Lê o arquivo e coloca em um String Builder
		StringBuilder sb = new StringBuilder();
		byte[] buffer = new byte[1024];//Buffer
		int numRead;
		do
		{
			numRead = fis.read(buffer);//Efetua a leitura
			if (numRead > 0)//Verifica se foi lido algo
			{
				sb.append(new String(buffer));//Acrescenta no String Builder
			}
		}
		while (numRead != -1);//Repete enquanto tiver dados a serem lidos
		fis.close();//Fecha a stream
		return (sb.toString()).substring(0, 32); //Retorna o MD5Sum
	}

	public static boolean compareDatabaseMD5(String filename) throws Exception
	{
		//Carrega o MD5 do arquivo ".sig" e faz a conferencia com o md5sum calculado para o banco original
		String fileMD5sum = getMD5FromFile(filename + ".sig");
		String sumMD5 = getMD5Checksum(filename);
		return fileMD5sum.equals(sumMD5);
	}

	public static byte[] createChecksum(String filename) throws Exception
	{
		//Cria o stream para ler o arquivo...
		InputStream fis =  new FileInputStream(filename);

		//Cria um buffer e objeto MessageDigest
		byte[] buffer = new byte[1024];
		MessageDigest complete = MessageDigest.getInstance("MD5");

		//Efetua a leitura do arquivo
		int numRead;
		do
		{
			numRead = fis.read(buffer);
			if (numRead > 0)
			{
				complete.update(buffer, 0, numRead);
			}
		}
		while (numRead != -1);

		//Fecha o stream e retorna o MD5sum calculado
		fis.close();
		return complete.digest();
	}

	public static String getMD5Checksum(String filename) throws Exception
	{
		byte[] b = createChecksum(filename);
		String result = "";
		for (int i = 0; i < b.length; i++)
		{
			result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}
}
