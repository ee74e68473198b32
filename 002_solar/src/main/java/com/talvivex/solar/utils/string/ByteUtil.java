/*
 * Converts bytes to lowercase hex and back.
 */
package com.talvivex.solar.utils.string;

/**
 * 字节与十六进制字符串（小写）互转
 *
 */
public class ByteUtil {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String bytesToHex(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The & 0xf after the shift removes sign extension. Byte 0xAB is -85; -85 >> 4 is -6,
			// and -6 & 0xf is 10, which gives 'a'.
			chars[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
			chars[i * 2 + 1] = HEX[bytes[i] & 0xf];
		}
		return new String(chars);
	}

	public static byte[] hexToBytes(String hex) {
		// An odd-length string loses its last character, and a pair that is not hex makes parseInt
		// throw NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
