package com.renletix.common;

/**
 * Base64 text as the server sends it. Decoding malformed text throws IllegalArgumentException.
 */
public class Base64 {

	public static byte[] decode(String text) {
		// android.util.Base64 skips characters outside the alphabet, so plain text is refused here.
		if (!text.matches("[A-Za-z0-9+/\\r\\n]*=*[\\r\\n]*")) {
			throw new IllegalArgumentException("not Base64");
		}
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}

	/**
	 * One line, with no line breaks.
	 */
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
