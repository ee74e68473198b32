/*
 * Pads a trimmed string to a fixed width with zeros or spaces, and moves or strips the sign of a
 * numeric string. format throws SolarException for input longer than the target width and for the
 * split and withoutDecPoint types. It uses appendString for the padding.
 */
package com.talvivex.solar.utils.formatter;

import com.talvivex.solar.SolarException;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.utils.ExceptionInfo;

/**
 * 格式化字符串的工具类
 */
public class StringFormatter {
    private static final Log LOGGER = LogFactory.getLogger(StringFormatter.class);

    /**
     * 根据要求的长度, 格式化字符串.
     * 不允许对左右都添加空格.如果想这么做, 请分为两步.
     *
     * @param str 需要格式化的字符串
     * @param len 要求的字符串长度
     * @param ft      只支持normal, leftZero, leftSpace 或 rightSpace
     * @return 格式化之后的字符串
     */
    public static String format(String str, int len, FormatType ft) {
        // str must not be null. Whitespace is trimmed before the length is measured, so "  ab "
        // counts as 2.
        String data = str.trim();
        StringBuilder sb = new StringBuilder();
        int realLen = data.length();
        // 字符串本身长度>要求长度
        if (realLen > len) {
            LOGGER.warn("字符串本身长度[{}],要求长度[{}],字符串本身长度已大于要求的长度",
                    new Object[]{Integer.valueOf(realLen), Integer.valueOf(len)});
            throw new SolarException(ExceptionInfo.len_greater_than_the_required.name());
        }
        switch (ft) {
            case normal:
                return data;
            case split:
            case withoutDecPoint:
                LOGGER.warn("输入的FormatType是[{}],不支持的类型", new Object[]{ft});
                throw new SolarException(ExceptionInfo.unsupport_type.name());
            case leftZero:
                // 左侧补0
                appendString(sb, len, realLen, '0');
                // The padding goes first and data follows, so "ab" with len 5 gives "000ab".
                sb.append(data);
                break;
            case leftSpace:
                // 左侧补空格
                appendString(sb, len, realLen, ' ');
                sb.append(data);
                break;
            case rightSpace:
                // 右侧补空格
                appendString(sb, len, realLen, ' ');
                // The padding is already in sb, so data is inserted in front of it: "ab" with len
                // 5 gives "ab   ".
                sb.insert(0, data);
                break;
            default:
                LOGGER.warn("输入的FormatType是[{}]", new Object[]{ft});
                throw new SolarException(ExceptionInfo.unknown_type.name());
        }
        return sb.toString();
    }

    /**
     * @param sb       StringBuilder
     * @param len      需要格式化后返回的字符串长度
     * @param realLen  字符串实际长度
     * @param fillChar 需要填充的字符
     */
    private static void appendString(StringBuilder sb, int len, int realLen, char fillChar) {
        // leftLen is zero when the lengths match, so nothing is appended. format has already
        // excluded a negative value.
        int leftLen = len - realLen;
        for (int i = 0; i < leftLen; i++) {
            sb.append(fillChar);
        }
    }

    /**
     * 用于去除字符串两侧的 + 与 - 仅适用于数字类型字符串
     *
     * @param strValue 需要格式化的字符串
     * @return 格式化之后的字符串
     */
    public static String formatNumStr(String strValue) {
        // null yields an empty string rather than an exception.
        if (strValue == null) {
            return "";
        }
        String temp = strValue.trim();
        if (temp.isEmpty()) {
            return temp;
        }
        // 去除字符串开头的+号
        if (temp.indexOf('+') == 0) {
            temp = temp.substring(1, temp.length()).trim();
            // 去除字符串结尾的+号
        } else if (temp.indexOf('+') == temp.length() - 1) {
            temp = temp.substring(0, temp.length() - 1).trim();
            // 去除字符串开头的-号后的空格
        } else if (temp.indexOf('-') == 0) {
            temp = "-" + temp.substring(1, temp.length()).trim();
            // 将字符串结尾的-号移到开头
        } else if (temp.indexOf('-') == temp.length() - 1) {
            temp = "-" + temp.substring(0, temp.length() - 1).trim();
        }
        return temp;
    }
}
