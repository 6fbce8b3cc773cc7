/*
 * Hashes text with SHA-512 and returns the digest as hex text; a missing algorithm surfaces as an
 * unchecked exception.
 */
package com.calvonix.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA512 {

	/**
	 * @return lower-case hex of the SHA-512 of the UTF-8 bytes
	 */
	public static String getSHA512ofStr(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-512").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes positive, and %02x pads to two digits: -1
				// gives ff and 10 gives 0a. The 64 digest bytes therefore always make 128
				// characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
