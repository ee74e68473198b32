/*
 * Splits an assignment-like string on '=' and keeps the trimmed left side, only when exactly two
 * parts result.
 */
package com.talvivex.solar.utils.parsing;

import org.apache.commons.lang.StringUtils;

/**
 * 转换属性
 * 
 */
public class MethodELParser {

    private String result;

    public void parser(String el) {
        String[] split = StringUtils.split(el, '=');
        if (split.length == 2) {
            result = split[0].trim();
        }
    }
}
