package com.talvivex.solar.utils.string;

/**
 * 消息格式化：依次以参数填充消息中的{}
 *
 */
public class MessageFormatter {
	private static final String DELIM = "{}";

	/**
	 * 多余的参数忽略，没有参数可填的{}保留
	 */
	public static String arrayFormat(String pattern, Object[] args) {
		// A null pattern returns null, and null args return the pattern with every {} left in
		// place.
		if (pattern == null || args == null) {
			return pattern;
		}
		StringBuilder sb = new StringBuilder();
		int from = 0;
		for (Object arg : args) {
			int i = pattern.indexOf(DELIM, from);
			if (i < 0) {
				break;
			}
			// append writes a null argument as "null". For example, "a{}b{}" with [1] gives
			// "a1b{}".
			sb.append(pattern, from, i).append(arg);
			from = i + DELIM.length();
		}
		return sb.append(pattern.substring(from)).toString();
	}
}
