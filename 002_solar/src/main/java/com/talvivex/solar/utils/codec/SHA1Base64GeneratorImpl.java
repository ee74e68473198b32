/*
 * Hashes the value's default-charset bytes with SHA-1 and returns the 20-byte digest in Base64;
 * the key is ignored, and any failure is logged and becomes UtilsException.
 */
package com.talvivex.solar.utils.codec;

import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.utils.UtilsException;
import com.talvivex.solar.utils.UtilsExceptionInfo;

import java.security.MessageDigest;

public class SHA1Base64GeneratorImpl implements PwdGenerator {
	private static final Log LOGGER = LogFactory.getLogger(SHA1Base64GeneratorImpl.class);

	private static final String DIGEST_NAME = "SHA-1";

	public String encode(String value) throws UtilsException {
		try {
			MessageDigest md = MessageDigest.getInstance(DIGEST_NAME);
			// getBytes uses the platform default charset, so the same text may hash differently on
			// hosts with different defaults.
			byte[] bytes = md.digest(value.getBytes());

			return Base64Codec.encode(bytes);
		} catch (Exception e) {
			LOGGER.warn("加密为SHA-1时出错", e);
			throw new UtilsException(UtilsExceptionInfo.encode_sha1_occur_exception);
		}
	}

	public void setKey(String key) {
	}
}
