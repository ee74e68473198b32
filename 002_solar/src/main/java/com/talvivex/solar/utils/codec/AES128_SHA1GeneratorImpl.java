/*
 * Encrypts the value with AES under the inherited key, hashes the ciphertext with SHA-1, and
 * returns the digest in Base64, so the result is a one-way digest.
 */
package com.talvivex.solar.utils.codec;

import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.utils.UtilsException;
import com.talvivex.solar.utils.UtilsExceptionInfo;

import java.security.MessageDigest;

public class AES128_SHA1GeneratorImpl extends AES128GeneratorImpl {
	private static final Log LOGGER = LogFactory.getLogger(AES128_SHA1GeneratorImpl.class);

	@Override
	public String encode(String value) throws UtilsException {
		byte[] aes128Encoded;
		try {
			aes128Encoded = AESUtil.encode(value, this.keyBytes);
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] bytes = md.digest(aes128Encoded);
			return Base64Codec.encode(bytes);
		} catch (Exception e) {
			LOGGER.warn("加密为AES128_SHA-1时出错", e);
			throw new UtilsException(UtilsExceptionInfo.encode_aes128sha1_occur_exception);
		}
	}
}
