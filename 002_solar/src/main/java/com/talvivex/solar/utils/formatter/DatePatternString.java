/*
 * Named date and time layouts, each resolving to a pattern string through the array below; the
 * constants and array entries must stay in the same order.
 */
package com.talvivex.solar.utils.formatter;

public enum DatePatternString {

    ymd_short, ymd_long, mdy_short, dmy_short, hms_12, hms_24, hm_12, hm_24;

    // indexed by ordinal()
    private static final String[] PATTERN = new String[] {
            "yy-M-d",
            "yyyy-M-d",
            "M/d/yy",
            "d/M/yy",
            "K:m:s a",
            "H:m:s",
            "K:m a",
            "H:m",
    };

    public String getPattern() {
        return PATTERN[ordinal()];
    }

}
