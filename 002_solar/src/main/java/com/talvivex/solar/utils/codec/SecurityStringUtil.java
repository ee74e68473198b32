/*
 * Turns a string into a reversible URL-safe token and back. encode prefixes the seed, gzips when
 * the input is long, hex-encodes the bytes, compresses the hex text with a fixed Huffman tree and
 * Base64URL-encodes the result. decode runs the same steps in reverse. A leading underscore marks
 * gzipped tokens, and decode needs the seed used by encode because it strips the seed by its
 * length.
 */
package com.talvivex.solar.utils.codec;

import com.talvivex.solar.utils.UtilsException;
import com.talvivex.solar.utils.compress.GZipUtil;
import com.talvivex.solar.utils.huffman.HuffmanDecoder;
import com.talvivex.solar.utils.huffman.HuffmanEncoder;
import com.talvivex.solar.utils.huffman.HuffmanTree;
import com.talvivex.solar.utils.string.ByteUtil;

import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SecurityStringUtil {

	private static final Logger LOGGER = LoggerFactory.getLogger(SecurityStringUtil.class);

	private static SecurityStringUtil secStr;

	private static final HuffmanTree TREE;

	static {
		// The tree covers only the 16 hex digits, each with weight 1, and is shared by all
		// instances.
		TreeMap<Character, Integer> valueTable = new TreeMap<Character, Integer>();
		String origChars = "0123456789abcdef";
		for (int i = 0, length = origChars.length(); i < length; ++i) {
			valueTable.put(origChars.charAt(i), 1);
		}
		TREE = HuffmanTree.createHuffmanTree(valueTable);

		LOGGER.info("Huffman Tree Trancode:{}", TREE);
	}

	private static final String GZIP_FLAG = "_";

	/**
	 * This is compared with the input length without the seed: 200 characters gets gzipped, 128
	 * does not.
	 */
	private static final int NEEDLESS_GZIP_SIZE = 128;

	private String seed;

	public static synchronized SecurityStringUtil getInstance(String seed) {
		if (secStr == null) {
			return new SecurityStringUtil(seed);
		}
		return secStr;
	}

	private static byte[] huffmanEncode(String data) {
		return HuffmanEncoder.encode(TREE, data);
	}

	private static String huffmanDecode(byte[] data) {
		return HuffmanDecoder.decode(TREE, data);
	}

	private SecurityStringUtil(String seed) {
		this.seed = seed;
	}

	public String encode(String origData) {
		boolean needGzip = false;

		byte[] bdata = null;
		String data = seed + origData;
		if (origData.length() > NEEDLESS_GZIP_SIZE) {
			try {
				bdata = GZipUtil.gzipBytes(data.getBytes());
				needGzip = true;
			} catch (Exception e) {
				throw new UtilsException(e.getMessage(), e);
			}
		} else {
			bdata = data.getBytes();
			needGzip = false;
		}

		String hex = ByteUtil.bytesToHex(bdata);
		byte[] bytes = huffmanEncode(hex);
		if (needGzip) {
			return GZIP_FLAG + Base64Codec.encodeBase64URL(bytes);
		} else {
			return Base64Codec.encodeBase64URL(bytes);
		}
	}

	public String decode(String secString) {
		boolean needGunzip = false;
		if (secString.startsWith(GZIP_FLAG)) {
			needGunzip = true;
		} else {
			needGunzip = false;
		}
		// The underscore flag is cut off before Base64URL decoding, so only the payload is
		// decoded.
		byte[] bytes = Base64Codec.decodeBase64URL(needGunzip ? secString.substring(GZIP_FLAG.length()) : secString);
		String data = huffmanDecode(bytes);
		byte[] decBytes = ByteUtil.hexToBytes(data);
		byte[] bdata = null;
		if (needGunzip) {
			try {
				bdata = GZipUtil.gunzipBytes(decBytes);
			} catch (Exception e) {
				throw new UtilsException(e.getMessage(), e);
			}
		} else {
			bdata = decBytes;
		}

		// Bytes use the default charset both ways; the seed is removed by character count, so a
		// different seed corrupts the result.
		return new String(bdata).substring(seed.length());
	}
}
