package com.calvonix.utils;

import java.nio.charset.StandardCharsets;

/**
 * Standard Base64 alphabet, padded, without line breaks.
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	/**
	 * White space in the text is skipped.
	 */
	public static byte[] decode(String data) {
		return java.util.Base64.getDecoder().decode(data.replaceAll("\\s", "").getBytes(StandardCharsets.US_ASCII));
	}
}
