/*
 * Picks a PwdGenerator from a digest name and hands encoding to it. setDigest must run before
 * encode, or generator is still null. The key may be set before or after setDigest: a stored key
 * is applied when an AES generator is created, and a later key is passed to the current generator.
 */
package com.talvivex.solar.utils.codec;

import com.talvivex.solar.SolarException;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.utils.ExceptionInfo;

public class PwdUtil {
	private static final Log LOGGER = LogFactory.getLogger(PwdUtil.class);

	private String key;

	private String digest;

	private PwdGenerator generator;

	public static PwdUtil getInstance() {
		return new PwdUtil();
	}

	public void setDigest(String digest) {
		this.digest = digest;
		// Names are matched exactly and case-sensitively, and each call replaces the generator
		// with a fresh one.
		if (PwdGenerator.SHA1_DIGEST_NAME.equals(this.digest)) {
			generator = new SHA1GeneratorImpl();
		} else if (PwdGenerator.MD5_DIGEST_NAME.equals(this.digest)) {
			generator = new MD5GeneratorImpl();
		} else if (PwdGenerator.SHA1XPAD_DIGEST_NAME.equals(this.digest)) {
			generator = new SHA1XpadGeneratorImpl();
		} else if (PwdGenerator.SHA1_BASE64_DIGEST_NAME.equals(this.digest)) {
			generator = new SHA1Base64GeneratorImpl();
		} else if (PwdGenerator.AES128_DIGEST_NAME.equals(this.digest)) {
			generator = new AES128GeneratorImpl();
			if (key != null) {
				generator.setKey(key);
			}
		} else if (PwdGenerator.AES128_SHA1_DIGEST_NAME.equals(this.digest)) {
			generator = new AES128_SHA1GeneratorImpl();
			if (key != null) {
				generator.setKey(key);
			}
		} else {
			// An unknown name throws after digest has already been updated, but any earlier
			// generator stays in place.
			LOGGER.error("未知或未实现的加密算法:{}", this.digest);
			throw new SolarException(ExceptionInfo.unimplemented.name());
		}
	}

	public void setKey(String key) {
		this.key = key;
		if (generator != null) {
			generator.setKey(key);
		}
	}

	public String encode(String data) {
		return generator.encode(data);
	}

}
