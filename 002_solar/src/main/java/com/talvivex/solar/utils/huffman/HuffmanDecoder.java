/*
 * Decodes bytes produced by HuffmanEncoder back into text using the same tree. It reads the 4-byte
 * big-endian bit count and expands the remaining bytes into '0' and '1' characters, most
 * significant bit first. It keeps only that many bits, then walks the tree from the root once per
 * decoded character until the bits run out.
 */
package com.talvivex.solar.utils.huffman;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class HuffmanDecoder implements HuffmanConstants {

	private static final byte BASE = 0x01;
	private static final char CH_ZERO = '0';
	private static final char CH_ONE = '1';

	public static String decode(HuffmanTree tree, byte[] data) {
		char[] chars = new char[8];
		StringBuilder buf = new StringBuilder();
		List<Character> list = new ArrayList<Character>();
		// 获取编码数据长度
		byte[] bLen = new byte[HuffmanConstants.SIZELEN];
		System.arraycopy(data, 0, bLen, 0, HuffmanConstants.SIZELEN);
		ByteBuffer bBuf = ByteBuffer.wrap(bLen);
		bBuf.order(ByteOrder.BIG_ENDIAN);
		int len = bBuf.getInt();
		// 获取实际的byte数据
		for (int i = HuffmanConstants.SIZELEN; i < data.length; i++) {
			byte b = data[i];
			for (int j = 7; j >= 0; j--) {
				// 先获取高位的二进制
				chars[j] = (char) (((b >> j) & BASE) + CH_ZERO);
				list.add(chars[j]);
			}
		}
		// 只获取前 len 位字符
		list = list.subList(0, len);
		List<Character> leftList = list;
		do {
			// 每次只解码一个字符，避免对整个数据递归导致 java.lang.StackOverflowError
			leftList = decode(tree, tree.getRoot(), buf, leftList);
		} while (leftList != null);
		return buf.toString();
	}

	/**
	 * Removes one bit from the shared list at each internal node on the way down and appends the
	 * leaf character it reaches. The removals are seen by the caller. It returns null only when
	 * called with no bits left, which ends the loop in the public decode.
	 */
	private static List<Character> decode(HuffmanTree tree, HuffmanNode root,
			StringBuilder buf, List<Character> list) {
		char ch;
		if (list.isEmpty()) {
			if (root.obj != null) {
				buf.append(root.obj);
			}
			return null;
		}
		if (root.obj == null) {
			ch = list.remove(0);
			if (ch == CH_ZERO) {
				decode(tree, root.left, buf, list);
			} else if (ch == CH_ONE) {
				decode(tree, root.right, buf, list);
			}
		} else {
			buf.append(root.obj);
		}
		return list;
	}

}
