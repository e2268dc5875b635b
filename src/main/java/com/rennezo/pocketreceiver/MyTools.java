/*
 * Shared helpers for activities: dialogs and toasts, text cleanup, masks and CPF checking, hex
 * conversion, version comparison, date formats, device and app info, call and WhatsApp intents,
 * and network, Wi-Fi and Bluetooth state. Each instance wraps one Context, and the connection and
 * switching rules read SharedPreferences through pref. The static wifiLigadoPeloApp is shared by
 * all instances, so the instance that switches Wi-Fi on and the one that later checks
 * wifiTurnOffNeeded need not be the same.
 */
package com.rennezo.pocketreceiver;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

public class MyTools {
	private static final String TAG = "PocketReceiver - MyTools";

	// Companies (CNPJ) that register payments and query associados online, and the base URL
	// of their query server (the getinfo scripts are appended by the callers).
	private static final String PAXNACIONAL = "03789872000179";
	private static final String infoURLPax = "https://consulta.example";

	// Set when this app switched the Wi-Fi on, so that whoever closes the job switches it off.
	private static boolean wifiLigadoPeloApp = false;

	// Only the context is kept here: PrintIt and PrintSunmi build this in a field initializer.
	private final Context context;

	public MyTools(Context context) {
		this.context = context;
	}

	// ===================== mensagens
	public void aviso(String msg) {
		dialogo("Aviso", msg, R.drawable.ic_info);
	}

	public void msgerro(String msg) {
		dialogo("Erro", msg, R.drawable.ic_warning);
	}

	private void dialogo(String titulo, String msg, int icone) {
		// Line breaks become <br> because the text goes through Html.fromHtml, which would
		// otherwise fold them into spaces; any markup in msg is rendered as well.
		new AlertDialog.Builder(context).setTitle(titulo).setIcon(icone)
				.setMessage(Html.fromHtml(msg.replace("\n", "<br>")))
				.setPositiveButton("OK", null).show();
	}

	public void toast(String msg) {
		mostraToast(msg, Toast.LENGTH_SHORT);
	}

	public void longtoast(String msg) {
		mostraToast(msg, Toast.LENGTH_LONG);
	}

	// Printer callbacks call this from their own thread: the Toast is shown on the main thread.
	private void mostraToast(final String msg, final int duracao) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, msg, duracao).show();
			}
		});
	}

	public String iif(boolean cond, String sim, String nao) {
		return cond ? sim : nao;
	}

	// ===================== regras por empresa
	public boolean baixaOnline(String cnpj) {
		// Both rules match only the CNPJ in PAXNACIONAL, and a null cnpj gives false because
		// equals is called on the constant.
		return PAXNACIONAL.equals(cnpj);
	}

	public boolean consultaOnline(String cnpj) {
		return PAXNACIONAL.equals(cnpj);
	}

	public String getInfoURL(String cnpj) {
		// Any other CNPJ gets the string none instead of a URL.
		return PAXNACIONAL.equals(cnpj) ? infoURLPax : "none";
	}

	// ===================== textos
	public String nullToEmptyString(String s) {
		return s == null ? "" : s;
	}

	public String onlyDigits(String s) {
		// Null gives an empty string; otherwise every non-digit is dropped, so 123.456-7 becomes
		// 1234567.
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	public String removeAcentos(String s) {
		if (s == null)
			return "";
		// NFD splits each accented letter into a base letter plus a combining mark, and the marks
		// are then removed, so ação becomes acao.
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	// Fills the mask: each '9' takes the next character of the value.
	public String formata(String valor, String mascara) {
		StringBuilder sb = new StringBuilder();
		int j = 0;
		// The loop stops when either string runs out. Value 12345678901 with mask 999.999.999-99
		// gives 123.456.789-01, and value 12 with mask 999.9 gives just 12. Value characters
		// beyond the mask's 9s are dropped.
		for (int i = 0; i < mascara.length() && j < valor.length(); i++) {
			char c = mascara.charAt(i);
			sb.append(c == '9' ? valor.charAt(j++) : c);
		}
		return sb.toString();
	}

	public String formataCPF(String cpf) {
		String s = onlyDigits(cpf);
		// Anything other than 11 digits comes back as given, and null comes back as an empty
		// string.
		return s.length() == 11 ? formata(s, "999.999.999-99") : nullToEmptyString(cpf);
	}

	public boolean isCPF(String cpf) {
		String s = onlyDigits(cpf);
		// Strings of one repeated digit are rejected first because they also pass the check-digit
		// math; 11111111111 yields check digits 1 and 1.
		if (s.length() != 11 || s.matches("(\\d)\\1{10}"))
			return false;
		// Round d computes check digit d from the first d digits, with weights d+1 down to 2. For
		// 11144477735 the first sum is 162, and 1620 mod 11 is 3, which matches. The second sum is
		// 204, and 2040 mod 11 is 5, which also matches.
		for (int d = 9; d <= 10; d++) {
			int soma = 0;
			for (int i = 0; i < d; i++)
				soma += (s.charAt(i) - '0') * (d + 1 - i);
			int dv = (soma * 10) % 11 % 10;
			if (dv != s.charAt(d) - '0')
				return false;
		}
		return true;
	}

	// Removes line breaks and puts '*' in place of characters that can't be printed.
	// Returns false when the field had to be changed.
	public boolean chkTexto(String txt, EditText campo) {
		// For example, a\r\nb<c becomes a b*c. The field is written only when something changed.
		String novo = txt.replaceAll("[\\r\\n]+", " ").replaceAll("[^\\p{L}\\p{N} .,;:/()\\-+%$@#&ºª°'\"!?=_]", "*");
		if (novo.equals(txt))
			return true;
		campo.setText(novo);
		return false;
	}

	public String convertStringToHex(String s) {
		StringBuilder sb = new StringBuilder();
		// Two lowercase hex digits per UTF-8 byte, so é gives c3a9; negative bytes are formatted
		// as unsigned.
		for (byte b : s.getBytes(java.nio.charset.StandardCharsets.UTF_8))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	public String convertHexToString(String hex) {
		String h = hex.trim();
		// Two characters make one byte. A trailing odd character is ignored, and a non-hex pair
		// throws NumberFormatException.
		byte[] b = new byte[h.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
		return new String(b, java.nio.charset.StandardCharsets.UTF_8);
	}

	// Negative when a is older than b, zero when equal, positive when newer.
	public int compareVersion(String a, String b) {
		String[] pa = a.trim().split("\\."), pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			// Each part keeps only its digits, and both an empty part and a missing part count as
			// 0. So 1.10 against 1.9 gives 1, 1.0 against 1 gives 0, and 2b against 2 gives 0.
			int x = i < pa.length ? Integer.parseInt(onlyDigits(pa[i]).isEmpty() ? "0" : onlyDigits(pa[i])) : 0;
			int y = i < pb.length ? Integer.parseInt(onlyDigits(pb[i]).isEmpty() ? "0" : onlyDigits(pb[i])) : 0;
			if (x != y)
				return x < y ? -1 : 1;
		}
		return 0;
	}

	// ===================== datas
	public SimpleDateFormat getSQLDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	}

	public SimpleDateFormat getDateFormat() {
		return new SimpleDateFormat("dd/MM/yyyy", Locale.US);
	}

	public String getCurrentSQLDate() {
		return getSQLDateFormat().format(new Date());
	}

	public String getCurrentTime() {
		return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
	}

	// ===================== aparelho
	public String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public String getAndroidVersion() {
		return Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
	}

	public String getDeviceResolution() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	public String getDeviceIMEI() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId may return null or throw without the phone permission. Both cases fall
			// back to ANDROID_ID, and to an empty string if that is null too.
			String id = tm.getDeviceId();
			if (id != null)
				return id;
		} catch (Exception e) {
			Log.d(TAG, "IMEI: " + e);
		}
		return nullToEmptyString(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	public String getMACAddress() {
		WifiInfo info = wifiInfo();
		return info == null ? "" : nullToEmptyString(info.getMacAddress());
	}

	public String getAppVersionName() {
		PackageInfo pi = packageInfo();
		return pi == null ? "" : pi.versionName;
	}

	public int getAppVersionCode() {
		PackageInfo pi = packageInfo();
		return pi == null ? 0 : pi.versionCode;
	}

	private PackageInfo packageInfo() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public boolean isAppInstalled(String pkg) {
		try {
			context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean isAirplaneModeOn(Context ctx) {
		return Settings.Global.getInt(ctx.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	public boolean sdcardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public void makePhoneCall(String phone) {
		Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		// NEW_TASK lets this start from a non-Activity context; ACTION_CALL dials at once and
		// needs the CALL_PHONE permission.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}

	// The phone comes as "+55..." or "55...".
	public void sendMessageToWhatsAppContact(String phone, String msg) {
		// The number keeps only its digits and the text is URL-encoded. setPackage limits the
		// intent to that app, so startActivity throws ActivityNotFoundException when the app is
		// not installed.
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone="
				+ onlyDigits(phone) + "&text=" + Uri.encode(msg)));
		it.setPackage("com.whatsapp");
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}

	// ===================== conexões
	private String pref(int key, String padrao) {
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.PREF_IDENTIFICACAO), 0);
		return pref.getString(context.getString(key), padrao);
	}

	private NetworkInfo rede() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	// With "Wi-Fi only" set in the preferences, mobile data doesn't count.
	public boolean isOnline() {
		NetworkInfo ni = rede();
		// With the Wi-Fi-only preference set to S, a connection on mobile data gives false. Any
		// other value, including the default N, accepts any connected network.
		return ni != null && ni.isConnected() && (!pref(R.string.PREF_WIFI_ONLY, "N").equals("S") || isWiFi());
	}

	public boolean isWiFi() {
		NetworkInfo ni = rede();
		return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public boolean isMobile() {
		NetworkInfo ni = rede();
		return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private WifiManager wifi() {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	private WifiInfo wifiInfo() {
		WifiManager wm = wifi();
		return wm == null ? null : wm.getConnectionInfo();
	}

	public String getWiFiSSID() {
		WifiInfo info = wifiInfo();
		return info == null ? "" : nullToEmptyString(info.getSSID()).replace("\"", "");
	}

	public String getWiFiIPAddr() {
		WifiInfo info = wifiInfo();
		int ip = info == null ? 0 : info.getIpAddress();
		// The int holds the address low byte first, so the lowest byte becomes the first octet;
		// with no Wi-Fi info the value is 0, which gives 0.0.0.0.
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}

	// The first three octets of the Wi-Fi address: the PC is this network plus its number.
	public String getWiFiNetwork() {
		String ip = getWiFiIPAddr();
		return ip.substring(0, ip.lastIndexOf('.'));
	}

	// Switches the Wi-Fi on when the preferences let the app manage it (on by default, as Preferencias shows it).
	public void wifiTurnOn(boolean aviso) {
		WifiManager wm = wifi();
		// Nothing changes when Wi-Fi is already on or management is off, so the flag keeps its
		// earlier value; it becomes true only when setWifiEnabled reports success.
		if (wm == null || wm.isWifiEnabled() || !pref(R.string.PREF_MNG_WIFI, "S").equals("S"))
			return;
		wifiLigadoPeloApp = wm.setWifiEnabled(true);
		if (aviso && wifiLigadoPeloApp)
			toast("Wi-Fi ligado.");
	}

	public boolean wifiTurnOffNeeded() {
		return wifiLigadoPeloApp;
	}

	public void wifiTurnOff(boolean aviso) {
		WifiManager wm = wifi();
		// The flag is not checked here. It is cleared only when switching off succeeds, and
		// wifiTurnOffNeeded is what reports it.
		if (wm != null && wm.setWifiEnabled(false)) {
			wifiLigadoPeloApp = false;
			if (aviso)
				toast("Wi-Fi desligado.");
		}
	}

	// ===================== bluetooth
	public boolean hasBluetooth() {
		return BluetoothAdapter.getDefaultAdapter() != null;
	}

	public boolean isBluetoothOn() {
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		return ba != null && ba.isEnabled();
	}

	// True when it switched the Bluetooth on (only when the preferences let the app manage it, on by default).
	public boolean bluetoothTurnOn() {
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		if (ba == null || ba.isEnabled() || !pref(R.string.PREF_MNG_BLUETOOTH, "S").equals("S"))
			return false;
		// enable only starts switching on; true means the request was accepted, not that the
		// adapter is already on.
		return ba.enable();
	}

	public void bluetoothTurnOff() {
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		if (ba != null && ba.isEnabled())
			ba.disable();
	}
}
