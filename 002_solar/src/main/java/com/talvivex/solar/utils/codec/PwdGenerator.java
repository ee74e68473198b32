/*
 * Common contract for the string encoders that PwdUtil selects; the constants are the names
 * PwdUtil.setDigest matches, and the shown hash implementations ignore setKey.
 */
package com.talvivex.solar.utils.codec;

import com.talvivex.solar.utils.UtilsException;

public interface PwdGenerator {
	public static final String SHA1_DIGEST_NAME = "SHA-1";

	public static final String SHA1_BASE64_DIGEST_NAME = "SHA-1-BASE64";

	public static final String SHA1XPAD_DIGEST_NAME = "SHA-1-XPAD";

	public static final String MD5_DIGEST_NAME = "MD5";

	public static final String AES128_DIGEST_NAME = "AES128";

	public static final String AES128_SHA1_DIGEST_NAME = "AES128-SHA1";

	public String encode(String value) throws UtilsException;

	public void setKey(String key);

}
