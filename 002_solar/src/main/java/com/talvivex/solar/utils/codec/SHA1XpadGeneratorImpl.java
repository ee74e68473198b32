package com.talvivex.solar.utils.codec;

import com.talvivex.solar.utils.UtilsException;
import com.talvivex.solar.utils.UtilsExceptionInfo;

/**
 * SHA-1 摘要，以十六进制输出
 * <p>
 * XPAD: 每个字节输出两位，不足两位补 0（heX, PADded），结果固定为 40 位小写十六进制，与 SHA-1 相同。
 */
public class SHA1XpadGeneratorImpl extends SHA1GeneratorImpl {

	public String encode(String value) throws UtilsException {
		try {
			return super.encode(value);
		} catch (UtilsException e) {
			throw new UtilsException(UtilsExceptionInfo.encode_sha1_xpad_occur_exception);
		}
	}
}
