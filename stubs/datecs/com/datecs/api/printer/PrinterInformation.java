/*
 * Stand-in for the Datecs printer library: the printer's information, here only its name.
 */
package com.datecs.api.printer;

public class PrinterInformation {
	private final String name;

	public PrinterInformation(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
