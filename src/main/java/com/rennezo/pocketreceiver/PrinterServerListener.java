/*
 * Callback type whose single method, onConnect, is handed a java.net.Socket.
 */
package com.rennezo.pocketreceiver;

import java.net.Socket;

public interface PrinterServerListener {
	public void onConnect(Socket socket);
}
