/*
 * Hashes a string with MD5 and returns the 32-character lowercase hex digest, or an empty string
 * for null or empty input.
 */
package com.tortatix.lib.base.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtil {

	public static String md5(String string) {
		if (string == null || "".equals(string)) {
			return "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(string.getBytes());
			String result = "";
			for (byte temp : bytes) {
				// Masking with 0xff stops sign extension, so byte -1 prints "ff" and not
				// "ffffffff"; a single hex digit gets a leading 0 so each byte takes two
				// characters.
				String hex = Integer.toHexString(0xff & temp);
				if (hex.length() == 1) {
					hex = '0' + hex;
				}
				result += hex;
			}
			return result;
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}
		return "";
	}
}
