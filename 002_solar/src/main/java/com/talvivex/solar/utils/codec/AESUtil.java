/*
 * Wraps JCE AES in ECB mode without cipher padding. encode fills a string of up to 16 ISO-8859-1
 * bytes with zero bytes to a block boundary and encrypts it. decode decrypts and strips that fill,
 * and getRandomKey makes a fresh 128-bit key. Failures are logged and rethrown as SolarException.
 */
package com.talvivex.solar.utils.codec;

import com.talvivex.solar.SolarException;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.utils.ExceptionInfo;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
	private static final Log LOGGER = LogFactory.getLogger(AESUtil.class);

	/**
	 * Serves both as the character limit for encode input and as the AES block size in bytes.
	 */
	private static final int LEN_LIMIT = 16;
	private static final int KEY_LEN = 128;

	/**
	 * 产生对称加密密钥
	 */
	public static byte[] getRandomKey() {
		SecretKey key = null;
		byte[] bytes = new byte[16];
		try {
			KeyGenerator kgen = KeyGenerator.getInstance("AES");
			kgen.init(KEY_LEN);
			key = kgen.generateKey();
			bytes = key.getEncoded();
		} catch (Exception e) {
			LOGGER.warn("产生AES的KEY时出错", e);
			throw new SolarException(ExceptionInfo.encode_md5_occur_exception.name(), e);
		}
		return bytes;
	}

	public static String decode(byte[] text, byte[] key) {
		byte[] bytes = null;
		SecretKeySpec spec = new SecretKeySpec(key, "AES");
		String decoded = null;
		try {
			// cipher is not thread safe
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, spec);
			// With NoPadding, the input length must be a multiple of 16 bytes, or doFinal throws.
			bytes = cipher.doFinal(text);
		} catch (Exception e) {
			LOGGER.warn("解密AES128时出错", e);
			throw new SolarException(ExceptionInfo.encode_md5_occur_exception.name(), e);
		}

		try {
			decoded = new String(bytes, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			LOGGER.warn(e.getMessage());
			decoded = new String(bytes);
		}
		// trim removes every char up to the space, so it drops the trailing zero fill; it also
		// drops any leading or trailing spaces of the original text.
		return decoded.trim();
	}

	/**
	 * 加密<br>
	 * AES 长度不能超过16，不足16，以字节的0填充;
	 */
	public static byte[] encode(String string, byte[] key) {
		byte[] data = padString(string);
		byte[] bytes = null;
		SecretKeySpec spec = new SecretKeySpec(key, "AES");
		try {
			// cipher is not thread safe
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, spec);
			bytes = cipher.doFinal(data);
		} catch (Exception e) {
			LOGGER.warn("加密为AES128时出错", e);
			throw new SolarException(ExceptionInfo.encode_md5_occur_exception.name(), e);
		}
		return bytes;
	}

	private static byte[] padString(String string) {
		// This counts characters, not bytes; under ISO-8859-1 each char becomes one byte, so the
		// data fits one block.
		if (string.length() > LEN_LIMIT) {
			throw new SolarException(ExceptionInfo.aes_len_limit.name());
		}
		byte[] text = null;
		try {
			text = string.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			LOGGER.warn(e.getMessage());
			text = string.getBytes();
		}
		byte[] data = null;
		// Example: "abc" gives 3 bytes and left is 3, so data is 3 + 16 - 3 = 16 bytes, 13 of them
		// zero; exactly 16 bytes gives left 0 and a plain copy.
		int left = text.length % LEN_LIMIT;
		if (left % LEN_LIMIT == 0) {
			data = text.clone();
		} else {
			data = new byte[text.length + LEN_LIMIT - left];
			Arrays.fill(data, (byte) 0);
			System.arraycopy(text, 0, data, 0, text.length);
		}
		return data;
	}

}
