/*
 * Builds ESC/POS byte sequences for line feeds, bold, character size and alignment. byteMerger
 * joins them into one buffer for the printer, as generateTestMockData does for the test page.
 */
package com.rennezo.pocketreceiver;

/**
 * ESC/POS commands for receipt printers.
 */
public class ESCUtil {
	private static final byte ESC = 0x1B;
	private static final byte GS = 0x1D;
	private static final byte LF = 0x0A;

	/**
	 * A count of zero gives an empty array, and a negative count throws
	 * NegativeArraySizeException.
	 */
	public static byte[] nextLine(int lines) {
		byte[] result = new byte[lines];
		for (int i = 0; i < lines; i++)
			result[i] = LF;
		return result;
	}

	public static byte[] boldOn() {
		return new byte[] { ESC, 'E', 1 };
	}

	public static byte[] boldOff() {
		return new byte[] { ESC, 'E', 0 };
	}

	// Character size: width and height multiplied by num (1 to 8).
	public static byte[] fontSizeSetBig(int num) {
		// The size is clamped to 1..8 and the zero-based value goes in both nibbles: num 2 gives n
		// 1 and byte 0x11, and num 12 gives 0x77.
		int n = Math.max(1, Math.min(8, num)) - 1;
		return new byte[] { GS, '!', (byte) ((n << 4) | n) };
	}

	public static byte[] fontSizeSetSmall(int num) {
		return new byte[] { GS, '!', 0 };
	}

	public static byte[] alignLeft() {
		return new byte[] { ESC, 'a', 0 };
	}

	public static byte[] alignCenter() {
		return new byte[] { ESC, 'a', 1 };
	}

	public static byte[] alignRight() {
		return new byte[] { ESC, 'a', 2 };
	}

	/**
	 * The parts are copied in order into one array whose length is the sum of theirs.
	 */
	public static byte[] byteMerger(byte[][] partes) {
		int total = 0;
		for (byte[] p : partes)
			total += p.length;
		byte[] result = new byte[total];
		int pos = 0;
		for (byte[] p : partes) {
			System.arraycopy(p, 0, result, pos, p.length);
			pos += p.length;
		}
		return result;
	}

	// The test page.
	public static byte[] generateTestMockData() {
		return byteMerger(new byte[][] { alignCenter(), boldOn(), "TESTE DE IMPRESSAO".getBytes(),
				boldOff(), nextLine(1), "Pocket Receiver".getBytes(), nextLine(1), alignLeft(),
				"0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ".getBytes(), nextLine(3) });
	}
}
