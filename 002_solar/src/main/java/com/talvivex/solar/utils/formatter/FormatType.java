/*
 * Formatting modes that callers pass to the width-based NumberFormatter methods.
 */
package com.talvivex.solar.utils.formatter;

public enum FormatType {

    normal, split, withoutDecPoint, leftZero, leftSpace,rightSpace
    
}
