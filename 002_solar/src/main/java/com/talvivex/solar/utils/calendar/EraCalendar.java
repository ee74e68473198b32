/*
 * Converts between Calendar objects and packed decimal date-times of the form yyyyMMddHHmmss, and
 * does date arithmetic, field reads and calendar tests on those packed values. Nearly every public
 * method unpacks its argument with long2Cal, works on the Calendar and packs the result back with
 * cal2Long, so callers only handle longs. long2Cal also accepts a bare yyyyMMdd date or HHmmss
 * time and fills the missing fields from the current moment. Results on such input therefore
 * depend on when they run. Range checks happen while unpacking, and unsupported types log a
 * warning and raise UtilsException.
 */
package com.talvivex.solar.utils.calendar;

import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.utils.UtilsConstants;
import com.talvivex.solar.utils.UtilsException;
import com.talvivex.solar.utils.UtilsExceptionInfo;
import com.talvivex.solar.utils.formatter.DateFormatter;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 日历类
 *
 */
public class EraCalendar {

    /**
     * 日志句柄
     */
    private static final Log LOGGER = LogFactory.getLogger(EraCalendar.class);
    /**
     * 掩码数
     */
    public static final int DATEMASK = 100000000;
    /**
     * Six decimal digits for HHmmss; cal2Long multiplies the composed date by this to leave room
     * for the time.
     */
    public static final int TIMEMASK = 1000000;
    private static final int TENDAYS_10 = 10;
    private static final int TENDAYS_20 = 20;
    private static final int MONTH_BEGIN = 1;
    /**
     * 年月日
     */
    private static final int M_M_MASK = 100;
    /**
     * Place values used by compose and splitTo3Part: the first part is multiplied by Y_H_MASK, the
     * second by M_M_MASK, and the third is taken as is.
     */
    private static final int Y_H_MASK = 10000;
    /**
     * 每月各有多少天
     */
    private static final int[] MONTH_DAYS = new int[] { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
    /**
     * 每月各有多少天（闰年）
     */
    private static final int[] LEAP_YEAR_MONTH_DAYS = new int[] { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

    /**
     * Current moment in packed yyyyMMddHHmmss form, to the second.
     */
    public static long getCurrent() {
        return cal2Long(Calendar.getInstance());
    }

    /**
     * Reads one field of the current moment; the same type rules as get(Calendar, EraCalType)
     * apply.
     */
    public static int getCurrent(EraCalType type) {
        return get(Calendar.getInstance(), type);
    }

    public static int get(long datetime, EraCalType type) {
        // Unpacks with long2Cal, so a bare date or time supplies only those fields and the rest
        // come from the current moment.
        Calendar cal = EraCalendar.long2Cal(datetime);
        return get(cal, type);
    }

    /**
     * 根据EraCalType数值获得输入的日历对象中对应的部分
     * 
     * @param cal
     * @param type
     * @return
     */
    private static int get(Calendar cal, EraCalType type) {

        // Composite types pack three fields into one int: for 2024-03-15 10:20:30, date gives
        // 20240315 and time gives 102030. dayOfWeek through year read single fields, and datetime
        // and timezone have no case, so they throw.
        switch (type) {
        case sec:
            return cal.get(Calendar.SECOND);
        case min:
            return cal.get(Calendar.MINUTE);
        case hour:
            return cal.get(Calendar.HOUR_OF_DAY);
        case dayOfWeek:
            return cal.get(Calendar.DAY_OF_WEEK);
        case dayOfMonth:
            return cal.get(Calendar.DAY_OF_MONTH);
        case dayOfYear:
            return cal.get(Calendar.DAY_OF_YEAR);
        case wek:
            return cal.get(Calendar.WEEK_OF_YEAR);
        case mon:
            // Calendar months are zero-based; adding 1 gives 1-12.
            return cal.get(Calendar.MONTH) + 1;
        case year:
            return cal.get(Calendar.YEAR);
        case time:
            return compose(get(cal, EraCalType.hour), get(cal, EraCalType.min), get(cal, EraCalType.sec));
        case date:
            return compose(get(cal, EraCalType.year), get(cal, EraCalType.mon), get(cal, EraCalType.dayOfMonth));
        default:
            LOGGER.warn("未知的类型:{}", new Object[] { type });
            throw new UtilsException(UtilsExceptionInfo.unknown_type);
        }
    }

    /**
     * 得到旬的信息，日期调整为所在旬的最后一天
     * 
     * @param datetime
     * @return
     */
    public static long getTenDay(long datetime) {

        Calendar cal = long2Cal(datetime);
        cal.set(Calendar.DAY_OF_MONTH, getTenDay(cal));
        return cal2Long(cal);
    }

    private static int getTenDay(Calendar cal) {
        // Ten-day period end: days 1-10 map to 10, days 11-20 map to 20, and later days map to the
        // month's last day, so 25 Feb 2023 maps to 28.
        int day = get(cal, EraCalType.dayOfMonth);
        int tenDay = 0;
        if (day <= TENDAYS_10) {
            tenDay = TENDAYS_10;
        } else if (day > TENDAYS_10 && day <= TENDAYS_20) {
            tenDay = TENDAYS_20;
        } else {
            tenDay = getMonthEndDay(cal);
        }
        return tenDay;
    }

    /**
     * 得到月末
     * 
     * @param datetime
     * @return
     */
    public static long getMonthEnd(long datetime) {
        Calendar cal = EraCalendar.long2Cal(datetime);
        // Only the day changes; year, month and time of day are kept.
        cal.set(Calendar.DAY_OF_MONTH, getMonthEndDay(cal));
        return cal2Long(cal);
    }

    /**
     * 日期调整，返回调整后的long型日期
     * 
     * @param datetime
     * @param exp( 按照默认模式（非月末模式）)
     * @return
     */
    public static long adjustDate(long datetime, String exp) {
        return adjustDate(datetime, exp, 1, false);
    }

    /**
     * 日期调整，返回调整后的long型日期
     * 
     * @param datetime
     * @param exp(表达式，需要符合AdjustExpType定义)
     * @param times(调整次数)
     * @param monthEnd(特殊处理月末，处理该逻辑后，
     *            如果{@param datetime}是自然月的月末，计算完成后结果为该月最后一天；<br>
     *            如果{@param datetime}不是自然月的月末，则按照正常逻辑计算后结果)
     * @return
     */
    public static long adjustDate(long datetime, String exp, int times, boolean monthEnd) {
        // exp is a signed integer followed by one type letter, so "-3m" means minus three months;
        // the letter is upper-cased, so case does not matter. A non-numeric prefix throws
        // NumberFormatException, and an unknown letter throws IllegalArgumentException from
        // valueOf.
        int len = exp.length();
        if (len < 2) {
            LOGGER.warn("表达式不正确:{}", new Object[] { exp });
            throw new UtilsException(UtilsExceptionInfo.expression_incorrect);
        }
        int amt = Integer.valueOf(exp.substring(0, len - 1));
        // times multiplies the step, so "2M" with times 3 moves six months.
        amt *= times;
        String type = exp.substring(len - 1);
        AdjustExpType ct = AdjustExpType.valueOf(type.toUpperCase());
        long nextDate = 0;
        switch (ct) {
        case D:
            // Day and week steps return at once, so the month-end rule below never applies to
            // them.
            return adjust(datetime, amt, EraCalType.dayOfMonth);

        case W:
            return adjust(datetime, amt, EraCalType.wek);

        case M:
            nextDate = adjust(datetime, amt, EraCalType.mon);
            break;
        case Y:
            nextDate = adjust(datetime, amt, EraCalType.year);
            break;
        default:
            LOGGER.warn("未知的类型:{}", new Object[] { ct });
            throw new UtilsException(UtilsExceptionInfo.unknown_type);
        }
        // Month-end snapping applies only to M and Y steps whose start date is the last day of its
        // month. For example, 2024-02-29 plus 1M gives 2024-03-29 from Calendar.add and is then
        // moved to 2024-03-31. 2024-02-28 is not a month end in a leap year, so it stays at
        // 2024-03-28.
        if (monthEnd && nextDate > 0) {
            if (isMonthEnd(datetime)) {
                return getMonthEnd(nextDate);
            }
        }

        return nextDate;
    }

    /**
     * 调整时区
     * 
     * @param datetime
     * @param fromTZ
     * @param toTZ
     * @return
     */
    public static long adjustTimeZone(long datetime, String fromTZ, String toTZ) {
        Calendar cal = EraCalendar.long2Cal(datetime);
        TimeZone fromTimeZone = TimeZone.getTimeZone(fromTZ);
        TimeZone toTimeZone = TimeZone.getTimeZone(toTZ);
        // Shifts by the difference of raw offsets only, so daylight-saving offsets are not
        // included. TimeZone.getTimeZone gives GMT for an unrecognised id, which contributes an
        // offset of zero.
        cal.add(Calendar.MILLISECOND, toTimeZone.getRawOffset() - fromTimeZone.getRawOffset());
        return cal2Long(cal);
    }

    /**
     * 日期调整，返回调整后的long型日期
     * 
     * @param datetime
     * @param amt
     * @param type
     * @return
     */
    public static long adjust(long datetime, int amt, EraCalType type) {
        Calendar cal = long2Cal(datetime);

        int field = 0;
        // Only single-unit fields are allowed; dayOfWeek, dayOfYear and the composite types throw.
        switch (type) {
        case sec:
            field = Calendar.SECOND;
            break;
        case min:
            field = Calendar.MINUTE;
            break;
        case hour:
            field = Calendar.HOUR_OF_DAY;
            break;
        case dayOfMonth:
            field = Calendar.DAY_OF_MONTH;
            break;
        case wek:
            field = Calendar.WEEK_OF_YEAR;
            break;
        case mon:
            field = Calendar.MONTH;
            break;
        case year:
            field = Calendar.YEAR;
            break;
        default:
            LOGGER.warn("未知的类型:{}", new Object[] { type });
            throw new UtilsException(UtilsExceptionInfo.unknown_type);
        }
        // Calendar.add carries into larger fields and clamps the day when the target month is
        // shorter, so Jan 31 plus one month gives Feb 28 or 29.
        cal.add(field, amt);
        return cal2Long(cal);
    }

    /**
     * 得到差分数值，具体返回值可以通过EraCalType中对应的类型来指定，表示需要计算的区间
     * 
     * @param datetime1
     * @param datetime2
     * @param type
     *            （可选值sec,min,hour,wek,mon,year,date）
     * @return
     */
    public static int getDifference(long datetime1, long datetime2, EraCalType type) {

        Calendar cal1 = long2Cal(datetime1);
        Calendar cal2 = long2Cal(datetime2);
        long t1 = cal1.getTimeInMillis();
        long t2 = cal2.getTimeInMillis();
        // The millisecond difference is divided by the unit and truncated toward zero, so 47 hours
        // gives 1 for date and -47 hours gives -1.
        long sub = t1 - t2;
        long base = 0;
        switch (type) {
        case sec:
            base = UtilsConstants.MS_PER_S_LONG;
            break;
        case min:
            base = UtilsConstants.SEC_OF_MIN * UtilsConstants.MS_PER_S_LONG;
            break;
        case hour:
            base = UtilsConstants.SEC_OF_HOUR * UtilsConstants.MS_PER_S_LONG;
            break;
        case wek:
            base = UtilsConstants.SEC_OF_WEEK * UtilsConstants.MS_PER_S_LONG;
            break;
        case mon:
            // Months and years are counted from calendar fields rather than elapsed time, because
            // their lengths vary.
            return getMonthDiff(cal1, cal2);
        case year:
            return getYearDiff(cal1, cal2);
        case date:
            base = UtilsConstants.SEC_OF_DAY * UtilsConstants.MS_PER_S_LONG;
            break;
        default:
            LOGGER.warn("未知的类型:{}", new Object[] { type });
            throw new UtilsException(UtilsExceptionInfo.unknown_type);
        }
        return (int) (sub / base);
    }

    /**
     * 按年、月计算相差的整年数，不考虑日
     * 
     * @param cal1
     * @param cal2
     * @return <br>
     *         1988-9-12 ~ 1989-4-11 0 <br>
     *         1988-9-12 ~ 1990-4-11 1 <br>
     *         1988-9-12 ~ 1990-9-12 2 <br>
     *         1989-9-1 ~ 1990-8-30 0 <br>
     *         1989-9-1 ~ 1990-8-31 0 <br>
     *         1989-9-1 ~ 1990-9-1 1
     */
    private static int getYearDiff(Calendar cal1, Calendar cal2) {
        int year1 = get(cal1, EraCalType.year);
        int month1 = get(cal1, EraCalType.mon);
        int year2 = get(cal2, EraCalType.year);
        int month2 = get(cal2, EraCalType.mon);
        // The result's sign follows cal1 minus cal2, and only months are compared, not days. cal1
        // 1990-09 with cal2 1988-09 gives 2, while cal1 1990-04 with cal2 1988-09 gives 1, because
        // April comes before September.
        if (year2 == year1) {
            return 0;
        }
        boolean aGreatB = true;
        int v = 0;
        // Swapping puts the later year first so one formula serves both orders; the sign is
        // restored at the end.
        if (year1 < year2) {// 交换
            aGreatB = false;
            int tmp = 0;
            tmp = year1;
            year1 = year2;
            year2 = tmp;
            tmp = month1;
            month1 = month2;
            month2 = tmp;
        }
        if (year1 - year2 == 1) {
            if (month1 < month2) {
                v = 0;
            } else {
                v = 1;
            }
        } else {
            if (month1 < month2) {
                v = year1 - year2 - 1;
            } else {
                v = year1 - year2;
            }
        }
        if (aGreatB) {
            return v;
        } else {
            return -1 * v;
        }
    }

    /**
     * 按年、月计算相差的月数，不考虑日
     * 
     * @param cal1
     * @param cal2
     * @return
     */
    private static int getMonthDiff(Calendar cal1, Calendar cal2) {
        int year1 = get(cal1, EraCalType.year);
        int month1 = get(cal1, EraCalType.mon);
        int year2 = get(cal2, EraCalType.year);
        int month2 = get(cal2, EraCalType.mon);
        if (year2 == year1) {
            return month1 - month2;
        }
        boolean aGreatB = true;
        if (year1 < year2) {// 交换
            aGreatB = false;
            int tmp = 0;
            tmp = year1;
            year1 = year2;
            year2 = tmp;
            tmp = month1;
            month1 = month2;
            month2 = tmp;
        }
        // For cal1 2024-02 and cal2 2023-11 this is one year of MON_OF_YEAR months plus 2 minus
        // 11. The swap and the final negation give the same value as the formula on the unswapped
        // fields.
        int v = (year1 - year2) * UtilsConstants.MON_OF_YEAR + month1 - month2;
        if (aGreatB) {
            return v;
        } else {
            return -1 * v;
        }
    }

    /**
     * 是否是周末
     * 
     * @param datetime
     * @return
     */
    public static boolean isWeekEnd(long datetime) {
        // Any day that is not Monday to Friday, which here means Saturday or Sunday.
        return !isWorkingDay(datetime);
    }

    /**
     * 是否是旬
     * 
     * @param datetime
     * @return
     */
    public static boolean isTenDay(long datetime) {
        Calendar cal = long2Cal(datetime);
        // True on the 10th, the 20th and the last day of the month.
        if (get(cal, EraCalType.dayOfMonth) == getTenDay(cal)) {
            return true;
        }
        return false;
    }

    /**
     * 是否是月初
     * 
     * @param datetime
     * @return
     */
    public static boolean isMonthBegin(long datetime) {
        Calendar cal = long2Cal(datetime);
        if (get(cal, EraCalType.dayOfMonth) == MONTH_BEGIN) {
            return true;
        }
        return false;
    }

    /**
     * 是否是月末
     * 
     * @param datetime
     * @return
     */
    public static boolean isMonthEnd(long datetime) {
        Calendar cal = long2Cal(datetime);
        if (get(cal, EraCalType.dayOfMonth) == getMonthEndDay(cal)) {
            return true;
        }
        return false;
    }

    /**
     * 得到月末最后一天
     * 
     * @param cal
     * @return
     */
    private static int getMonthEndDay(Calendar cal) {
        // MONTH is zero-based, so it indexes the twelve-entry tables directly.
        int monthIdx = cal.get(Calendar.MONTH);
        if (isLeapYear(cal)) {
            return LEAP_YEAR_MONTH_DAYS[monthIdx];
        }
        return MONTH_DAYS[monthIdx];
    }

    /**
     * 周一到周五都是工作日
     * 
     * @param datetime
     * @return
     */
    public static boolean isWorkingDay(long datetime) {
        Calendar cal = long2Cal(datetime);
        int weekDay = get(cal, EraCalType.dayOfWeek);
        // 根据区分是否是工作日，可以在下面条件中修改
        if (weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY) {
            return false;
        }
        return true;
    }

    /**
     * 是否是润年
     * 
     * @param datetime
     * @return
     */
    public static boolean isLeapYear(long datetime) {
        Calendar cal = EraCalendar.long2Cal(datetime);
        return isLeapYear(cal);
    }

    private static boolean isLeapYear(Calendar cal) {
        // Requires a GregorianCalendar; any other Calendar subclass fails the cast with
        // ClassCastException.
        GregorianCalendar gcal = (GregorianCalendar) cal;
        return gcal.isLeapYear(get(cal, EraCalType.year));
    }

    /**
     * 日期比较
     * 
     * @param datetime1
     * @param datetime2
     * @return
     */
    public static int compare(long datetime1, long datetime2) {
        Calendar cal1 = EraCalendar.long2Cal(datetime1);
        Calendar cal2 = EraCalendar.long2Cal(datetime2);
        // Compares instants in milliseconds and returns a negative, zero or positive value.
        return cal1.compareTo(cal2);
    }

    /**
     * datetime1与datetime2相差的天数（datetime1减datetime2）除以freq，余数舍去
     * 
     * @param datetime1
     * @param datetime2
     * @param freq
     * @return
     */
    public static int times(long datetime1, long datetime2, int freq) {
        int day = getDifference(datetime1, datetime2, EraCalType.date);
        // Integer division truncates toward zero; a freq of zero throws ArithmeticException.
        return day / freq;
    }

    /**
     * long型日期时间转换为日历类
     * 
     * @param datetime
     * @return
     */
    public static Calendar long2Cal(long datetime) {
        int date = -1;
        int time = -1;
        Calendar cal = Calendar.getInstance();
        // Milliseconds are cleared so that packed values convert back and forth with no sub-second
        // remainder.
        cal.set(Calendar.MILLISECOND, 0);
        // Values above DATEMASK carry both date and time, and values below TIMEMASK carry only a
        // time. Anything in between is an eight-digit date. Fields that are not parsed keep the
        // current moment's values; milliseconds are always 0.
        if (datetime > DATEMASK) {
            date = DateFormatter.splitDate(datetime);
            time = DateFormatter.splitTime(datetime);
        } else if (datetime < TIMEMASK) {
            time = DateFormatter.splitTime(datetime);
        } else {
            date = DateFormatter.splitDate(datetime);
        }
        if (date >= 0) {
            int[] v = splitTo3Part(date);
            // Day 1 first, so today's day (29-31) cannot roll the new year/month into the next month.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            // Each field is checked before it is set, so an out-of-range value throws instead of
            // being rolled over by the lenient Calendar. Year and month come first because the
            // day's actual maximum depends on them, so 2023-02-30 is rejected.
            checkField(cal, Calendar.YEAR, v[0]);
            cal.set(Calendar.YEAR, v[0]);
            checkField(cal, Calendar.MONTH, v[1] - 1);
            cal.set(Calendar.MONTH, v[1] - 1);
            checkField(cal, Calendar.DAY_OF_MONTH, v[2]);
            cal.set(Calendar.DAY_OF_MONTH, v[2]);
        }
        if (time >= 0) {
            int[] v = splitTo3Part(time);
            checkField(cal, Calendar.HOUR_OF_DAY, v[0]);
            cal.set(Calendar.HOUR_OF_DAY, v[0]);
            checkField(cal, Calendar.MINUTE, v[1]);
            cal.set(Calendar.MINUTE, v[1]);
            checkField(cal, Calendar.SECOND, v[2]);
            cal.set(Calendar.SECOND, v[2]);
        }
        return cal;
    }

    /**
     * 日历类转换为long int型日期
     * 
     * @param cal
     * @return
     */
    public static long cal2Long(Calendar cal) {
        // Starting at 1L and multiplying keeps the arithmetic in long, so the date part is widened
        // before the shift by TIMEMASK. For 2024-03-15 10:20:30 this gives 20240315 * 1000000 +
        // 102030 = 20240315102030; milliseconds are dropped.
        long datetime = 1L;
        int year = get(cal, EraCalType.year);
        int month = get(cal, EraCalType.mon);
        int day = get(cal, EraCalType.dayOfMonth);
        int hour = get(cal, EraCalType.hour);
        int minute = get(cal, EraCalType.min);
        int second = get(cal, EraCalType.sec);
        datetime *= compose(year, month, day);
        datetime *= TIMEMASK;
        datetime += compose(hour, minute, second);
        return datetime;
    }

    /**
     * 把int型日期转换为对应的Date类
     * 
     * @param datetime
     * @return
     */
    public static Date long2Date(long datetime) {
        Calendar cal = long2Cal(datetime);
        // The Date holds the unpacked instant with milliseconds set to zero by long2Cal.
        return cal.getTime();
    }

    /**
     * 把Date类转换成long整数
     * 
     * @param date
     * @return
     */
    public static long date2Long(Date date) {
        // Uses the default time zone, so the packed fields are local wall-clock values.
        Calendar cal = Calendar.getInstance();

        cal.setTime(date);
        return cal2Long(cal);
    }

    private static int compose(int field1, int field2, int field3) {
        // compose(2024, 3, 15) is 20240315; the second and third parts must be below 100 to stay
        // separable.
        return field1 * Y_H_MASK + field2 * M_M_MASK + field3;
    }

    private static void checkField(Calendar cal, int field, int value) {
        // Actual bounds depend on fields already set, so day-of-month allows 29 only in a
        // leap-year February.
        int min = cal.getActualMinimum(field);
        int max = cal.getActualMaximum(field);
        LOGGER.debug("在此日历类[{}]下本字段[{}]接受范围[{},{}]，输入值为[{}]", new Object[] { cal, field, min, max, value });
        if (value > max || value < min) {
            LOGGER.warn("在此日历类[{}]下本字段[{}]无法接受此值[{}]，超越本字段接受范围[{},{}]", new Object[] { cal, field, value,
                    min, max });
            throw new UtilsException(UtilsExceptionInfo.out_of_scope);
        }
    }

    /**
     * 将输入整型数字拆分为三个独立数字，第一个数字取万位及以上部分，后两个各取两位
     * 
     * @param value
     * @return
     */
    public static int[] splitTo3Part(int value) {
        // 20240315 splits into 2024, 3 and 15, and 102030 into 10, 20 and 30; the first part has
        // no upper bound.
        int v1 = value / Y_H_MASK;
        int v2 = value / M_M_MASK % M_M_MASK;
        int v3 = value % M_M_MASK;
        return new int[] { v1, v2, v3 };
    }
}
