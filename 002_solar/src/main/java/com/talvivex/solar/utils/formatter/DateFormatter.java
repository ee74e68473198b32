/*
 * Formats dates and times given either as packed decimal longs or as Date and Calendar objects. A
 * long is cut to its date or time part against EraCalendar's masks, split into three fields by
 * EraCalendar.splitTo3Part and joined with '-' or ':'. String input is stripped of separators,
 * parsed as a long and sent down the same path. Date and Calendar input goes straight to
 * String.format with %t conversions.
 */
package com.talvivex.solar.utils.formatter;

import com.talvivex.solar.utils.calendar.EraCalendar;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    /**
     * Locale passed to every String.format call in this class.
     */
    private static final Locale DEFAULT = Locale.CHINA;
    
    /**
     * %1$tF yields yyyy-MM-dd and %1$tT yields 24-hour HH:mm:ss; the datetime form reuses argument
     * 1 for both halves.
     */
    private static final String FORMAT_DATE_STR = "%1$tF";
    private static final String FORMAT_TIME_STR = "%1$tT";
    private static final String FORMAT_DATETIME_STR = "%1$tF %1$tT";

    /**
     * 将8位或者14位的long型数格式化为"yyyy-MM-dd"
     * 
     * @param d 8位或者14位的long型数
     */
    public static String formatDate(long d) {
        int date = splitDate(d);
        return intTo3Part(date, '-');
    }

    /**
     * 从8位或者14位的long型数yyyyMMdd[HHmmss]截取前8位日期
     * 
     * @param d 8位或者14位的long型数
     */
    public static int splitDate(long d) {
        int date = 0;
        // A value above DATEMASK is taken to carry a time part, which integer division by TIMEMASK
        // drops; smaller values are used as the date directly.
        if (d > EraCalendar.DATEMASK) {
            date = (int) (d / EraCalendar.TIMEMASK);
        } else {
            date = (int) d;
        }
        return date;
    }

    /**
     * 将6位或者14位的long型数格式化为"hh:mm:ss"
     * 
     * @param d 6位或者14位的long型数
     */
    public static String formatTime(long d) {
        int time = splitTime(d);
        return intTo3Part(time, ':');
    }

    /**
     * 截取long型数yyyyMMddHHmmss的后6位
     * 
     * @param d 6位或者14位的long型数
     */
    public static int splitTime(long d) {
        int time = 0;
        // Only values above TIMEMASK are reduced to the remainder; smaller values are taken to be
        // the time already.
        if (d > EraCalendar.TIMEMASK) {
            time = (int) (d % EraCalendar.TIMEMASK);
        } else {
            time = (int) d;
        }
        return time;
    }

    private static String intTo3Part(int value, char split) {
        // %02d pads each field to at least two digits and never truncates, so a four-digit first
        // field is kept whole.
        int[] v = EraCalendar.splitTo3Part(value);
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(DEFAULT, "%02d", v[0])).append(split);
        sb.append(String.format(DEFAULT, "%02d", v[1])).append(split);
        sb.append(String.format(DEFAULT, "%02d", v[2]));
        return sb.toString();
    }

    /**
     * 将14位的long型数格式化为"yyyy-MM-dd hh:mm:ss"
     * 
     * @param d 14位的long型数
     */
    public static String formatDateTime(long d) {
        StringBuilder sb = new StringBuilder();
        // Both halves are cut from the same value by splitDate and splitTime, so d needs both a
        // date and a time part.
        sb.append(formatDate(d)).append(" ").append(formatTime(d));
        return sb.toString();
    }

    /**
     * 将8位或者14位的long型数格式化为"yyyy-MM-dd"
     * 
     * @param d 8位或者14位的long型数， 字符串
     */
    public static String formatDate(String d) {
        // Null or empty input yields an empty string; text that is still not all digits after
        // removing separators makes Long.valueOf throw NumberFormatException.
        if (d == null || d.length() == 0)
            return "";
        String v = removeSplitChar(d);
        return formatDate(Long.valueOf(v));
    }

    /**
     * 将6位或者14位的long型数格式化为"hh:mm:ss"
     * 
     * @param d 6位或者14位的long型数， 字符串
     */
    public static String formatTime(String d) {
        if (d == null || d.length() == 0)
            return "";
        String v = removeSplitChar(d);
        return formatTime(Long.valueOf(v));
    }

    /**
     * 将14位的long型数格式化为"yyyy-MM-dd hh:mm:ss"
     * 
     * @param d 14位的long型数， 字符串
     */
    public static String formatDateTime(String d) {
        if (d == null || d.length() == 0)
            return "";
        String v = removeSplitChar(d);
        return formatDateTime(Long.valueOf(v));
    }
   
    /**
     * 删除"yyyy-MM-dd hh:mm:ss"的"-", ":", " "
     * 
     * @param d "yyyy-MM-dd hh:mm:ss"格式的字符串
     * @return 字符串
     */
    public static String removeSplitChar(String d) {
        // Every occurrence of each separator is removed, so text shaped like yyyy-MM-dd HH:mm:ss
        // collapses to 14 digits; other separators such as '/' stay and later fail parsing.
        String v = d;
        if (v.contains("-"))
            v = v.replace("-", "");
        if (v.contains(":"))
            v = v.replace(":", "");
        if (v.contains(" "))
            v = v.replace(" ", "");
        return v;
    }

    /**
     * 将Date格式化为yyyy-MM-dd
     * 
     * @param d Date
     * @return 字符串
     */
    public static String formatDate(Date d) {
        // The %t conversion accepts Date and Calendar; any other argument type makes String.format
        // throw IllegalFormatConversionException.
        return String.format(DEFAULT, FORMAT_DATE_STR, d);
    }

    /**
     * 将Date格式化为HH:mm:ss
     * 
     * @param d Date
     * @return 字符串
     */
    public static String formatTime(Date d) {
        return String.format(DEFAULT, FORMAT_TIME_STR, d);
    }

    /**
     * 将Date格式化为yyyy-MM-dd HH:mm:ss
     * 
     * @param d Date
     * @return 字符串
     */
    public static String formatDateTime(Date d) {
        return String.format(DEFAULT, FORMAT_DATETIME_STR, d);
    }

    /**
     * 将Calendar格式化为yyyy-MM-dd
     * 
     * @param c Calendar
     * @return 字符串
     */
    public static String formatDate(Calendar c) {
        return String.format(DEFAULT, FORMAT_DATE_STR, c);
    }

    /**
     * 将Calendar格式化为HH:mm:ss
     * 
     * @param c Calendar
     * @return 字符串
     */
    public static String formatTime(Calendar c) {
        return String.format(DEFAULT, FORMAT_TIME_STR, c);
    }

    /**
     * 将Calendar格式化为yyyy-MM-dd HH:mm:ss
     * 
     * @param c Calendar
     * @return 字符串
     */
    public static String formatDateTime(Calendar c) {
        return String.format(DEFAULT, FORMAT_DATETIME_STR, c);
    }

}
