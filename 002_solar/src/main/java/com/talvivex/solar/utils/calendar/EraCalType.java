package com.talvivex.solar.utils.calendar;

/**
 * Field selector for EraCalendar; get, adjust and getDifference each accept only some of these
 * values.
 */
public enum EraCalType {

    /** 秒 */
    sec,
    /** 分 */
    min,
    /** 时 */
    hour,
    /** 星期 */
    dayOfWeek,
    /** 日 */
    dayOfMonth,
    /** 年的第几天 */
    dayOfYear,
    /** 年的第几周 */
    wek,
    /** 月 */
    mon,
    /** 年 */
    year,
    /** 时分秒 */
    time,
    /** 年月日 */
    date,
    /** 年月日时分秒 */
    datetime,
    /** 时区 */
    timezone;
}
