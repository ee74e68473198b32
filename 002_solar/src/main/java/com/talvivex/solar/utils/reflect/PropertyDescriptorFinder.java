/*
 * Builds a java.beans PropertyDescriptor for a named property of a class, rejects null arguments
 * and rethrows introspection failures as the unchecked SolarException.
 */
package com.talvivex.solar.utils.reflect;

import com.talvivex.solar.SolarException;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * Description: 查找 {@link java.beans.PropertyDescriptor}
 * <p/>
 */
public class PropertyDescriptorFinder {

    public static <T> PropertyDescriptor findPropertyDescriptor(Class<T> clazz, String property) {
        if (clazz == null || property == null) {
            throw new IllegalArgumentException("parameter can't be null");
        }
        try {
            genKey(clazz, property);
            // A new descriptor is built on every call; the JavaBeans constructor looks for
            // isX/getX and setX accessors and throws IntrospectionException when they are missing.
            return new PropertyDescriptor(property, clazz);
        } catch (IntrospectionException e) {
            throw new SolarException(e.getMessage(), e);
        }
    }

    private static <T> String genKey(Class<T> clazz, String property) {
        StringBuilder sb = new StringBuilder();
        sb.append(clazz.getName()).append(".").append(property);
        return sb.toString();
    }
}
