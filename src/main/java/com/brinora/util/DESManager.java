/*
 * Encrypts and decrypts strings with DES or triple DES in ECB mode with PKCS5 padding, and carries
 * the ciphertext as Base64 text. The fixed string from key() supplies the key bytes and, by its
 * length, the algorithm, so encrypt and decrypt must see the same key() for a round trip.
 */
package com.brinora.util;

import android.annotation.SuppressLint;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class DESManager {
	// A 24-character key selects DESede, any other length DES.
	public static String key() {
		return "KEY_HERE";
	}

	public static SecretKey getKey() throws Exception {
		return (key().length()== 24)? getDESedeKey(key()) : getDESKey(key());
	}

	public static SecretKey getDESKey(String key) throws Exception {
		// DESKeySpec takes the first 8 bytes of the key's default-charset encoding and throws
		// InvalidKeyException when fewer are present.
		DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		return keyFactory.generateSecret(desKeySpec);
	}

	public static SecretKey getDESedeKey(String key) throws Exception {
		DESedeKeySpec desKeySpec = new DESedeKeySpec(key.getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
		return keyFactory.generateSecret(desKeySpec);
	}

	@SuppressLint("NewApi")
	public static String encrypt(String ID) throws Exception {
		String result = "";
		byte[] cleartext;
		
		// Null or empty input returns an empty string without touching the cipher.
		if((ID==null)||(ID.length()==0))
			return result;
		
		String DES_PADDING = (key().length()== 24) ? "DESede/ECB/PKCS5Padding"
				: "DES/ECB/PKCS5Padding";
		Cipher cipher = Cipher.getInstance(DES_PADDING);
		// The key is built straight from the bytes of key() here rather than through getKey.
		SecretKeySpec skcspc = new SecretKeySpec(key().getBytes(), "DES");
		cipher.init(Cipher.ENCRYPT_MODE, skcspc);
		cleartext = ID.getBytes("UTF8");
		// Base64.DEFAULT wraps lines and adds a trailing newline, which Base64.decode in decrypt
		// accepts.
		result = Base64.encodeToString(cipher.doFinal(cleartext),Base64.DEFAULT);
		return result;
	}

	@SuppressLint("NewApi")
	public static String decrypt(String codedID) throws Exception {
		String result = "";
		
		if((codedID==null)||(codedID.length()==0))
			return result;
		
		String DES_PADDING = (key().length()== 24) ? "DESede/ECB/PKCS5Padding"
				: "DES/ECB/PKCS5Padding";
		Cipher cipher = Cipher.getInstance(DES_PADDING);
		SecretKeySpec skcspc = new SecretKeySpec(key().getBytes(), "DES");
		cipher.init(Cipher.DECRYPT_MODE, skcspc);
		byte[] input = Base64.decode(codedID,Base64.DEFAULT);
		byte[] decrypted = cipher.doFinal(input);
		result = new String(decrypted, "UTF8");
		return result;
	}
}
