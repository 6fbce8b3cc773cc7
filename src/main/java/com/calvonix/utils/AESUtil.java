/*
 * Encrypts text with AES and returns it as Base64 text, ready to be sent as a form value.
 */
package com.calvonix.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

	/**
	 * AES/ECB/PKCS5Padding with the key's bytes (16 characters), returned as Base64 text.
	 */
	public static String encrypt4AES(String content, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// The key's UTF-8 bytes must number 16, 24 or 32, or init throws. That exception, like
			// any other here, reaches the caller wrapped in an IllegalArgumentException.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
			byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
			return new String(Base64.encode(encrypted), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
