package com.rennezo.pocketreceiver;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A simple warning dialog with OK, for code that has only a Context.
 */
public class MessageBox {

	public static void aviso(Context context, String msg) {
		new AlertDialog.Builder(context).setTitle("Aviso").setIcon(R.drawable.ic_warning)
				.setMessage(msg).setPositiveButton("OK", null).show();
	}
}
