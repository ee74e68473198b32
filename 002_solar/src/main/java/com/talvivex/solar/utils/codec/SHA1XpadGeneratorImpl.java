package com.talvivex.solar.utils.codec;

import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.utils.UtilsException;
import com.talvivex.solar.utils.UtilsExceptionInfo;
import com.talvivex.solar.utils.string.ByteUtil;

import java.security.MessageDigest;

/**
 * SHA-1 摘要，以十六进制输出
 * <p>
 * XPAD: 每个字节输出两位，不足两位补 0（heX, PADded），结果固定为 40 位小写十六进制。
 */
public class SHA1XpadGeneratorImpl implements PwdGenerator {
	private static final Log LOGGER = LogFactory.getLogger(SHA1XpadGeneratorImpl.class);

	private static final String DIGEST_NAME = "SHA-1";

	public String encode(String value) throws UtilsException {
		try {
			MessageDigest md = MessageDigest.getInstance(DIGEST_NAME);
			byte[] bytes = md.digest(value.getBytes());

			return ByteUtil.bytesToHex(bytes);
		} catch (Exception e) {
			LOGGER.warn("加密为SHA-1-XPAD时出错", e);
			throw new UtilsException(UtilsExceptionInfo.encode_sha1_xpad_occur_exception);
		}
	}

	public void setKey(String key) {
	}
}
