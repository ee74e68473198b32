/*
 * Forwards every call to the NumberI18NFormatter method of the same name, inserting DEFAULT as the
 * locale ahead of the caller's arguments. No formatting happens here, so output, rounding and
 * errors all come from NumberI18NFormatter.
 */
package com.talvivex.solar.utils.formatter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Locale;

/**
 * 数字格式化，不指定locale（传入null），委托给NumberI18NFormatter
 * <p>
 * FormatType={<br>
 * 0 - normal;<br>
 * 1 - split;<br>
 * 2 - withoutDecPoint;<br>
 * 3 - leftZero;<br>
 * 4 - leftSpace;<br>
 * 5 - rightSpace;<br>
 * }
 */
public class NumberFormatter {

    /**
     * Always null; NumberI18NFormatter decides what a null locale means, and changing this value
     * changes the output of every method below.
     */
    private static final Locale DEFAULT = null;
    
    /**
     * 按照货币格式输出，非国际化格式
     *
     * @param code 货币编码
     * @param d 金额
     */
    public static String formatAmount(String code, double d) {
    	// The currency code and amount are passed through untouched; the double and BigDecimal
    	// overloads reach separate NumberI18NFormatter methods.
    	return NumberI18NFormatter.formatAmount(DEFAULT, code, d);
    }

    /**
     * 按照货币格式输出，非国际化格式
     *
     * @param code 货币编码
     * @param d 金额
     */
    public static String formatAmount(String code, BigDecimal d) {
    	return NumberI18NFormatter.formatAmount(DEFAULT, code, d);
    }

    /**
     * 按照货币格式输出（带分隔符），非国际化格式
     *
     * @param code 货币编码
     * @param d 金额
     */
    public static String formatAmountWithSplit(String code, double d) {
    	return NumberI18NFormatter.formatAmountWithSplit(DEFAULT, code, d);
    }

    /**
     * 按照货币格式输出（带分隔符），非国际化格式
     *
     * @param code 货币编码
     * @param d 金额
     */
    public static String formatAmountWithSplit(String code, BigDecimal d) {
    	return NumberI18NFormatter.formatAmountWithSplit(DEFAULT, code, d);
    }

    /**
     * 按照自定义格式输出，非国际化格式
     * @param d
     * @param format
     */
    public static String format(BigDecimal d, String format) {
    	// format is handed over as given, so its pattern syntax is whatever NumberI18NFormatter
    	// accepts.
    	return NumberI18NFormatter.format(DEFAULT, d, format);
    }

    /**
     * 按照自定义格式输出，非国际化格式
     * @param d
     * @param format
     */
    public static String format(BigInteger d, String format) {
    	return NumberI18NFormatter.format(DEFAULT, d, format);
    }

    /**
     * Double counterpart of the BigDecimal overload below, taking the same intLen, fracLen and
     * type.
     */
    public static String formatDouble(double d, int intLen, int fracLen, FormatType type) {
    	return NumberI18NFormatter.formatDouble(DEFAULT, d, intLen, fracLen, type);
    }

    /**
     * 按照指定整数位数和小数位数进行格式化；非国际化格式
     */
    public static String formatDouble(BigDecimal d, int intLen, int fracLen, FormatType type) {
    	return NumberI18NFormatter.formatDouble(DEFAULT, d, intLen, fracLen, type);
    }

    /**
     * Integer counterpart that takes only an integer width, since there is no fraction part.
     */
    public static String formatInt(int d, int intLen, FormatType type) {
    	return NumberI18NFormatter.formatInt(DEFAULT, d, intLen, type);
    }

    public static String formatLong(long d, int intLen, FormatType type) {
    	return NumberI18NFormatter.formatLong(DEFAULT, d, intLen, type);
    }

    /**
     * Despite the name, this overload takes a BigInteger, so values beyond the long range can be
     * passed.
     */
    public static String formatLong(BigInteger d, int intLen, FormatType type) {
    	return NumberI18NFormatter.formatLong(DEFAULT, d, intLen, type);
    }

}
