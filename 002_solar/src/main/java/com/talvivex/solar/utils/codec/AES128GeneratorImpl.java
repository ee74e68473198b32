/*
 * Encrypts a string of up to 16 characters with AES under the held key and returns the ciphertext
 * as hex; decode turns such hex back into the text through AESUtil.
 */
package com.talvivex.solar.utils.codec;

import com.talvivex.solar.utils.UtilsException;
import com.talvivex.solar.utils.string.ByteUtil;

public class AES128GeneratorImpl implements PwdGenerator {

	protected static byte[] DEFAULT_KEY = new byte[] { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	protected byte[] keyBytes;

	public AES128GeneratorImpl() {
		this.keyBytes = DEFAULT_KEY;
	}

	public String encode(final String value) throws UtilsException {
		byte[] encrypted = AESUtil.encode(value, this.keyBytes);
		return ByteUtil.bytesToHex(encrypted);
	}

	/*
	 * 解码
	 */
	public String decode(String data) throws UtilsException {
		byte[] base = ByteUtil.hexToBytes(data);
		return AESUtil.decode(base, this.keyBytes);
	}

	public void setKey(String key) {
		// The key bytes use the platform default charset; a byte count AES does not accept makes
		// the cipher setup in AESUtil fail.
		this.keyBytes = key.getBytes();
	}

}
