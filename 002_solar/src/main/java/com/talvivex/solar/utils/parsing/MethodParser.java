package com.talvivex.solar.utils.parsing;

import java.lang.reflect.Method;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.lang.ClassUtils;

/**
 * 根据方法名和参数名转换方法
 * <p>
 */
public class MethodParser {

    /**
     * Resolves "name" or "name(type,...)" to a public method of the target's class.
     */
    public static Method parse(Object target, String name) {
        String methodName = getMethodName(name);
        String[] params = getParameters(name);
        // Without parentheses the first public method with that name is returned, and which
        // overload comes first is not fixed.
        if (params == null) {
            Method[] methods = target.getClass().getMethods();
            for (Method method : methods) {
                if (method.getName().equals(methodName)) {
                    return method;
                }
            }
            throw new NoSuchMethodError(name);
        } else {
            Class<?>[] clazz = new Class<?>[params.length];
            try {
                for (int i = 0; i < clazz.length; i++) {
                    clazz[i] = ClassUtils.getClass(params[i]);
                }
                // The result can be null when no accessible method matches the types.
                return MethodUtils.getMatchingAccessibleMethod(target.getClass(), methodName, clazz);
            } catch (Exception e) {
                throw new NoSuchMethodError(name);
            }
        }
    }

    /**
     * Without '(' the name is returned as given, untrimmed.
     */
    private static String getMethodName(String name) {
        String temp = name.trim();
        int start = temp.indexOf('(');
        if (start < 0) {
            return name;
        }
        return temp.substring(0, temp.indexOf('('));
    }

    /**
     * Return method parameters in an array of String, if it contains none
     * argument, a empty array will be returned and if not parameter is
     * specified, return null .
     */
    public static String[] getParameters(String el) {
        String temp = el.trim();
        int from = temp.indexOf('(');
        if (from < 0) {
            return null;
        }

        if (temp.indexOf(')') < 0) {
            throw new NoSuchMethodError(el);
        }

        // Uses the first '(' and the first ')', so "f()" gives an empty array.
        String source = temp.substring(from + 1, temp.indexOf(')'));
        source = source.trim();
        if (source.length() == 0) {
            return new String[0];
        } else {
            // Spaces around the commas are dropped, so "f(int, long)" yields "long".
            return source.split("\\s*,\\s*");
        }
    }
}
