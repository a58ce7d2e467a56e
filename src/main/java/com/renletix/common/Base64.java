package com.renletix.common;

/**
 * Base64 text as the server sends it. Decoding malformed text throws IllegalArgumentException.
 */
public class Base64 {

	public static byte[] decode(String text) {
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}

	/**
	 * One line, with no line breaks.
	 */
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
