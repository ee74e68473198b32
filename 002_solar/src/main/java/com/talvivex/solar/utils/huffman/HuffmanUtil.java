/*
 * Reversibly encodes a string into URL-safe Base64 text. The seed is prepended, and the bytes are
 * gzipped when the original text is longer than 128 characters. The bytes are then turned into
 * hex, packed with the shared Huffman tree TREE, and Base64-encoded, with "_" in front when gzip
 * was used. decode undoes these steps in reverse and removes the seed by its length, so both sides
 * need a seed of the same length.
 */
package com.talvivex.solar.utils.huffman;

import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.utils.codec.Base64Codec;
import com.talvivex.solar.utils.compress.GZipUtil;
import com.talvivex.solar.utils.string.ByteUtil;

import java.io.IOException;
import java.util.TreeMap;

public final class HuffmanUtil {
    private static final Log LOGGER = LogFactory.getLogger(HuffmanUtil.class);

    private static HuffmanUtil secStr;
	private static final HuffmanTree TREE;
	private static final String GZIP_FLAG = "_";
	private static final int NEEDLESS_GZIP_SIZE = 128;

	static {
		// Sixteen hex digits with equal weight 1 give a balanced tree in which each digit has a
		// 4-bit code. So hex "3f" packs into 8 bits, giving the 4-byte prefix plus one byte.
		TreeMap<Character,Integer> valueTable = new TreeMap<Character,Integer>();
		final String origChars = "0123456789abcdef";
		final int length = origChars.length();
		for (int i = 0; i < length; i++) {
			valueTable.put(origChars.charAt(i), 1);
		}
		TREE = HuffmanTree.createHuffmanTree(valueTable);
		LOGGER.info("Huffman Tree Trancode:{}", new Object[]{TREE});
	}

	/**
	 * 获取加密解密工具类单例
     * @param seed 不同的工程种子码不同
	 */
	public static synchronized HuffmanUtil getInstance(String seed) {
		// Returns secStr when it is set, otherwise a new instance holding the given seed.
		if(secStr == null){
		    return new HuffmanUtil(seed);
		}else{
			return secStr;
		}
	}

	private static byte[] huffmanEncode(String data) {
		return HuffmanEncoder.encode(TREE, data);
   	}
	
	private static String huffmanDecode(byte[] data) {
		return HuffmanDecoder.decode(TREE, data);
   	}
	
    private String seed;
	
	private HuffmanUtil(String seed){
	    this.seed = seed;
	}
	
	public String encode(String origData) throws IOException{
	    boolean needGzip = false;
		byte[] bdata = null;
		// 添加种子码
		String data = new StringBuilder(String.valueOf(seed)).append(origData).toString();
		
	    // The threshold is checked on origData alone, without the seed, so text of 128 characters
	    // or fewer is not compressed.
	    if(origData.length() > NEEDLESS_GZIP_SIZE){
	        // 压缩数据
    	    bdata = GZipUtil.gzipBytes(data.getBytes());
    	    needGzip = true;
	    }else{
	        bdata = data.getBytes();
	        needGzip = false;
	    }
	    
	    // The Huffman tree only has codes for 0-9 and a-f, so every hex character must be one of
	    // these.
	    String hex = ByteUtil.bytesToHex(bdata);
	    
	    // 哈弗曼编码
		byte[] bytes = huffmanEncode(hex);
		
		if(needGzip){
		    return new StringBuilder(GZIP_FLAG).append(Base64Codec.encodeBase64URL(bytes)).toString();
		}else{
	        return Base64Codec.encodeBase64URL(bytes);
		}
	}
	
	public String decode(String secString) throws IOException{
        boolean needGunzip = false;
	    // The "_" prefix written by encode is the only marker of gzip.
	    if(secString.startsWith(GZIP_FLAG)){
            needGunzip = true;
	    }else{
	        needGunzip = false;
	    }
	    
		// 压缩标志不属于 Base64 数据
		byte[] bytes = Base64Codec.decodeBase64URL(needGunzip ? secString.substring(GZIP_FLAG.length()) : secString);
		
		// 哈夫曼解码
		String data = huffmanDecode(bytes);
		
		byte[] decBytes = ByteUtil.hexToBytes(data);
		
		byte[] bdata = null;
		
		if(needGunzip){
		    bdata = GZipUtil.gunzipBytes(decBytes);
		}else{
		    bdata = decBytes;
		}
		
		// new String uses the platform default charset, as getBytes does in encode. The first
		// seed.length() characters are removed without being compared to the seed.
		return new String(bdata).substring(seed.length());
	}
	
}
