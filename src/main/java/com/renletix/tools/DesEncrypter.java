/*
 * Turns strings into DES cipher text and back under one key: encrypt passes UTF-8 bytes through
 * the encrypting cipher and returns one-line Base64, while decrypt undoes those steps in reverse
 * order.
 */
package com.renletix.tools;

import com.renletix.common.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * DES with one key both ways: plain text as UTF-8 bytes, cipher text as Base64 text.
 */
public class DesEncrypter {
	/**
	 * Both ciphers are set up once in the constructor, and doFinal leaves each one ready for the
	 * next call.
	 */
	private Cipher ecipher;
	private Cipher dcipher;

	public DesEncrypter(SecretKey key) throws GeneralSecurityException {
		ecipher = Cipher.getInstance("DES");
		dcipher = Cipher.getInstance("DES");
		ecipher.init(Cipher.ENCRYPT_MODE, key);
		dcipher.init(Cipher.DECRYPT_MODE, key);
	}

	public String encrypt(String str) throws GeneralSecurityException, UnsupportedEncodingException {
		byte[] enc = ecipher.doFinal(str.getBytes("UTF-8"));
		return Base64.encode(enc);
	}

	public String decrypt(String str) throws GeneralSecurityException, UnsupportedEncodingException {
		// Text holding characters outside the Base64 alphabet throws IllegalArgumentException
		// before the cipher runs.
		byte[] dec = dcipher.doFinal(Base64.decode(str));
		return new String(dec, "UTF-8");
	}
}
