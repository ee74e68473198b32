/*
 * Builds java.util.Formatter patterns from a FormatType and widths, then formats BigDecimal or
 * BigInteger values with String.format under the given locale. The amount methods take their
 * decimal places from the currency's default fraction digits. formatDouble and formatLong pick a
 * pattern for each FormatType. The double, int and long overloads convert to BigDecimal or
 * BigInteger and delegate. A FormatType that a method does not handle is logged and raised as
 * UtilsException.
 */
package com.talvivex.solar.utils.formatter;

import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.utils.UtilsException;
import com.talvivex.solar.utils.UtilsExceptionInfo;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;

/**
 * 格式化数字格式
 *
 */
public class NumberI18NFormatter {
    private static final Log LOGGER = LogFactory.getLogger(NumberI18NFormatter.class);

    /** 以金额方式格式化 */
    public static String formatAmount(Locale locale, String currencyCode, double dec) {
        // BigDecimal.valueOf goes through Double.toString, so 0.1 becomes exactly 0.1 rather than
        // the full binary expansion of the double.
        return formatAmount(locale, currencyCode, BigDecimal.valueOf(dec));
    }
    public static String formatAmount(Locale locale, String currencyCode, BigDecimal dec) {
        return formatAmount(locale, currencyCode, dec, FormatType.normal);
    }
    public static String formatAmountWithSplit(Locale locale, String currencyCode, double dec) {
        return formatAmountWithSplit(locale, currencyCode, BigDecimal.valueOf(dec));
    }

    public static String formatAmountWithSplit(Locale locale, String currencyCode, BigDecimal dec) {
        return formatAmount(locale, currencyCode, dec, FormatType.split);
    }

    /**
     * Currency.getInstance throws IllegalArgumentException for a code it does not know, before any
     * pattern is built. With USD (2 fraction digits) and Locale.US, 1234.5 gives "1,234.50" for
     * split and "1234.50" for normal. JPY has 0 digits, so the same amount rounds half up to
     * "1,235" for split.
     */
    private static String formatAmount(Locale locale, String currencyCode, BigDecimal dec, FormatType ft) {
        Currency currency = Currency.getInstance(currencyCode);
        int fraction = currency.getDefaultFractionDigits();
        StringBuilder sb = new StringBuilder();
        // 以, 分割，可以看到fraction位小数
        if (FormatType.split.equals(ft)) {
            // The '-' flag with width 1 never adds padding, because every formatted number is at
            // least one character wide.
            return format(locale, dec, sb.append("%,-1.").append(fraction).append("f").toString());
        }
        if (FormatType.normal.equals(ft)) {
            return format(locale, dec, sb.append("%-1.").append(fraction).append("f").toString());
        }
        LOGGER.warn("输入的FormatType是[{}]", new Object[]{ft});
        throw new UtilsException(UtilsExceptionInfo.just_support_normal_or_split);
	}

    /**
     * formatStr needs a conversion that accepts BigDecimal, such as %f. With a null locale,
     * String.format applies no localization.
     */
    public static String format(Locale locale, BigDecimal dec, String formatStr) {
        return String.format(locale, formatStr, dec);
    }

    public static String format(Locale locale, BigInteger num, String formatStr) {
        return String.format(locale, formatStr, num);
    }

    public static String formatDouble(Locale locale, double dec, int intLen, int fraLen, FormatType ft) {
        return formatDouble(locale, BigDecimal.valueOf(dec), intLen, fraLen, ft);
    }
    /**
     * 格式化大数,主要用于货币格式, 如 100,000,000.12
     *
     * @param dec      大数
     * @param intLen   整数部分长度
     * @param fraLen   小数部分长度
     * @param ft 指定格式化方式
     * @return 格式化后的字符串
     */
    public static String formatDouble(Locale locale, BigDecimal dec, int intLen, int fraLen, FormatType ft) {
        String data = null;
        StringBuilder sb = new StringBuilder();
        switch (ft) {
            // 正常
            case normal:
                // Plain %f ignores intLen and fraLen and prints six decimals, so 12.5 gives
                // "12.500000".
                data = format(locale, dec, "%f");
                break;
            // 以, 分割
            case split:
                // intLen is the minimum width of the whole field, including grouping separators,
                // point and fraction. So intLen 10, fraLen 2 and 1234.5 under Locale.US give "
                // 1,234.50".
                sb.append("%,").append(intLen).append(".").append(fraLen).append("f");
                data = format(locale, dec, sb.toString());
                break;
            // 去除小数点
            case withoutDecPoint:
                // The width is intLen + 1 so that the result is intLen wide once the separator is
                // removed. For example, intLen 5, fraLen 2 and 12.5 give " 12.50", which then
                // becomes " 1250".
                sb.append("%").append(intLen + 1).append(".").append(fraLen).append("f");
                data = format(locale, dec, sb.toString());
                // The separator removed must be the one String.format used, so it is read from the
                // same locale. Without a locale the formatter writes '.'.
                if (locale != null) {
                    DecimalFormatSymbols dfs = new DecimalFormatSymbols(locale);
                    data = data.replace(Character.toString(dfs.getDecimalSeparator()), "");
                } else {
                    data = data.replace(".", "");
                }
                break;
            case leftZero:
                // Zero padding keeps the sign first: intLen 8, fraLen 2 and 12.5 give "00012.50",
                // and -12.5 gives "-0012.50".
                sb.append("%0").append(intLen).append(".").append(fraLen).append("f");
                data = format(locale, dec, sb.toString());
                break;
            case leftSpace:
                sb.append("%").append(intLen).append(".").append(fraLen).append("f");
                data = format(locale, dec, sb.toString());
                break;
            case rightSpace:
                // The '-' flag left-justifies and pads with spaces on the right up to intLen.
                sb.append("%-").append(intLen).append(".").append(fraLen).append("f");
                data = format(locale, dec, sb.toString());
                break;
            // A null ft throws NullPointerException at the switch itself, so this branch only sees
            // constants not listed above.
            default:
                LOGGER.warn("输入的FormatType是[{}],未知类型", new Object[]{ft});
                throw new UtilsException(UtilsExceptionInfo.unknown_type);
        }
        return data;
    }

    public static String formatInt(Locale locale, int num, int intLen, FormatType ft) {
        // The int is widened to long and then to BigInteger.
        return formatLong(locale, num, intLen, ft);
    }

    public static String formatLong(Locale locale, long num, int intLen, FormatType ft) {
        return formatLong(locale, BigInteger.valueOf(num), intLen, ft);
    }
    /**
     * 格式化整数
     *
     * @param num    输入数字
     * @param intLen 输出的字符长度
     * @param ft 指定格式化方式
     * @return 格式化后的字符串
     */
    public static String formatLong(Locale locale, BigInteger num, int intLen, FormatType ft) {
        StringBuilder sb = new StringBuilder();
        switch (ft) {
            case normal:
                // %d ignores intLen.
                sb.append("%d");
                break;
            // 以, 分割
            case split:
                // 1234567 with intLen 10 under Locale.US gives " 1,234,567".
                sb.append("%,").append(intLen).append("d");
                break;
            // Integers have no decimal point, so this type is refused.
            case withoutDecPoint:
                LOGGER.warn("输入的FormatType是[{}],不支持的类型", new Object[]{ft});
                throw new UtilsException(UtilsExceptionInfo.unsupport_type);
            case leftZero:
                // 42 with intLen 6 gives "000042". A number wider than intLen is printed in full,
                // not cut.
                sb.append("%0").append(intLen).append("d");
                break;
            case leftSpace:
                sb.append("%").append(intLen).append("d");
                break;
            case rightSpace:
                sb.append("%-").append(intLen).append("d");
                break;
            default:
                LOGGER.warn("输入的FormatType是[{}],未知类型", new Object[]{ft});
                throw new UtilsException(UtilsExceptionInfo.unknown_type);
        }
        return format(locale, num, sb.toString());
    }
}
