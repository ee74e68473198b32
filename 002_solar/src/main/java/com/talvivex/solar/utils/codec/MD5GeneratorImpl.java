/*
 * Hashes the string's default-charset bytes with MD5 and returns the 16-byte digest as 32
 * lowercase hex characters; the key is ignored.
 */
package com.talvivex.solar.utils.codec;

import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.utils.UtilsException;
import com.talvivex.solar.utils.UtilsExceptionInfo;

import java.security.MessageDigest;

public class MD5GeneratorImpl implements PwdGenerator {
	private static final Log LOGGER = LogFactory.getLogger(MD5GeneratorImpl.class);

	private static final String DIGEST_NAME = "MD5";

	public String encode(String data) throws UtilsException {
		String encodeStr = null;
		try {
			StringBuilder buf = new StringBuilder();
			MessageDigest md5 = MessageDigest.getInstance(DIGEST_NAME);
			byte[] bdata = md5.digest(data.getBytes());

			for (int i = 0; i < bdata.length; i++) {
				int ch = bdata[i];
				// Maps the signed byte into 0..255; for example, -1 becomes 255.
				ch = ch < 0 ? ch + 256 : ch;
				int iHigh = ch / 16;
				int iLow = ch % 16;
				// Adding 48 yields '0'..'9' and adding 55 yields 'A'..'F'; for 255 both nibbles
				// are 15, giving "FF", which toLowerCase turns into "ff".
				char high = (char) (iHigh > 9 ? iHigh + 55 : iHigh + 48);
				char low = (char) (iLow > 9 ? iLow + 55 : iLow + 48);
				buf.append(high).append(low);
			}
			encodeStr = buf.toString().toLowerCase();
		} catch (Exception e) {
			LOGGER.warn("加密为MD5时出错", e);
			throw new UtilsException(UtilsExceptionInfo.encode_md5_occur_exception);
		}
		return encodeStr;
	}

	public void setKey(String key) {
	}
}
