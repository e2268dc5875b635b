package com.rennezo.pocketreceiver;

/**
 * Impressora BlueBamboo P25 (pref "bbp25m"): também recebe texto simples por RFCOMM, como a
 * impressora genérica; muda só a tela.
 */
public class PrintP25 extends PrintGenericBT {

	@Override
	protected int layout() {
		return R.layout.printp25;
	}
}
