package com.talvivex.solar.utils.calendar;

/**
 * Unit letter at the end of an adjustDate expression, such as "3M"; matched case-insensitively.
 */
public enum AdjustExpType {
    /** 自然日 */
    D,
    /** 周 */
    W,
    /** 月 */
    M,
    /** 年 */
    Y;
}
