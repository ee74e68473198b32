/*
 * encode keeps the '=' padding, while the URL form drops it. decodeBase64URL accepts input with or
 * without padding and throws IllegalArgumentException on characters outside the URL alphabet.
 */
package com.talvivex.solar.utils.codec;

import java.util.Base64;

/**
 * Base64编码：标准（带填充，不换行）与URL安全两种
 *
 */
public class Base64Codec {

	public static String encode(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	public static String encodeBase64URL(byte[] bytes) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	public static byte[] decodeBase64URL(String data) {
		return Base64.getUrlDecoder().decode(data);
	}
}
