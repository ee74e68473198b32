package com.talvivex.solar.utils.formatter;

import com.talvivex.solar.utils.UtilsException;
import com.talvivex.solar.utils.calendar.EraCalType;
import com.talvivex.solar.utils.calendar.EraCalendar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Packed long values are turned into a Calendar by EraCalendar.long2Cal and formatted with JDK
 * DateFormat styles. Parsing uses explicit patterns. A new formatter is built on every call,
 * because DateFormat instances are not thread-safe.
 */
public class DateI18NFormatter {

    /**
     * 將long型時間格式化成本地SHORT格式的日期
     * 
     * @param date long型時間原型
     * @param locale
     * @return 到本地日期短型
     */
    public static String toLocalShortDate(long date, Locale locale) {
        return toDate(date, DateFormat.SHORT, locale);
    }

    /**
     * 將long型時間格式化成本地MEDIUM格式的日期
     * 
     * @param date long型時間原型
     * @param locale
     * @return 到本地日期中型
     */
    public static String toLocalMediumDate(long date, Locale locale) {
        return toDate(date, DateFormat.MEDIUM, locale);
    }

    /**
     * 將long型時間格式化成本地LONG格式的日期
     * 
     * @param date long型時間原型
     * @param locale
     * @return 到本地日期長型
     */
    public static String toLocalLongDate(long date, Locale locale) {
        return toDate(date, DateFormat.LONG, locale);
    }

    /**
     * 將long型時間格式化成本地FULL格式的日期
     * 
     * @param date long型時間原型
     * @param locale
     * @return 到本地日期全型
     */
    public static String toLocalFullDate(long date, Locale locale) {
        return toDate(date, DateFormat.FULL, locale);
    }

    /**
     * The style constant selects the locale's own layout. SHORT is numeric and compact, while LONG
     * and FULL spell out names.
     */
    private static String toDate(long date, int style, Locale locale) {
        Calendar cal = EraCalendar.long2Cal(date);
        return DateFormat.getDateInstance(style, locale).format(cal.getTime());
    }

    /**
     * 將long型時間格式化成本地SHORT格式的時間
     * 
     * @param time long型時間原型
     * @param locale
     * @return 到本地時間短型
     */
    public static String toLocalShortTime(long time, Locale locale) {
        return toTime(time, DateFormat.SHORT, locale);
    }

    /**
     * 將long型時間格式化成本地MEDIUM格式的時間
     * 
     * @param time long型時間原型
     * @param locale
     * @return 到本地時間中型
     */
    public static String toLocalMediumTime(long time, Locale locale) {
        return toTime(time, DateFormat.MEDIUM, locale);
    }

    /**
     * 將long型時間格式化成本地LONG格式的時間
     * 
     * @param time long型時間原型
     * @param locale
     * @return 到本地時間長型
     */
    public static String toLocalLongTime(long time, Locale locale) {
        return toTime(time, DateFormat.LONG, locale);
    }

    /**
     * 將long型時間格式化成本地FULL格式的時間
     * 
     * @param time long型時間原型
     * @param locale
     * @return 到本地時間全型
     */
    public static String toLocalFullTime(long time, Locale locale) {
        return toTime(time, DateFormat.FULL, locale);
    }

    private static String toTime(long time, int style, Locale locale) {
        Calendar cal = EraCalendar.long2Cal(time);
        return DateFormat.getTimeInstance(style, locale).format(cal.getTime());
    }

    /**
     * 將long型時間格式化成本地SHORT格式的日期時間
     * 
     * @param datetime long型時間原型
     * @param locale
     * @return 到本地日期時間短型
     */
    public static String toLocalShortDateTime(long datetime, Locale locale) {
        return toDateTime(datetime, DateFormat.SHORT, locale);
    }

    /**
     * 將long型時間格式化成本地MEDIUM格式的日期時間
     * 
     * @param datetime long型時間原型
     * @param locale
     * @return 到本地日期時間中型
     */
    public static String toLocalMediumDateTime(long datetime, Locale locale) {
        return toDateTime(datetime, DateFormat.MEDIUM, locale);
    }

    /**
     * 將long型時間格式化成本地LONG格式的日期時間
     * 
     * @param datetime long型時間原型
     * @param locale
     * @return 到本地日期時間長型
     */
    public static String toLocalLongDateTime(long datetime, Locale locale) {
        return toDateTime(datetime, DateFormat.LONG, locale);
    }

    /**
     * 將long型時間格式化成本地FULL格式的日期時間
     * 
     * @param datetime long型時間原型
     * @param locale
     * @return 到本地日期時間全型
     */
    public static String toLocalFullDateTime(long datetime, Locale locale) {
        return toDateTime(datetime, DateFormat.FULL, locale);
    }

    private static String toDateTime(long datetime, int style, Locale locale) {
        Calendar cal = EraCalendar.long2Cal(datetime);
        // The same style is used for both the date part and the time part.
        return DateFormat.getDateTimeInstance(style, style, locale).format(cal.getTime());
    }

    /**
     * 將long型時間格式化成自定義格式的日期
     * 
     * @param date long型時間原型
     * @param locale
     * @param pattern
     */
    public static String toCustomDate(long date, Locale locale, String pattern) {
        Calendar cal = EraCalendar.long2Cal(date);
        // The formatter is taken from the locale before its pattern is replaced. Month names,
        // weekday names and AM/PM markers therefore still follow the locale. The cast relies on
        // the factory returning a SimpleDateFormat.
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.FULL, locale);
        sdf.applyPattern(pattern);
        return sdf.format(cal.getTime());
    }

    /**
     * 將long型時間格式化成自定義格式的時間
     * 
     * @param time long型時間原型
     * @param locale
     * @param pattern
     */
    public static String toCustomTime(long time, Locale locale, String pattern) {
        Calendar cal = EraCalendar.long2Cal(time);
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.FULL, locale);
        sdf.applyPattern(pattern);
        return sdf.format(cal.getTime());
    }

    /**
     * 將long型時間格式化成自定義格式的日期時間
     * 
     * @param datetime long型時間原型
     * @param locale
     * @param pattern
     */
    public static String toCustomDateTime(long datetime, Locale locale, String pattern) {
        Calendar cal = EraCalendar.long2Cal(datetime);
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, locale);
        sdf.applyPattern(pattern);
        return sdf.format(cal.getTime());
    }

    /**
     * 將本地時間解析成Date（只轉換日期）
     * @param source 源時間
     * @param locale
     * @param pattern
     */
    public static Date fromLocalDate(String source, Locale locale, String pattern) {
        try {
            SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.FULL, locale);
            sdf.applyPattern(pattern);
            // parse is lenient by default and reads from the start of the text, ignoring anything
            // after the match. Text that does not match becomes a UtilsException carrying the
            // ParseException.
            return sdf.parse(source);
        } catch (ParseException e) {
            throw new UtilsException(e.getMessage(), e);
        }
    }

    /**
     * 將本地日期時間轉成long（只轉換日期）
     * @param source 源原日期
     * @param locale
     * @param pattern
     * @return yyyyMMdd
     */
    public static long fromLocalDate2Long(String source, Locale locale, String pattern) {
        // Calendar.getInstance uses the default time zone, which is the zone the parse used. The
        // fields read back therefore match what was parsed.
        Calendar cal = Calendar.getInstance();
        cal.setTime(fromLocalDate(source, locale, pattern));
        // A date-only pattern leaves the time at midnight, and only the date part is returned.
        return EraCalendar.get(EraCalendar.cal2Long(cal), EraCalType.date);
    }

    /**
     * 將本地時間解析成Date（只轉換時間）
     * @param source 源時間
     * @param locale
     * @param pattern
     */
    public static Date fromLocalTime(String source, Locale locale, String pattern) {
        try {
            SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.FULL, locale);
            sdf.applyPattern(pattern);
            return sdf.parse(source);
        } catch (ParseException e) {
            throw new UtilsException(e.getMessage(), e);
        }
    }

    /**
     * 將本地日期時間轉成long（只轉換時間）
     * @param source 源原時間
     * @param locale
     * @param pattern
     * @return HHmmss
     */
    public static long fromLocalTime2Long(String source, Locale locale, String pattern) {
        Calendar cal = Calendar.getInstance();
        // A time-only pattern parses onto the epoch day, and only the time part is returned.
        cal.setTime(fromLocalTime(source, locale, pattern));
        return EraCalendar.get(EraCalendar.cal2Long(cal), EraCalType.time);
    }
}
