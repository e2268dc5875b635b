/*
 * Stand-in for the Datecs printer library (a vendor device driver that no registry serves).
 * It writes what it is asked to print, tags included, to the stream it is given, so that the
 * print jobs can be read back. Only the members that the app calls.
 */
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class Printer {
	private final OutputStream out;

	public Printer(InputStream in, OutputStream out) throws IOException {
		this.out = out;
	}

	public PrinterInformation getInformation() throws IOException {
		return new PrinterInformation("Datecs");
	}

	public void reset() throws IOException {
		write("{reset}");
	}

	public void printTaggedText(String text) throws IOException {
		write(text);
	}

	public void printImage(int[] argb, int width, int height, int align, boolean dither) throws IOException {
		write("{image " + width + "x" + height + "}");
	}

	public void feedPaper(int lines) throws IOException {
		write("{feed " + lines + "}\n");
	}

	private void write(String s) throws IOException {
		out.write(s.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}
}
