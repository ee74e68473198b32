/*
 * String helpers: thin wrappers over commons-lang, log-friendly truncation, and filling of {expr}
 * placeholders from an event.
 */
package com.talvivex.solar.utils.string;

import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.util.SolarEventUtils;

/**
 * 字符串工具
 *
 */
public class StringUtils {
	/** 日志中值的最大长度 */
	private static final int STREAMLINE_SIZE = 256;

	public static boolean isEmpty(String str) {
		return org.apache.commons.lang.StringUtils.isEmpty(str);
	}

	/**
	 * 按分隔符拆分，空串丢弃
	 */
	public static String[] split(String str, char separator) {
		// A null input gives null rather than an empty array.
		return org.apache.commons.lang.StringUtils.split(str, separator);
	}

	/**
	 * Each character of separators is a separator on its own, so ",;" splits on either. A null
	 * separators string splits on whitespace.
	 */
	public static String[] split(String str, String separators) {
		return org.apache.commons.lang.StringUtils.split(str, separators);
	}

	/**
	 * 值的简短形式，用于日志，过长的截断
	 */
	public static String streamlineObject2String(Object obj) {
		// String.valueOf turns null into "null", so a null object is printed rather than rejected.
		String str = String.valueOf(obj);
		if (str.length() <= STREAMLINE_SIZE) {
			return str;
		}
		// A 300-character value becomes its first 256 characters followed by "...(300)".
		return str.substring(0, STREAMLINE_SIZE) + "...(" + str.length() + ")";
	}

	/**
	 * 以event的值填充pattern中的{expr}，如"got {@name}"
	 */
	public static String parse(String pattern, SolarEvent event) {
		StringBuilder sb = new StringBuilder();
		int from = 0;
		int start;
		// pattern must not be null. Placeholders do not nest: the first '}' after a '{' closes it.
		while ((start = pattern.indexOf('{', from)) >= 0) {
			int end = pattern.indexOf('}', start);
			// An unclosed '{' stops the scan, and the rest is copied unchanged; for example, "a{b"
			// comes back as "a{b".
			if (end < 0) {
				break;
			}
			sb.append(pattern, from, start);
			// The text between the braces is passed to SolarEventUtils.getValue with null as the
			// third argument. A null result is appended as "null".
			sb.append(SolarEventUtils.getValue(event, pattern.substring(start + 1, end), null));
			from = end + 1;
		}
		return sb.append(pattern.substring(from)).toString();
	}
}
