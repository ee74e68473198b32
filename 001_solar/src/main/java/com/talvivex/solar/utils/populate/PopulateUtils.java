/*
 * Builds a value of a requested class from a Map context. With a prefix, it first inspects
 * ctx.get(prefix): lists, arrays, maps, simple values, and single values for array or List types
 * are converted directly through PopulateSupport and ClassUtils. When the key is absent, Map types
 * are gathered from dotted keys. Other cases instantiate clz and hand it to
 * PopulateSupport.populateObject.
 */
package com.talvivex.solar.utils.populate;

import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.utils.lang.ClassUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Populate 工具类
 *
 */
public class PopulateUtils {

    public static final Log LOG = LogFactory.getLogger(Populate.class);

    /**
     * @param clz    对象类Class
     * @param prefix 参数名称前缀
     * @param ctx    Populate Context
     * @return Populate后的对象信息
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> Object populate(Class<T> clz, String prefix, Map<String, Object> ctx) {
        // An empty context returns null before any instantiation, even for bean classes.
        if (ctx == null || ctx.isEmpty()) return null;
        if (prefix != null) {
            Object o = ctx.get(prefix);
            if (o != null) {
                if (o instanceof List || o.getClass().isArray()) {// 简单数组 array/list
                    // For an array class the element type is its component. Otherwise clz is the
                    // element type, and the result is an array only when the input was one.
                    // Example: prefix "ids", clz Integer.class and ctx {"ids": String[]{"1","2"}}
                    // give Integer[]{1, 2}.
                    if (clz.isArray())
                        return PopulateSupport.populateArray(clz.getComponentType(), o, true);
                    return PopulateSupport.populateArray(clz, o, o.getClass().isArray());

                } else if (o instanceof Map && ClassUtils.isMap(clz)) {// map
                    return PopulateSupport.populateMap(clz, o);
                } else if (ClassUtils.isPrimitiveOrWrapper(clz)) {// 简单类型
                    return ClassUtils.convert(o, clz);
                } else if (clz.isArray()) { // array of o
                    // A single value is wrapped unconverted, and Array.set throws
                    // IllegalArgumentException if it does not fit the component type.
                    Object result = Array.newInstance(clz.getComponentType(), 1);
                    Array.set(result, 0, o);
                    return result;
                } else if (ClassUtils.isList(clz)) {// list of o
                    List<Object> result = new ArrayList<Object>();
                    result.add(o);
                    return result;
                }
            } else {
                // A key mapped to null yields null, while a missing key continues below.
                if (ctx.containsKey(prefix)) return null;
                if (clz.isArray() || ClassUtils.isList(clz) || ClassUtils.isPrimitiveOrWrapper(clz)) return null;
                if (ClassUtils.isMap(clz)) {
                    Map<String, Object> ret = null;
                    try {
                        ret = clz == Map.class ? new HashMap<String, Object>() : (Map<String, Object>) clz.newInstance();
                    } catch (Exception e) {
                        throw new PopulateException("error.populate.newInstance", e, clz.getName());
                    }
                    Set<String> keys = ctx.keySet();
                    for (String key : keys) {
                        // Collects dotted keys under the prefix and strips it, so prefix attrs
                        // turns attrs.color into color; a key such as attrsX, lacking the dot, is
                        // ignored.
                        if (key.startsWith(prefix + ".")) {
                            ret.put(key.substring(prefix.length() + 1, key.length()), ctx.get(key));
                        }
                    }
                    return ret;
                }
            }
        }

        Object obj = null;
        try {
            // Reached for bean types, for a value under prefix that matched no case above, and
            // whenever prefix is null; clz needs a public no-argument constructor.
            obj = clz.newInstance();
        } catch (Exception e) {
            LOG.error("[error.populate.newInstance]clz:{},prefix:{},ctx:{}", clz.getName(), prefix, ctx, e);
            throw new PopulateException("error.populate.newInstance", e, clz.getName());
        }
        return PopulateSupport.populateObject(obj, prefix, ctx);
    }
}
