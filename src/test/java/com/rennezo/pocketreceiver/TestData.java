package com.rennezo.pocketreceiver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

/**
 * What the tests share: the preferences of a company that the online activation registered
 * (the tests begin behind that licence check), the sample remessa of the stand-in server, and
 * reading what the app shows.
 */
public class TestData {
	public static final String PAX = "03789872000179";
	public static final String CAPIM = "06181035000150";

	public static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/** The preferences as an activated company has them (collector 101 of the sample remessa). */
	public static void activatedCompany(String cnpj) {
		prefs().edit().putString(key(R.string.PREF_EMPRESACNPJ), cnpj)
				.putString(key(R.string.PREF_EMPRESARAZAO), "PAX NACIONAL")
				.putString(key(R.string.PREF_EMPRESAPASTA), StubServer.PASTA)
				.putString(key(R.string.PREF_EMPRESASIGLA), "pax")
				.putString(key(R.string.PREF_COBCODIGO), StubServer.COBRADOR)
				.putString(key(R.string.PREF_COBFILIAL), "1")
				.putString(key(R.string.PREF_INSTALLEDIN), "2026-12-01")
				.putString(key(R.string.PREF_ACTIVATEDIN), "20261201120000").commit();
	}

	public static SharedPreferences prefs() {
		return ctx().getSharedPreferences(key(R.string.PREF_IDENTIFICACAO), 0);
	}

	public static String key(int id) {
		return ctx().getString(id);
	}

	/** The stand-in's sample remessa, laid where the app opens its database. */
	public static void loadRemessa() throws Exception {
		StubServer.reset();
		File db = ctx().getDatabasePath("pocketreceiverdb.db");
		db.getParentFile().mkdirs();
		Files.copy(new File(StubServer.DATA, "remessa.db").toPath(), db.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** An activated company with the sample remessa loaded. */
	public static void ready() throws Exception {
		activatedCompany(PAX);
		loadRemessa();
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(ctx(), cls));
	}

	public static <T extends Activity> T start(Class<T> cls, Intent it) {
		ActivityController<T> c = Robolectric.buildActivity(cls, it).setup();
		ShadowLooper.idleMainLooper();
		return c.get();
	}

	/** The activity that the given one started last, brought up. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent it = Shadows.shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", it);
		assertTrue("started " + it.getComponent(), it.getComponent().getClassName().equals(cls.getName()));
		return start(cls, it);
	}

	/** The message of the dialog shown last, or "". */
	public static String dialog() {
		ShadowLooper.idleMainLooper();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? "" : String.valueOf(Shadows.shadowOf(d).getMessage());
	}

	/** Waits for the stand-in server's answer to reach the main thread. */
	public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	/** A device on Wi-Fi whose network is this machine's loopback (the PC number 1 is 127.0.0.1), with its storage mounted. */
	public static void wifi() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		Shadows.shadowOf(info).setInetAddress(java.net.InetAddress.getByName("127.0.0.5"));
		Shadows.shadowOf(info).setSSID("ESCRITORIO");
		Shadows.shadowOf((WifiManager) ctx().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}
}
