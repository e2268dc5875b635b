/*
 * Stand-in for the Datecs printer library's protocol adapter. The stand-in printer speaks the
 * plain stream only, so the protocol is never enabled; the channel types exist for the callers.
 */
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolAdapter {
	private final InputStream in;
	private final OutputStream out;

	public ProtocolAdapter(InputStream in, OutputStream out) throws IOException {
		this.in = in;
		this.out = out;
	}

	public boolean isProtocolEnabled() {
		return false;
	}

	public Channel getChannel(int channel) throws IOException {
		return new Channel();
	}

	public interface ChannelListener {
		void onReadCard();

		void onReadEncryptedCard();

		void onReadBarcode();

		void onPaperReady(boolean state);

		void onOverHeated(boolean state);

		void onLowBattery(boolean state);
	}

	public class Channel {
		public void setListener(ChannelListener listener) {
		}

		public void pullEvent() throws IOException {
		}

		public InputStream getInputStream() {
			return in;
		}

		public OutputStream getOutputStream() {
			return out;
		}
	}
}
