package com.rennezo.pocketreceiver;

import java.io.File;

/**
 * Checks a file against the MD5 digest that came with it.
 */
public class MD5CheckSum {

	public static boolean checkMD5(String md5sum, File file) {
		try {
			return md5sum.trim().equalsIgnoreCase(ManageFile.getMD5Checksum(file.getAbsolutePath()));
		} catch (Exception e) {
			return false;
		}
	}
}
