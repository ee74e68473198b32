/*
 * Reflection and serialization helpers. They read a property from a bean or map, convert values to
 * scalar, array or list targets with Commons BeanUtils converters, and serialize objects to bytes
 * and back. convert is the general entry point, and convertArray calls it for each element.
 * convertList and the list path of convertArray instead build beans from maps. Failures in
 * reading, populating and serializing are rethrown as UtilsException.
 */
package com.talvivex.solar.utils.bean;

import com.alibaba.fastjson.JSONObject;
import com.talvivex.solar.utils.UtilsException;
import com.talvivex.solar.utils.classes.BMMUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.ClassUtils;

public class ObjectUtils {
    /**
     * A map is read by key, giving its raw value or null; other beans go through BeanUtils, which
     * returns the property as a String. Any exception is replaced by a UtilsException naming the
     * property and the class, without the original cause.
     */
    public static Object getProperty(Object bean, String name) {
        try {
            if (bean instanceof Map) {
                return ((Map<?, ?>) bean).get(name);
            }
            return BeanUtils.getProperty(bean, name);
        } catch (Exception e) {
            throw new UtilsException(
                    "cannot get property {} of {}", name, bean.getClass().getName());
        }
    }

    @SuppressWarnings("unchecked")
    public static Object convertArray(Object value, final Class<?> type) {
        Object newValue = null;
        // Array input: each element passes through convert to the component type, so String[]
        // {"1","2"} with int[].class yields int[] {1, 2}.
        if (value.getClass().isArray()) {
            int len = Array.getLength(value);
            newValue = Array.newInstance(type.getComponentType(), len);
            for (int i = 0; i < len; i++) {
                Array.set(newValue, i, convert(Array.get(value, i), type.getComponentType()));
            }
            return newValue;
        } else {
            // List<JSONObject>
            List<JSONObject> list = (List<JSONObject>) value;
            int len = list.size();
            newValue = Array.newInstance(type.getComponentType(), len);
            for (int i = 0; i < len; i++) {
                try {
                    Object o = list.get(i);
                    if (o instanceof Map) {
                        Object bean = type.getComponentType().newInstance();
                        BeanUtils.populate(bean, (Map<String, ? extends Object>) list.get(i));
                        Array.set(newValue, i, bean);
                    } else {
                        Array.set(newValue, i, o);
                    }
                } catch (Exception e) {
                    throw new UtilsException(
                            "converArray populate {}, error : {}", type.getComponentType(), e);
                }
            }
            return newValue;
        }
    }

    @SuppressWarnings("unchecked")
    public static Object convertList(final Object value, final Class<?> type) {

        List<?> list = (List<?>) value;

        int len = list.size();
        // Only the first element is checked; if it already matches the type, the input list itself
        // is returned, not a copy.
        if (len > 0 && ClassUtils.isAssignable(list.get(0).getClass(), type)) {
            return value;
        }

        // Otherwise each element is taken as a map and turned into a bean by BMMUtil.populate, in
        // a new list. An empty list skips the check and yields a new empty list.
        List<Map<String, Object>> ls = (List<Map<String, Object>>) value;
        List<Object> newValue = new ArrayList<Object>();
        for (int i = 0; i < len; i++) {
            try {
                Object bean = BMMUtil.populate(ls.get(i), type);
                newValue.add(bean);
            } catch (Exception e) {
                throw new UtilsException(
                        "converList populate {}, error : {}", type.getComponentType(), e);
            }
        }

        return newValue;
    }

    /**
     * @param value the value to convert
     * @param type the type to be converted to
     * @return the result of conversion or value(if can not convert).
     */
    public static Object convert(Object value, final Class<?> type) {
        int index = -1;
        Object newValue = null;
        // Array targets: a single String is wrapped in a one-element String[] first, so "7" with
        // int[].class gives int[] {7}.
        if (type.isArray() && index < 0) {
            if (value == null) {
                String[] values = new String[1];
                values[0] = (String) value;
                newValue = org.apache.commons.beanutils.ConvertUtils
                        .convert(values, type);
            } else if (value instanceof String) {
                String[] values = new String[1];
                values[0] = (String) value;
                newValue = org.apache.commons.beanutils.ConvertUtils
                        .convert(values, type);
            } else if (value instanceof String[]) {
                newValue = org.apache.commons.beanutils.ConvertUtils
                        .convert((String[]) value, type);
            } else if (value instanceof List) {
                // direct return
                @SuppressWarnings("unchecked")
				List<String> list = (List<String>) value;
                // Each list element is converted to the component type separately, and the filled
                // array is returned at once.
                newValue = Array.newInstance(type.getComponentType(),
                        list.size());
                for (int i = 0; i < list.size(); i++) {
                    Object o = org.apache.commons.beanutils.ConvertUtils
                            .convert(list.get(i), type.getComponentType());
                    Array
                            .set(newValue, i, o);
                }
				return newValue;
            } else {
                newValue = value;
            }
        }
        else if (type.isArray()) {
            if (value instanceof String) {
                newValue = org.apache.commons.beanutils.ConvertUtils
                        .convert((String) value, type.getComponentType());
            } else if (value instanceof String[]) {
                newValue = org.apache.commons.beanutils.ConvertUtils.convert(
                        ((String[]) value)[0], type.getComponentType());
            } else {
                newValue = value;
            }
        } else if (value instanceof String || value == null) {
            newValue = org.apache.commons.beanutils.ConvertUtils.convert(
                    (String) value, type);
        } else if (value instanceof String[]) {
            newValue = org.apache.commons.beanutils.ConvertUtils.convert(
                    ((String[]) value)[0], type);
        } else if (org.apache.commons.beanutils.ConvertUtils.lookup(value
                .getClass()) != null) {
            newValue = org.apache.commons.beanutils.ConvertUtils.convert(value
                    .toString(), type);
        } else {
            newValue = value;
        }
        return newValue;
    }

    /**
     * Uses Java serialization, so o and everything it references must be Serializable; an
     * IOException such as NotSerializableException becomes a UtilsException. The bytes are taken
     * inside the try, before finally closes the streams.
     */
    public static final byte[] toByteArray(Object o) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;

        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(o);
            return bos.toByteArray();
        } catch (IOException e) {
            throw new UtilsException(
                    "ObjectUtils {} convert byte[] error {}", o.getClass().getName(), e);
        } finally {
            try {
                out.close();
                bos.close();
            } catch (IOException ex) {
                // ignore close exception
            }
        }
    }

    /**
     * Reverse of toByteArray: the bytes must hold a serialization stream whose classes can be
     * loaded. Any failure becomes a UtilsException carrying only the original message.
     */
    public static Object parseObject(byte[] array) {
        ByteArrayInputStream bis = new ByteArrayInputStream(array);
        ObjectInput in = null;
        try {
            in = new ObjectInputStream(bis);
            return in.readObject();
        } catch (Exception e) {
            throw new UtilsException(
                    "array convert object error {}", e.getMessage());
        } finally {
            try {
                // the stream is null when the header could not be read
                if (in != null) {
                    in.close();
                }
                bis.close();
            } catch (IOException ex) {
                // ignore close exception
            }
        }
    }
}
