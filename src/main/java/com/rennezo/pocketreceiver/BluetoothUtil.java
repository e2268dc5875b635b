/*
 * Opens a serial link to the bonded device named "InnerPrinter" and writes raw bytes to it.
 * Callers chain the steps: getBTAdapter, then getDevice with that adapter, then getSocket with the
 * device, then sendData over the returned socket. The first two return null when they cannot go
 * on, and the last two throw IOException.
 */
package com.rennezo.pocketreceiver;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

/**
 * Bluetooth link to the built-in printer of Sunmi devices (the paired "InnerPrinter").
 */
public class BluetoothUtil {
	/**
	 * The well-known Serial Port Profile UUID, so the RFCOMM socket reaches the printer's serial
	 * service.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final String INNER_PRINTER = "InnerPrinter";

	// Null when the device has no Bluetooth or it is off.
	public static BluetoothAdapter getBTAdapter() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled() ? adapter : null;
	}

	public static BluetoothDevice getDevice(BluetoothAdapter adapter) {
		for (BluetoothDevice device : adapter.getBondedDevices()) {
			// A device is matched by its exact name, and the first bonded match wins.
			if (INNER_PRINTER.equals(device.getName()))
				return device;
		}
		return null;
	}

	public static BluetoothSocket getSocket(BluetoothDevice device) throws IOException {
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
		// connect() blocks until the link is up or throws IOException, and the socket is returned
		// still open for the caller.
		socket.connect();
		return socket;
	}

	public static void sendData(byte[] bytes, BluetoothSocket socket) throws IOException {
		OutputStream out = socket.getOutputStream();
		out.write(bytes, 0, bytes.length);
		out.flush();
	}
}
