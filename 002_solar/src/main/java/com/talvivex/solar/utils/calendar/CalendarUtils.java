/*
 * Formats a Calendar, or the current moment, as text. Every convenience overload fills in a
 * default calendar or pattern and then calls parseString(Calendar, String), which applies the
 * pattern to the locale's default date formatter.
 */
package com.talvivex.solar.utils.calendar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtils {

    /**
     * 将输入的日历对象，按照输入的时间格式返回String
     * 
     * @param cal
     * @param pattern
     * @return
     */
    public static String parseString(Calendar cal, String pattern) {
        // The cast requires the locale's date instance to be a SimpleDateFormat, otherwise
        // ClassCastException is thrown. applyPattern then replaces the pattern completely, so the
        // locale's own style has no effect.
        SimpleDateFormat formatter = (SimpleDateFormat) DateFormat.getDateInstance();
        formatter.applyPattern(pattern);
        return formatter.format(cal.getTime());
    }

    /**
     * Current moment as a Date, without formatting.
     */
    public static Date getDateTime() {
        return Calendar.getInstance().getTime();
    }

    /**
     * 将输入的日历对象返回String，返回"yyyyMMdd-HHmmss"
     * 
     * @param cal
     * @return
     */
    public static String parseString(Calendar cal) {
        return parseString(cal, "yyyyMMdd-HHmmss");
    }

    /**
     * 返回当前时间的String，返回"yyyyMMdd-HHmmss"
     * 
     * @return
     */
    public static String parseString() {
        return parseString(Calendar.getInstance());
    }

    /**
     * 返回当前日期的String，返回"yyyy-MM-dd"
     * 
     * @return
     */
    public static String getStringDate() {
        return parseString(Calendar.getInstance(), "yyyy-MM-dd");
    }

    /**
     * 返回当前时间的String，返回"HH-mm-ss"
     * 
     * @return
     */
    public static String getStringTime() {
        // Hyphens separate the fields, so 10:20:30 becomes 10-20-30.
        return parseString(Calendar.getInstance(), "HH-mm-ss");
    }

    /**
     * 返回当前时间，按照给定的格式返回
     * 
     * @param format
     * @return
     */
    public static String parseString(String format) {
        return parseString(Calendar.getInstance(), format);
    }

}
