package com.rennezo.pocketreceiver;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Waits for a network printer to connect and hands its socket to the listener.
 */
public class PrinterServer {
	// The port printers use for raw printing.
	private static final int PORT = 9100;

	private final ServerSocket mServerSocket;

	public PrinterServer(final PrinterServerListener listener) throws IOException {
		mServerSocket = new ServerSocket(PORT);
		new Thread(new Runnable() {
			public void run() {
				try {
					Socket socket = mServerSocket.accept();
					listener.onConnect(socket);
				} catch (IOException e) {
					// closed before a printer connected
				}
			}
		}).start();
	}

	public void close() throws IOException {
		mServerSocket.close();
	}
}
