package com.rennezo.pocketreceiver;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Some Bluetooth streams throw from available() once the link is idle; this wrapper answers 0
 * there, as a blocking stream would, and leaves reading to the stream it wraps.
 */
public class PatchedInputStream extends FilterInputStream {

	public PatchedInputStream(InputStream in) {
		super(in);
	}

	@Override
	public int available() throws IOException {
		try {
			return super.available();
		} catch (IOException e) {
			return 0;
		}
	}

}
