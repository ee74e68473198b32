/*
 * Builds an object of a given class from a map whose keys are property paths and whose values are
 * raw data, using ClassUtil for all reflection. Each non-null entry is typed through
 * ClassUtil.getPropertyType and then set through ClassUtil.setNestedProperty, so dotted keys reach
 * nested objects. Array and Collection properties are filled element by element. Any element that
 * is itself a Map becomes a bean through a recursive call to populate.
 */
package com.talvivex.solar.utils.classes;

import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.ConvertUtils;

public class BMMUtil {

    private static final Log LOGGER = LogFactory.getLogger(BMMUtil.class);

    @SuppressWarnings("unchecked")
    public static <T> T populate(Map<String, Object> context, Class<T> clazz) throws Exception {
	// The instance comes from the no-argument constructor, so a null context still yields a fresh
	// bean with default field values.
	T bean = clazz.newInstance();

	if (context == null) {// 参数为空
	    return bean;
	}

	String fieldName = null;// 设置的属性名
	Object value = null;// 设置的属性值
	Class<?> cls = null;// 属性类型的类
	for (Map.Entry<String, Object> entry : context.entrySet()) {
	    fieldName = entry.getKey();
	    value = entry.getValue();
	    if (value == null) {
		continue;
	    }

	    // A null type means the first path segment names no field of the bean, and the value is
	    // then handed to setNestedProperty unchanged.
	    cls = ClassUtil.getPropertyType(bean, fieldName);
	    if (cls == null) {// 无法获取字段类型，直接设定值
		ClassUtil.setNestedProperty(bean, fieldName, value);
	    } else {
		if (cls.isArray()) {// 属性是数组类型
		    cls = cls.getComponentType();// 获取数组的类型
		    if (value instanceof List) {
			List list = (List) value;
			Object array = Array.newInstance(cls, list.size());

			for (int i = 0; i < list.size(); i++) {// 转化数据
			    if (list.get(i) instanceof Map) {
				Array.set(array, i, populate((Map) list.get(i), cls));
			    } else {
				Array.set(array, i, ConvertUtils.convert(list.get(i), cls));
			    }
			}
			ClassUtil.setNestedProperty(bean, fieldName, array);
		    } else {
			// A scalar value for an array property is wrapped in a one-element array, e.g. "5" for
			// an int[] property becomes {5}.
			if (value.getClass().isArray()) {
			    ClassUtil.setNestedProperty(bean, fieldName, value);
			} else {
			    Object array = Array.newInstance(cls, 1);
			    Array.set(array, 0, ConvertUtils.convert(value, cls));
			    ClassUtil.setNestedProperty(bean, fieldName, array);
			}
		    }
		} else if (Collection.class.isAssignableFrom(cls)) {// 属性是集合类型
		    if (value instanceof List) {
			List list = (List) value;

			// An empty list leaves the collection property untouched. Otherwise the element type
			// comes from the field's type argument in the class declaration, e.g. Foo for
			// List<Foo>.
			if (list.size() > 0) {
			    // 获取泛型的类型
			    cls = getGenericClass(clazz, fieldName);
			    value = new ArrayList();

			    for (int i = 0; i < list.size(); i++) {// 转化数据
				if (list.get(i) instanceof Map) {
				    ((List) value).add(populate((Map) list.get(i), cls));
				} else {
				    ((List) value).add(ConvertUtils.convert(list.get(i), cls));
				}
			    }
			    // 设定属性
			    ClassUtil.setNestedProperty(bean, fieldName, value);
			}
		    } else {
			throw new IllegalArgumentException("参数值[" + value + "]类型不是List");
		    }
		} else {// 其它类型直接设置属性
		    try {
			ClassUtil.setNestedProperty(bean, fieldName, value);
		    } catch (Exception e) {
			LOGGER.error("设置类型=[{}]对象，属性名称=[{}]，值=[{}]失败",
				new Object[]{bean.getClass().getName(), fieldName, value});
			LOGGER.error(e.getMessage(), e);
			// The failure is logged with the bean type, property and value, then rethrown, so
			// populate stops at the first failing entry.
			throw e;
		    }
		}
	    }
	}

	return bean;

    }

    /**
     * 
     * <p>
     * 描述: 获取类中的某一字段的泛型类型（递归）
     * </p>
     *
     * @param clazz
     * @param propertyName
     * @return
     */
    private static Class<?> getGenericClass(Class<?> clazz, String propertyName) {

	String name = ClassUtil.getFirstName(propertyName);// 获取首字段名称
	Map<String, Field> fieldMap = ClassUtil.getFieldsByClass(clazz, true);
	Field field = fieldMap.get(name);
	if (!name.equals(propertyName)) {
	    // Each dotted segment walks into the declared type of the named field, e.g. "order.items"
	    // on A looks up items on the type of A.order. Every segment must name a field that
	    // getFieldsByClass returns.
	    return getGenericClass(field.getType(), propertyName.substring(name.length() + 1));
	}
	return ClassUtil.getGenericType(field);
    }

}
