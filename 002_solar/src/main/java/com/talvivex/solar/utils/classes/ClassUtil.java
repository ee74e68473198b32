/*
 * Provides reflection helpers that read and write bean properties and convert strings to simple
 * value types. Property names may be dotted paths: getFirstName splits off the first segment, and
 * getPropertyType and setNestedProperty resolve the rest recursively. They find fields through
 * getFieldsByClass and call accessors through PropertyDescriptor. setNestedProperty creates
 * missing intermediate objects, converts the final value with ConvertUtils and writes each level
 * back through its setter. A static wrapper-to-primitive map backs the primitive lookups and
 * convertDataType.
 */
package com.talvivex.solar.utils.classes;

import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 
 * File Name：ClassUtil。<br>
 * <p>
 * 描述： 类操作工具
 * </p>
 */
public final class ClassUtil {

    private static final Log LOGGER = LogFactory.getLogger(ClassUtil.class);

    /** 基本数据类型对应的包装类型 */
    private static final Map<Class<?>, Class<?>> primitiveWrapperMap;
    static {
        // Keys are the eight wrapper classes and values their primitive types; this one map serves
        // lookups in both directions.
        primitiveWrapperMap = new HashMap<Class<?>, Class<?>>();
        primitiveWrapperMap.put(Boolean.class, boolean.class);
        primitiveWrapperMap.put(Byte.class, byte.class);
        primitiveWrapperMap.put(Character.class, char.class);
        primitiveWrapperMap.put(Short.class, short.class);
        primitiveWrapperMap.put(Integer.class, int.class);
        primitiveWrapperMap.put(Long.class, long.class);
        primitiveWrapperMap.put(Double.class, double.class);
        primitiveWrapperMap.put(Float.class, float.class);
    }

    /**
     * 
     * <p>
     * 描述:返回包装类对象对应的基本数据类型
     * </p>
     * 
     * @param clazz
     *            例：如果当前类为Boolean,返回boolean<br>
     * @return
     */
    public static Class<?> wrapperToPrimitive(Class<?> clazz) {
        // A primitive class is returned as is, a wrapper maps to its primitive, and any other
        // class, such as String, yields null.
        if (clazz.isPrimitive()) { // 判断是否为基本类型
            return clazz;
        } else {
            return primitiveWrapperMap.get(clazz);
        }
    }

    /**
     * 
     * <p>
     * 描述: 是否为基本数据类型,包括包装类型和八大基本类型
     * </p>
     * 
     * @param clazz
     * @return
     */
    public static boolean isPrimitive(Class<?> clazz) {
        // This covers the eight primitives, their wrappers, and also void, because
        // Class.isPrimitive reports true for void.class.
        if (clazz.isPrimitive()) {
            return true;
        }
        Class<?> cls = wrapperToPrimitive(clazz);
        if (cls != null) {
            return true;
        }
        return false;
    }

    /**
     * 
     * <p>
     * 描述: 根据基本数据类型返回对应的包装类型
     * </p>
     * 
     * @param clazz
     * @return
     */
    public static Class<?> primitiveToWrapper(Class<?> clazz) {
        // A wrapper comes back unchanged, and a primitive is found by scanning the map values,
        // e.g. int.class gives Integer.class. Every other class, including void, gives null.
        if (primitiveWrapperMap.containsKey(clazz)) {
            return clazz;// 已经是包装类型，直接返回
        }

        for (Map.Entry<Class<?>, Class<?>> entry : primitiveWrapperMap.entrySet()) {
            if (entry.getValue() == clazz) {
                return entry.getKey();
            }
        }

        return null;
    }

    /**
     * 
     * <p>
     * 描述: 获取指定类下所有字段信息
     * </p>
     * 
     * @param clazz
     *            查询的类
     * @param isIncludeSuperclass
     *            是否包含父类的字段
     * @return Map<字段的名称, 字段>
     */
    public static Map<String, Field> getFieldsByClass(Class<?> clazz, boolean isIncludeSuperclass) {
        Map<String, Field> fieldMap = new HashMap<String, Field>();
        // getDeclaredFields returns this class's own fields, private and static ones included;
        // superclass fields are added below.
        Field[] fields = clazz.getDeclaredFields();
        if (fields != null) {
            XmlTransient transientField = null;
            for (Field field : fields) {
                // 判断是否包含了XmlTransient注解
                transientField = field.getAnnotation(XmlTransient.class);
                // Fields annotated with XmlTransient are left out of the map, so later lookups by
                // name treat them as absent.
                if (transientField == null) {
                    if (!fieldMap.containsKey(field.getName())) {
                        fieldMap.put(field.getName(), field);
                    }
                }
            }
        }
        if (isIncludeSuperclass) { // 包括父类的字段
            Class<?> superClass = clazz.getSuperclass();
            if (superClass != null) {
                // putAll runs after this class's own fields are stored, so a same-named superclass
                // field replaces the subclass one in the result.
                fieldMap.putAll(getFieldsByClass(superClass, isIncludeSuperclass));
            }
        }
        return fieldMap;
    }

    /**
     * 
     * <p>
     * 描述: 转换数据类型
     * </p>
     * 
     * @param value
     * @param targetType
     * @return
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T convertDataType(String value, Class<T> targetType) throws ParseException {
        // The result is non-null only for primitives and wrappers, which sends those types through
        // the parsing branches below.
        Class<?> clazz = primitiveToWrapper(targetType);
        Object obj = null;
        if (clazz != null) {
            if (clazz == Byte.class) { // byte
                if (StringUtils.isBlank(value)) {
                    return null;
                }
                obj = Byte.parseByte(value);
            } else if (clazz == Boolean.class) {// Boolean
                // parseBoolean never throws: "true" in any letter case gives true, and anything
                // else, blank or null included, gives false.
                obj = Boolean.parseBoolean(value);
            } else if (clazz == Character.class) { // Character
                if (StringUtils.isBlank(value)) {
                    return null;
                }
                obj = value.charAt(0);
            } else {
                // Blank numeric input falls back to "0", so "" for int returns 0 rather than null;
                // non-numeric text still throws NumberFormatException.
                if (StringUtils.isBlank(value)) {
                    value = "0";
                }
                if (clazz == Short.class) { // Short
                    obj = Short.parseShort(value);
                } else if (clazz == Integer.class) { // Integer
                    obj = Integer.parseInt(value);
                } else if (clazz == Float.class) { // Float
                    obj = Float.parseFloat(value);
                } else if (clazz == Double.class) { // Double
                    obj = Double.parseDouble(value);
                } else if (clazz == Long.class) { // Long
                    obj = Long.parseLong(value);
                }
            }
            // The target switches to the wrapper because Class.cast on a primitive class such as
            // int.class throws for every object, boxed Integer included.
            targetType = (Class<T>) clazz;
        } else if (CharSequence.class.isAssignableFrom(targetType)) {
            // The string is returned unconverted, and a null value gives null.
            obj = value;
        } else if (Date.class == targetType) {
            if (StringUtils.isBlank(value)) {
                return null;
            }
            // The formatter uses the default pattern of the default locale, so other date layouts
            // raise ParseException.
            SimpleDateFormat sdf = new SimpleDateFormat();
            obj = sdf.parse(value);
        } else if (Enum.class.isAssignableFrom(targetType)) {
            if (StringUtils.isBlank(value)) {
                return null;
            }
            // The text must match a constant name exactly, otherwise Enum.valueOf throws
            // IllegalArgumentException.
            obj = Enum.valueOf((Class) targetType, value);
        } else {
            // BigDecimal and BigInteger get the same "0" default. Any other target type leaves obj
            // null, and the method returns null.
            if (StringUtils.isBlank(value)) {
                value = "0";
            }
            if (BigDecimal.class == targetType) {
                obj = new BigDecimal(value);
            } else if (BigInteger.class == targetType) {
                obj = new BigInteger(value);
            }
        }
        if (obj != null) {
            return targetType.cast(obj);
        }
        return null;
    }

    /**
     * 
     * <p>
     * 描述: 判断该类型是否为基本数据类型
     * </p>
     * 
     * @param clazz
     * @return
     */
    public static boolean isMetaDataType(Class<?> clazz) {
        Class<?> cls = wrapperToPrimitive(clazz);
        if (cls != null) {
            return true;
        } else if (CharSequence.class.isAssignableFrom(clazz) || Date.class == clazz || Enum.class.isAssignableFrom(clazz) || BigDecimal.class == clazz
                || BigInteger.class == clazz) {
            return true;
        }
        return false;
    }

    /**
     * 
     * <p>
     * 描述: 获取泛型类型
     * </p>
     * 
     * @param field
     * @return
     */
    public static Class<?> getGenericType(Field field) {
        // Only Collection fields are inspected; other fields give null. The field must be declared
        // with a plain class as its first type argument, e.g. List<Foo> gives Foo. A raw List
        // fails the ParameterizedType cast, and a wildcard or nested generic argument fails the
        // Class cast.
        Class<?> clazz = field.getType();
        if (Collection.class.isAssignableFrom(clazz)) {
            ParameterizedType type = (ParameterizedType) field.getGenericType();
            Type[] types = type.getActualTypeArguments();
            if (types.length > 0) {
                return (Class<?>) types[0];
            }
            return Object.class;
        }
        return null;
    }

    /**
     * 
     * <p>
     * 描述: 获取指定属性的值
     * </p>
     * 
     * @param bean
     * @param propertyName
     * @return
     * @throws IntrospectionException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public static Object getProperty(Object bean, String propertyName) throws IntrospectionException, IllegalArgumentException, IllegalAccessException,
            InvocationTargetException {
        // The PropertyDescriptor constructor needs both a getter (get or is prefix) and a setter
        // named by bean conventions, otherwise it throws IntrospectionException. setProperty and
        // getPropertyType below depend on the same rule.
        PropertyDescriptor pd = new PropertyDescriptor(propertyName, bean.getClass());
        Method method = pd.getReadMethod();
        if (method != null) {
            return method.invoke(bean);
        }
        return null;
    }

    /**
     * 
     * <p>
     * 描述: 设定指定属性名的值
     * </p>
     * 
     * @param bean
     * @param propertyName
     * @param value
     * @throws IntrospectionException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public static void setProperty(Object bean, String propertyName, Object value) throws IntrospectionException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException {
        // Null values are skipped, so this method can never clear a property.
        if (value == null) {
            return;
        }
        PropertyDescriptor pd = new PropertyDescriptor(propertyName, bean.getClass());
        Method method = pd.getWriteMethod();
        if (method != null) {
            method.invoke(bean, value);
        }
    }

    /**
     * 
     * <p>
     * 描述: 获取指定名称属性的类型
     * </p>
     * 
     * @param bean
     *            原对象
     * @param propertyName
     *            属性的名称
     * @return
     * @throws Exception
     */
    public static Class<?> getPropertyType(Object bean, String propertyName) throws Exception {
        Class<?> srcClass = bean.getClass();
        String fieldName = getFirstName(propertyName);// 获取首字段名称
        Map<String, Field> fieldMap = ClassUtil.getFieldsByClass(srcClass, true);
        Field field = fieldMap.get(fieldName);

        if (field == null) {// 字段不存在，则返回
            return null;
        }

        // Each intermediate type is instantiated with its no-argument constructor just to look
        // inside it, e.g. "address.city" creates an Address and asks it for city. Abstract or
        // interface field types make newInstance throw.
        if (!fieldName.equals(propertyName)) {
            // 递归获取属性的类型
            return getPropertyType(field.getType().newInstance(), propertyName.substring(fieldName.length() + 1));
        } else {// 一级属性
            PropertyDescriptor pd = new PropertyDescriptor(propertyName, srcClass);
            return pd.getPropertyType();
        }
    }

    /**
     * 
     * <p>
     * 描述: 设定指定属性名的值，如果没有属性名称，则递归查找属性名称
     * </p>
     * 
     * @param bean
     * @param propertyName
     * @param value
     * @throws Exception
     */
    public static void setNestedProperty(Object bean, String propertyName, Object value) throws Exception {
        String fieldName = getFirstName(propertyName);// 获取首字段名称
        if (!fieldName.equals(propertyName)) {// 包含点
            Map<String, Field> fieldMap = ClassUtil.getFieldsByClass(bean.getClass(), true);
            Field field = fieldMap.get(fieldName);
            if (field == null) {// 字段不存在，则返回
                return;
            }
            Class<?> cls = field.getType();// 属性的类型
            // The current intermediate value is read through its getter and created only when
            // null, so existing nested objects are updated in place.
            Object obj = getProperty(bean, field.getName());// 获取属性值
            if (obj == null) {
                obj = cls.newInstance();
            }
            String subFieldName = propertyName.substring(fieldName.length() + 1);// 子字段名称
            // 递归设定属性
            setNestedProperty(obj, subFieldName, value);
            // Writing the intermediate object back through the setter is what attaches a newly
            // created object to the bean.
            setProperty(bean, fieldName, ConvertUtils.convert(obj, cls));
        } else {// 设定一级属性值
            // When the bean is itself a Map, the segment becomes a key and null values are not
            // stored. A one-element array is unwrapped, e.g. {"5"} is stored as "5", while longer
            // arrays are stored as given.
            if (Map.class.isAssignableFrom(bean.getClass())) {// 对象本身是Map
                if (value != null) {
                    if (value.getClass().isArray()) {
                        Object[] objs = (Object[]) value;
                        if (objs.length == 1) {
                            value = objs[0];
                        }
                    }
                    // 过滤空参数
                    ((Map) bean).put(fieldName, value);
                }
            } else {
                Map<String, Field> fieldMap = ClassUtil.getFieldsByClass(bean.getClass(), true);
                Field field = fieldMap.get(fieldName);
                // An unknown field is only logged, so callers skip it silently. A known field's
                // value is converted by ConvertUtils to the accessor's type before the setter
                // call, e.g. "12" becomes 12 for an int property.
                if (field == null) {
                    LOGGER.warn("在类[{}]中没有属性[{}]", new Object[]{bean.getClass().getSimpleName(), fieldName});
                    return;
                }
                // 原始类型
                Class<?> cls = getPropertyType(bean, fieldName);
                // 转换类型后设定属性值
                setProperty(bean, fieldName, ConvertUtils.convert(value, cls));
            }
        }
    }

    /**
     * 
     * <p>
     * 描述: 返回名称的第一段
     * </p>
     * 
     * @param name
     * @return
     */
    public static String getFirstName(String name) {
        // Only a dot after the first character splits the name, so "a.b.c" gives "a" and callers
        // continue with "b.c" via substring(length + 1). A name such as ".a" is returned whole.
        int index = name.indexOf('.');
        if (index > 0) {
            return name.substring(0, index);
        }
        return name;
    }
}
