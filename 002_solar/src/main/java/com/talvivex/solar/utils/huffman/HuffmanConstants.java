/*
 * Holds SIZELEN, the byte count of the big-endian bit-length prefix shared by encoder and decoder.
 */
package com.talvivex.solar.utils.huffman;

public interface HuffmanConstants {

	/** 编码数据长度所占的字节数 */
	int SIZELEN = 4;
	
}
