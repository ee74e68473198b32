/*
 * Turns a string into a bit string by concatenating each character's code from the tree. It then
 * packs the bits into bytes after a 4-byte big-endian count of bits. Each byte takes eight bits
 * with the first bit in the high position, and the last byte is padded with zeros.
 */
package com.talvivex.solar.utils.huffman;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class HuffmanEncoder implements HuffmanConstants {

    public static byte[] encode(HuffmanTree tree, String data) {
        StringBuilder buf = new StringBuilder();
        char[] chars = data.toCharArray();

        for (int i = 0; i < chars.length; i++) {
			// 取出字符串中各字符对应的二进制编码
            buf.append(tree.getTranCode(chars[i]));
        }

        return genBytes(buf.toString());
    }

	protected static byte[] genBytes(String orgData) {
		int[] intA = new int[8];
		// 原始编码数据转为小写字符串
		char[] chData = orgData.toLowerCase().toCharArray();
		// 需要转换的 byte 数组
		List<Byte> bData = new ArrayList<>();
		// 先计算原始数据的长度，将长度转为二进制存入
		ByteBuffer bBuf = ByteBuffer.allocate(HuffmanConstants.SIZELEN);
		// 以大端序存储
		bBuf.order(ByteOrder.BIG_ENDIAN);
		// 编码数据长度保存到 ByteBuffer
		bBuf.putInt(chData.length);
		byte[] bLen = bBuf.array();
		// 对应数据长度转存入结果数组
		for (int i = 0; i < bLen.length; i++) {
			bData.add(bLen[i]);
		}

		// 对应每字节数据的编码数据
		int len; // 编码数据所需的字节数
		// Rounds the byte count up, so 10 bits need 2 bytes.
		if (chData.length % 8 == 0) {
			len = chData.length / 8;
		} else {
			len = chData.length / 8 + 1;
		}
		// 每字节的二进制数据转存入结果数组
		for (int i = 0; i < len; i++) {
			// Positions past the end of the bits read as 0.
			for (int j = 0; j < intA.length; j++) {
				// '0' 的 Unicode 编码十进制数值为 48
				intA[j] = (8 * i + j) < chData.length ? (chData[8 * i + j] - 48)
						: 0;
			}
			// For example, "10110" fills intA with 1,0,1,1,0,0,0,0 and packs to 0xB0, so the whole
			// output is 00 00 00 05 B0.
			bData.add((byte) ((intA[7] << 0) | (intA[6] << 1) | (intA[5] << 2)
					| (intA[4] << 3) | (intA[3] << 4) | (intA[2] << 5)
					| (intA[1] << 6) | (intA[0] << 7)));
		}

		byte[] b = new byte[bData.size()];
		for (int i = 0; i < bData.size(); i++) {
			b[i] = bData.get(i);
		}
		return b;
	}
    
}
