/*
 * Wraps fastjson for turning objects into JSON strings and parsing them back. One static
 * SerializeConfig is filled by setDateFormat and is used only by toJsonString with feature
 * varargs. The filter-based writers build their own JSONSerializer with a fixed feature set and a
 * ValueFilter that keeps or blanks properties by name. Parsing delegates to JSON; the byte-array
 * variant rebuilds its feature array first.
 */
package com.talvivex.solar.utils.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializeWriter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.SimpleDateFormatSerializer;
import com.alibaba.fastjson.serializer.ValueFilter;
import com.alibaba.fastjson.util.TypeUtils;

import java.lang.reflect.Type;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonUtil {
    /**
     * Shared by all callers; a format registered here changes every later toJsonString(Object,
     * SerializerFeature...) result for that class.
     */
    private static SerializeConfig mapping  = new SerializeConfig();

    /**
     * For example, setDateFormat(java.util.Date.class, "yyyy-MM-dd") makes dates print in that
     * pattern; a later call for the same class replaces the earlier serializer.
     */
    public static void setDateFormat(Class<?> clazz, String format) {
        mapping.put(clazz, new SimpleDateFormatSerializer(format));
    }

    public static String toJsonString(Object obj, SerializerFeature... features) {
        return JSON.toJSONString(obj, mapping, features);
    }

    public static <T> T parseObject(String text, Class<T> clazz, com.alibaba.fastjson.parser.Feature... features) {
        return JSON.parseObject(text, clazz, features);
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        return JSON.parseArray(text, clazz);
    }

    public static <T> T parseObject(byte[] input, Type clazz, CharsetDecoder charsetDecoder,
            com.alibaba.fastjson.parser.Feature... features) {
        com.alibaba.fastjson.parser.Feature[] f = convertFeature(features);
        // input must be non-null; the whole array from offset 0 is decoded with the given decoder.
        return JSON.parseObject(input, 0, input.length, charsetDecoder, clazz, f);
    }

    public static String toJsonStringWithIngnore(Object object, final List<String> ingnoreProperties) {
        return toJsonStringWithIngnore(object, ingnoreProperties, false);
    }

    public static String toJsonStringWithIngnore(Object object, final List<String> ingnoreProperties, boolean withType) {

        ValueFilter filter = new ValueFilter() {
            @Override
            public Object process(Object object, String property, Object propertyValue) {
                // A null list ignores nothing. For a listed name the filter returns null, and
                // fastjson omits the property because WriteMapNullValue is not enabled. The check
                // runs for nested objects too.
                if (ingnoreProperties != null && ingnoreProperties.contains(property)) {
                    return null;
                }
                return propertyValue;
            }
        };
        return toJsonString(object, filter, withType);
    }

    public static String toJsonStringWithAllow(Object object, final List<String> allowProperties) {
        return toJsonStringWithAllow(object, allowProperties, false);
    }

    public static String toJsonStringWithAllow(Object object, final List<String> allowProperties, boolean withType) {

        ValueFilter filter = new ValueFilter() {
            @Override
            public Object process(Object object, String property, Object propertyValue) {
                // A null list drops every named property, so a bean becomes {}; to keep a nested
                // value, its parent property must be allowed as well.
                if (allowProperties != null && allowProperties.contains(property)) {
                    return propertyValue;
                }
                return null;
            }
        };
        return toJsonString(object, filter, withType);
    }

    private static String toJsonString(Object obj, ValueFilter filter, boolean withType) {
        // Fields are sorted, enums are written via toString, transient fields are skipped, and
        // repeated references are written in full rather than as $ref.
        SerializeWriter out = new SerializeWriter(new SerializerFeature[] {
                SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.QuoteFieldNames,
                SerializerFeature.SkipTransientField, SerializerFeature.WriteEnumUsingToString,
                SerializerFeature.SortField });
        // withType keeps the same features and adds WriteClassName, so the output carries @type
        // entries.
        if (withType) {
            out = new SerializeWriter(new SerializerFeature[] { SerializerFeature.DisableCircularReferenceDetect,
                    SerializerFeature.QuoteFieldNames, SerializerFeature.SkipTransientField,
                    SerializerFeature.WriteEnumUsingToString, SerializerFeature.SortField,
                    SerializerFeature.WriteClassName });
        }
        JSONSerializer serializer = new JSONSerializer(out);
        // The serializer uses fastjson's global config rather than mapping, so setDateFormat
        // registrations do not apply here.
        serializer.getValueFilters().add(filter);
        serializer.write(obj);
        return out.toString();
    }

    public static String toJsonString(Object obj, SerializeConfig config, Map<SerializerFeature, Boolean> configs) {
        SerializeWriter out = new SerializeWriter();
        JSONSerializer serializer = new JSONSerializer(out, config);
        // A null or empty map leaves the default features as they are; otherwise each entry
        // switches its feature on or off.
        if (configs != null && configs.size() > 0) {
            for (Map.Entry<SerializerFeature, Boolean> entry : configs.entrySet()) {
                serializer.config(entry.getKey(), entry.getValue());
            }
        }
        serializer.write(obj);
        return out.toString();
    }

    private static com.alibaba.fastjson.parser.Feature[] convertFeature(com.alibaba.fastjson.parser.Feature... features) {
        int length = features.length;
        com.alibaba.fastjson.parser.Feature[] parserFeatures = new com.alibaba.fastjson.parser.Feature[length];
        for (int i = 0; i < length; i++) {
            // Maps each feature by name onto the parser Feature enum; an empty input gives an
            // empty array.
            parserFeatures[i] = com.alibaba.fastjson.parser.Feature.valueOf(features[i].toString());
        }
        return parserFeatures;
    }

    /**
     * json对像转化成拟定的类对像list.
     * 
     * @param jsonList json对象列表
     * @param clazz 要转化的类
     */
    public static <T> List<T> convJOSNList2ObjList(List<JSONObject> jsonList, Class<T> clazz) {
        List<T> objList = new ArrayList<T>();
        // A null or empty input yields an empty, modifiable list rather than null; otherwise
        // elements convert in order, one bean per JSONObject.
        if (jsonList != null && jsonList.size() > 0) {
            for (int i = 0; i < jsonList.size(); i++) {
                T val = TypeUtils.castToJavaBean(jsonList.get(i), clazz);
                objList.add(val);
            }
            return objList;
        } else {
            return objList;
        }
    }

    public static String toJSONString(Object object) {
        // With an empty map no source matches, so every value is kept.
        return toJSONString(object, new HashMap<Object, String>());
    }

    public static String toJSONString(Object object, final Map<Object, String> props) {
        // props maps a source object to the property names to keep; a leading '!' excludes them instead
        ValueFilter filter = new ValueFilter() {
            public Object process(Object source, String name, Object value) {
                // The rule is looked up by the object that owns the property, so each bean can
                // carry its own rule.
                String prop = props.get(source);
                if (prop != null) {
                    // Matching is a substring search: with "!password", password returns null and
                    // is omitted; with "id,name", only id and name survive.
                    int index = prop.indexOf(name);
                    if (prop.charAt(0) == '!') {
                        return index >= 0 ? null : value;
                    }
                    return index >= 0 ? value : null;
                }
                return value;
            }
        };

        SerializeWriter out = new SerializeWriter(new SerializerFeature[] { SerializerFeature.DisableCircularReferenceDetect });
        JSONSerializer serializer = new JSONSerializer(out);
        serializer.getValueFilters().add(filter);
        serializer.write(object);
        return out.toString();
    }
}
