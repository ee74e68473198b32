/*
 * Fills Java beans in place from a Map context by generating, once per bean class, a Populate
 * implementation with Javassist and caching it. populateObject finds or builds that class. The
 * generated populate method reads either a nested Map stored under prefix or dotted keys
 * "prefix.name" in ctx. It then calls back into the static helpers here: parseXxx for simple
 * setters, populateArray and populateMap for collections, and populateObject again for nested bean
 * getters. Generation happens under a lock, while later lookups read the concurrent cache without
 * locking.
 */
package com.talvivex.solar.utils.populate;

import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.utils.lang.ClassUtils;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javassist.ClassClassPath;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtNewMethod;
import javassist.NotFoundException;

/**
 * Populate 工厂
 *
 */
public abstract class PopulateSupport {

    // 日志
    public static final Log LOG = LogFactory.getLogger(Populate.class);

    /**
     * Keyed by Class object, so identically named classes from different class loaders get
     * separate generated implementations; entries are never removed.
     */
    private static final Map<Class<?>, Populate> CLASS_POOL = new ConcurrentHashMap<Class<?>, Populate>();

    /**
     * 对象populate方法, 根据对象类型整成Populate.class子类进行populate;
     *
     * @param obj    Populate对象,populate后的对象
     * @param prefix 参数名称前缀
     * @param ctx    Populate 数据源
     * @return populate后的对象
     */
    @SuppressWarnings("unchecked")
    public static <T> T populateObject(T obj, String prefix, Map<String, Object> ctx) {
        Class<?> clz = obj.getClass();
        // Double-checked creation: the unlocked check keeps the common path lock-free, and the
        // second check inside the lock stops two threads from compiling two classes for the same
        // type. A null obj has already thrown NullPointerException above.
        if (!CLASS_POOL.containsKey(clz)) {
            synchronized (CLASS_POOL) {
                LOG.debug("Popuplate class:{} classloader: {}", clz, clz.getClassLoader());
                if (!CLASS_POOL.containsKey(clz)) {
                    Populate p = createPopulate(obj.getClass());
                    CLASS_POOL.put(clz, p);
                }
            }
        }
        Object o = CLASS_POOL.get(clz).populate(obj, prefix, ctx);
        // The generated method ends with return obj, so this returns the caller's own instance,
        // now filled in place.
        return o == null ? null : obj;
    }

    /**
     * populate map. 将ctx,通过复写ctx中key的方式把对应key的值进行替换
     *
     * @param clz 待populate的class
     * @param o   待populate的对象
     * @param <T> 待populate的class类型
     * @return Object result;
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> Object populateMap(Class<T> clz, Object o) {
        // clz must be Map itself or a concrete Map class with a public no-argument constructor. An
        // interface such as SortedMap, or an o that is not a Map, fails and is rethrown as
        // PopulateException. The copy is shallow, so values are shared with o.
        T obj;
        try {
            obj = clz != Map.class ? clz.newInstance() : (T) new HashMap();
            ((Map) obj).putAll((Map) o);
            return obj;
        } catch (Exception e) {
            LOG.error("[error.setArray.newInstance]{}", clz.getName(), e);
            throw new PopulateException("error.setArray.newInstance", e, clz.getName());
        }
    }

    /**
     * 数组populate，拼装populate返回值
     *
     * @param clz       待 populate的对象属性数组中，元素类的class
     * @param o         待 populate的内容
     * @param retarr    populate返回的是数组还是list
	 * @param <T> 待populate的class类型
     * @return populate后的数组/list
     */
    @SuppressWarnings("unchecked")
    public static <T> Object populateArray(Class<T> clz, Object o, boolean retarr) {
        // Accepts an array, a List, or any other value, which is treated as a one-element input; a
        // null o throws NullPointerException.
        boolean inarr = o.getClass().isArray();
        boolean islist = o instanceof List;
        int length = inarr ? Array.getLength(o) : islist ? ((List) o).size() : 1;
        // retarr chooses a typed array of clz (int.class gives int[]) or an ArrayList. Example:
        // clz Integer.class, o the string "5", retarr true gives Integer[]{5} through convert.
        Object result = retarr ? Array.newInstance(clz, length) : new ArrayList<Object>();
        // An element that setArray cannot place leaves its array slot at the default value but is
        // simply absent from a list, so a list result can be shorter than the input.
        for (int i = 0; i < length; i++) {
            setArray(clz, result, i, inarr ? Array.get(o, i) : islist ? ((List) o).get(i) : o);
        }
        return result;
    }

    /**
     * populate数组
     *
     * @param clz    待populate的对象class
     * @param result populate的结果
     * @param i      待populate对象第 i个位置
     * @param value  待populate的对象
     * @param <T> 待populate的class类型
     */
    @SuppressWarnings("unchecked")
    private static <T> void setArray(Class<T> clz, Object result, int i, Object value) {
        // Simple types go through convert. A pair it does not handle stays unchanged, and
        // Array.set then throws IllegalArgumentException if that value does not fit the array's
        // element type.
        if (ClassUtils.isPrimitiveOrWrapper(clz)) {
            Object obj = ClassUtils.convert(value, clz);
            if (result.getClass().isArray()) Array.set(result, i, obj);
            else ((List) result).add(obj);
        } else if (value instanceof Map) {
            try {
                T obj = null;
                // A Map element becomes a copied map when the element type is Map or HashMap.
                // Otherwise it becomes a new clz instance filled by populateObject with a null
                // prefix, so its properties are read from the element map by bare name.
                if (clz == Map.class || clz == HashMap.class) {
                    obj = (T) populateMap(clz, value);
                } else {
                    obj = clz.newInstance();
                    populateObject(obj, null, (Map<String, Object>) value);
                }
                if (result.getClass().isArray()) Array.set(result, i, obj);
                else ((List) result).add(obj);
            } catch (Exception e) {
                // Every failure in this branch, including a PopulateException from the nested
                // fill, is logged and wrapped in a new PopulateException.
                LOG.error("[error.setArray.newInstance]{}", clz.getName(), e);
                throw new PopulateException("error.setArray.newInstance", e, clz.getName());
            }
        } else if (value != null && value.getClass() == clz) {
            if (result.getClass().isArray()) Array.set(result, i, value);
            else ((List) result).add(value);
        }
    }


    /**
     * Populate 类生成
     *
     * @param clazz 类
     * @return Populate
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static synchronized Populate createPopulate(Class<?> clazz) {
        // Generation is static synchronized and is also only reached inside the CLASS_POOL lock.
        // The default pool gets the class path of Populate itself, so it can resolve the interface
        // when classes come from another loader.
        ClassPool pool = ClassPool.getDefault();
        pool.insertClassPath(new ClassClassPath(Populate.class));
        CtClass ctc = null;
        String cname = clazz.getName();
        StringBuilder strbuf = new StringBuilder();
        try {
            int index = 0;
            // Probes <bean class name>PopulateN from N = 0 until the pool has no such class, so a
            // type loaded again gets a fresh name, e.g. UserPopulate1 when UserPopulate0 already
            // exists.
            while (true) {
                try {
                    ctc = pool.get(cname + "Populate" + index);
                    index++;
                } catch (NotFoundException e) {
                    LOG.debug("{}Populate{} is not found.", cname, index);
                    break;
                }
            }
            ctc = pool.makeClass(cname + "Populate" + index);
            ctc.addInterface(pool.get(Populate.class.getName()));
            // The method body is built as Java source for the Javassist compiler, hence the raw
            // java.util.Map and the fully qualified callbacks to this class.
            strbuf.append("public Object populate(Object obj, String prefix,java.util.Map ctx){");
            Method[] ms = clazz.getMethods();
            strbuf.append(clazz.getName()).append(" o=(").append(clazz.getName()).append(")obj;");
            strbuf.append("Object mo = ctx.get(prefix);");
            strbuf.append("Object o1 = null;boolean ex=false;");
            strbuf.append("int index=0;");
            // Chooses between two layouts of ctx. If the value under prefix is a Map, fields are
            // read from that map by bare property name; otherwise they are read from ctx under
            // "prefix.name", or under "name" when prefix is null. Example: prefix "user" with
            // either {"user.age": "30"} or {"user": {"age": "30"}} calls setAge.
            strbuf.append("if(mo!=null&&mo instanceof java.util.Map){");
            strbuf.append("java.util.Map m=(java.util.Map)mo;");
            appendMethod(clazz, ms, strbuf, true);
            strbuf.append("} else {");
            appendMethod(clazz, ms, strbuf, false);
            strbuf.append("}");
            strbuf.append("return obj;}");
            ctc.addMethod(CtNewMethod.make(strbuf.toString(), ctc));
            LOG.debug("Generate Class: class {}Populate{} extends Populate {{}}", cname, index, strbuf.toString());
            LOG.debug(ctc.toString(), new Object[0]);
            // Loaded next to clazz as its neighbour class, so the generated code can see and cast
            // to the bean type.
            Class<?> c = ctc.toClass(clazz);
            return (Populate) c.newInstance();
        } catch (Exception e) {
            // Any compile, load or instantiation error is logged with the generated source and
            // rethrown as PopulateException carrying the bean class name.
            LOG.error("error.createPopulate.compile:{} ", strbuf.toString(), e);
            throw new PopulateException("error.createPopulate.compile", e, clazz.getName());
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    static void appendMethod(Class<?> superClass, Method[] ms, StringBuilder strbuf, boolean single) {
        for (Method m : ms) {
            boolean flag = false;
            if (m.getName().startsWith("get")) {
                // Keeps only no-argument getters that return a bean. Simple types, arrays, Lists,
                // Maps, enums, File, void, getClass and a method named just get are skipped, and
                // is-prefixed methods are never examined.
                if (ClassUtils.isPrimitiveOrWrapper(m.getReturnType())
                        || m.getParameterTypes().length > 0
                        || m.getName().equals("getClass")
                        || m.getName().equals("get")
                        || m.getReturnType().isArray()
                        || ClassUtils.isList(m.getReturnType())
                        || ClassUtils.isMap(m.getReturnType())
                        || m.getReturnType().isEnum()
                        || m.getReturnType() == File.class
                        ) continue;

                flag = true;
            }
            if (flag) {
                String name = m.getName().substring(3, m.getName().length());
                // The property name comes from the getter: getAddress gives address, and a
                // one-letter suffix such as getX gives x.
                String lessName = Character.toLowerCase(name.charAt(0)) + (name.length() > 1 ? name.substring(1) : "");
                strbuf.append(m.getReturnType().getName() + " " + lessName + "=o.get" + name + "();");
                // The nested object must already exist: a getter returning null leaves the
                // property untouched, since there is nothing to fill in place.
                strbuf.append("if(" + lessName + "!=null) {");
                if (single) {
                    // Nested-Map layout: the child is filled from the map under prefix, using its
                    // own name as the new prefix. So {"user": {"address": {"city": "X"}}} reaches
                    // the address map through prefix "address".
                    strbuf.append(m.getReturnType().getName() + " " + lessName +
                            "0=com.talvivex.solar.utils.populate.PopulateSupport.populateObject(" + lessName +
                            ",\"" + lessName + "\"," + " prefix==null? ctx : (java.util.Map)ctx.get(prefix));" + "index++;");
                } else {
                    strbuf.append(m.getReturnType().getName() + " " + lessName + "0=null;");
                    // Dotted layout: a value under prefix that already has the property's type
                    // counts as the result. Otherwise the child is filled with the prefix extended
                    // by ".name", e.g. "user.address" reading "user.address.city".
                    strbuf.append("if( mo!=null && mo instanceof " + m.getReturnType().getName() + "){" + lessName + "0=(" + m.getReturnType().getName() + ")mo;} else {");
                    strbuf.append(lessName + "0=com.talvivex.solar.utils.populate.PopulateSupport.populateObject(" + lessName +
                            ",prefix==null ?\"" + lessName + "\":prefix + " + "\"." + lessName + "\", ctx);}" + "index++;");
                }
                // A null result clears the property through its setter, so every kept getter needs
                // a matching one-argument setter or the generated source fails to compile.
                strbuf.append("if(" + lessName + "0==null){");
                // 当返回的不是Object而是本身类型时则直接设为null
                if (superClass == m.getReturnType()) {
                    // For a property typed as the bean class itself, the child's own property of
                    // the same name is cleared as well, one level down.
                    strbuf.append(lessName + ".get" + name + "().set" + name + "(null);");
                }
                strbuf.append("o.set" + name + "(null);");
                strbuf.append("}}");
            } else if (m.getName().startsWith("set") && m.getName().length() > 3 && m.getParameterTypes().length == 1) {
                ParameterizedType type = null;
                // The generic form is kept only to learn a List's element type further down.
                if (m.getGenericParameterTypes()[0] instanceof ParameterizedType) {
                    type = (ParameterizedType) m.getGenericParameterTypes()[0];
                }
                Class<?> c = m.getParameterTypes()[0];
                // Bean-typed setters are skipped here, because those properties are reached
                // through the getter branch above.
                if (ClassUtils.isPrimitiveOrWrapper(c)
                        || c.isEnum() || c.isArray()
                        || ClassUtils.isList(c)
                        || ClassUtils.isMap(c)
                        || c == File.class
                        ) {
                    String name = m.getName().substring(3, m.getName().length());
                    // setUserName gives the key userName; only the first letter is lowered, so
                    // setURL gives uRL.
                    String lessName = Character.toLowerCase(name.charAt(0)) + name.substring(1);
                    if (single) {
                        strbuf.append("o1=m.get(\"" + lessName + "\");");
                    } else {
                        // Dotted layout key: prefix.userName, or userName when prefix is null.
                        strbuf.append("o1=ctx.get(prefix==null?\"" + lessName + "\" : prefix+" + "\"." + lessName + "\"" + ");");
                    }
                    strbuf.append("if(o1 != null){");
                    strbuf.append("index++;");
                    // The parse method name comes from the simple class name: int calls parseint,
                    // Integer calls parseInteger and File calls parseFile, and every type accepted
                    // above has such a method. toObject first reduces a multi-value entry to its
                    // first element, so {"age": ["30", "31"]} gives 30.
                    if (ClassUtils.isPrimitiveOrWrapper(c) || c == File.class) {
                        strbuf.append("o.set" + name + "(com.talvivex.solar.utils.populate.PopulateSupport.parse"+c.getSimpleName() +"(" +
                                "com.talvivex.solar.utils.populate.PopulateSupport.toObject(o1)));");
                    } else if (c.isEnum()) {
                        // An unknown constant name makes valueOf throw IllegalArgumentException
                        // out of populate itself, unwrapped.
                        strbuf.append("o.set" + name + "(" + c.getName() + ".valueOf(o1.toString()));");
                    } else if (c.isArray()) {
                        // Arrays are rebuilt element by element with the component type, so a
                        // primitive component such as int produces an int[].
                        strbuf.append("o.set" + name + "((" + c.getComponentType().getName() + "[])" +
                                "com.talvivex.solar.utils.populate.PopulateSupport.populateArray(" + c.getComponentType().getName() + ".class,o1,true));");
                    } else if (ClassUtils.isList(c)) {
                        Class<?> c1 = null;
                        // The element type comes from the declared generic argument; for a nested
                        // generic such as List<List<String>>, its raw type List is used.
                        Type t = type.getActualTypeArguments()[0];
                        if (t instanceof ParameterizedType) c1 = (Class<?>) ((ParameterizedType) t).getRawType();
                        else c1 = (Class<?>) t;
                        // List<Object> gives no element type to convert to, so no setter call is
                        // generated and only a warning is logged during generation.
                        if (c1 != Object.class) {
                            strbuf.append("o.set" + name + "((" + c.getName() + ")" +
                                    "com.talvivex.solar.utils.populate.PopulateSupport.populateArray(" + c1.getName() + ".class,o1,false));");
                        } else {
                            LOG.warn("Define of List is not GeneralType![{}] ", name);
                        }
                    } else if (ClassUtils.isMap(c)) {
                        // The copy target is the declared parameter type, so a setter taking an
                        // interface other than Map fails at populate time inside populateMap.
                        strbuf.append("o.set" + name + "((" + c.getName() + ")" +
                                "com.talvivex.solar.utils.populate.PopulateSupport.populateMap(" + c.getName() + ".class,o1));");
                    } else {
                        LOG.warn("Not  supprt type:{}", c);
                    }
                    strbuf.append("}");
                    // A key that is present with a null value clears a reference-typed property;
                    // primitive setters cannot take null, so they keep their value.
                    if (!c.isPrimitive()) {
                        strbuf.append("else if(");
                        strbuf.append(single ? "m.containsKey(\"" + lessName + "\")" :
                                "ctx.containsKey(prefix==null?\"" + lessName + "\" : prefix+" + "\"." + lessName + "\"" + ")");
                        strbuf.append(") {o.set" + name + "(null);}");
                    }
                }
            }
        }
    }


    /**
     * Generated code calls this only after an o1 != null check. A non-empty List or array gives
     * its first element, and an empty one is returned as it is.
     */
    public final static Object toObject(Object obj) {
        if (obj instanceof List && ((List<?>) obj).size() > 0)
            return ((List<?>) obj).get(0);
        else if (obj.getClass().isArray() && Array.getLength(obj) > 0)
            return Array.get(obj, 0);
        else
            return obj;
    }

    /**
     * Any value that is not already a File, a String path included, gives null.
     */
    public final static File parseFile(Object o1) {
        return o1 instanceof File ? ((File) o1) : null;
    }

    public final static BigDecimal parseBigDecimal(Object o1) {
        // Goes through toString, so any Number or numeric text works; other text throws
        // NumberFormatException.
        return o1 != null ? new BigDecimal(o1.toString()) : null;
    }

    /**
     * Strings are parsed with the default-locale formats, chosen by where the first colon falls;
     * empty text gives null.
     */
    public final static Date parseDate(Object o1) {
        if (o1 instanceof String) {
            if (((String) o1).isEmpty()) return null;
            try {
                int pos = ((String) o1).indexOf(':');
                // A colon after index 3 means date and time. No colon means epoch milliseconds
                // when all digits, e.g. "0", or a date only otherwise. A colon at index 0 to 3, as
                // in "12:30:00", means a time only.
                if (pos > 3) return SimpleDateFormat.getDateTimeInstance().parse((String) o1);
                else if (pos < 0) {
                    if (isDigit((String) o1)) {
                        return new Date(Long.parseLong((String) o1));
                    } else {
                        return SimpleDateFormat.getDateInstance().parse((String) o1);
                    }
                } else return SimpleDateFormat.getTimeInstance().parse((String) o1);
            } catch (ParseException e) {
                // Unparseable text is wrapped as PopulateException.
                throw new PopulateException("date pattern error", e);
            }
        }
        // A Long is read as epoch milliseconds and a Date passes through; an Integer or any other
        // type gives null.
        if (o1 instanceof Long)
            return new Date((Long) o1);
        else
            return o1 instanceof Date ? ((Date) o1) : null;
    }

    /**
     * A leading sign or decimal point returns false, so "-5" is handed to the date parser instead.
     */
    private final static boolean isDigit(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9')
                return false;
        }
        return true;
    }

    public final static String parseString(Object o1) {
        return o1 != null ? o1.toString() : null;
    }

    // int
    public final static int parseint(Object o1) {
        // Unboxes the boxed result, so the primitive setter gets the same rules as parseInteger.
        return parseInteger(o1);
    }

    /**
     * Empty text gives 0, and other text must be an integer literal. Any Number is narrowed, so
     * BigDecimal 3.9 gives 3. The last branch is reached only by non-Number values, for which the
     * cast throws ClassCastException.
     */
    public final static Integer parseInteger(Object o1) {
        return o1 instanceof String ?
                (((String) o1).isEmpty() ? 0 : Integer.parseInt((String) o1)) :
                o1 instanceof Number ? ((Number) o1).intValue() : ((Integer) o1).intValue();
    }

    // double
    public final static double parsedouble(Object o1) {
        return parseDouble(o1);
    }

    public final static Double parseDouble(Object o1) {
        return o1 instanceof String ?
                (((String) o1).isEmpty() ? 0D : Double.parseDouble((String) o1)) :
                o1 instanceof Number ? ((Number) o1).doubleValue() : ((Double) o1).doubleValue();
    }

    // long
    public final static long parselong(Object o1) {
        return parseLong(o1);
    }

    public final static Long parseLong(Object o1) {
        return o1 instanceof String ?
                (((String) o1).isEmpty() ? 0L : Long.parseLong((String) o1)) :
                o1 instanceof Number ? ((Number) o1).longValue() : ((Long) o1).longValue();
    }

    // short
    public final static short parseshort(Object o1) {
        return parseShort(o1);
    }

    /**
     * Same rules as parseInteger, with Number values narrowed to 16 bits, so Integer 70000 gives
     * 4464.
     */
    public final static Short parseShort(Object o1) {
        return o1 instanceof String ?
                (((String) o1).isEmpty() ? (short) 0 : Short.parseShort((String) o1)) :
                o1 instanceof Number ? ((Number) o1).shortValue() : ((Short) o1).shortValue();
    }

    // float
    public final static float parsefloat(Object o1) {
        return parseFloat(o1);
    }

    public final static Float parseFloat(Object o1) {
        return o1 instanceof String ?
                (((String) o1).isEmpty() ? 0F : Float.parseFloat((String) o1)) :
                o1 instanceof Number ? ((Number) o1).floatValue() : ((Float) o1).floatValue();
    }

    // byte
    public final static byte parsebyte(Object o1) {
        return parseByte(o1);
    }

    /**
     * Same rules, with narrowing to 8 bits, so Integer 300 gives 44.
     */
    public final static Byte parseByte(Object o1) {
        return o1 instanceof String ?
                (((String) o1).isEmpty() ? (byte) 0 : Byte.parseByte((String) o1)) :
                o1 instanceof Number ? ((Number) o1).byteValue() : ((Byte) o1).byteValue();
    }

    // char
    public final static char parsechar(Object o1) {
        // Empty text gives char 0, and longer text keeps its first character; any other value must
        // be a Character.
        return o1 instanceof String ?
                (((String) o1).isEmpty() ? (char) 0 : ((String) o1).charAt(0)) : ((Character) o1).charValue();
    }

    /**
     * Unlike parsechar, empty text gives null.
     */
    public final static Character parseCharacter(Object o1) {
        return o1 instanceof String ?
                (((String) o1).isEmpty() ? null : (((String) o1).charAt(0))) : (Character) o1;
    }

    // boolean
    public final static boolean parseboolean(Object o1) {
        // Only "true" in any letter case gives true, so "yes" gives false; a non-String value must
        // be a Boolean.
        return o1 instanceof String ?
                (((String) o1).isEmpty() ? false : Boolean.parseBoolean((String) o1)) : ((Boolean) o1).booleanValue();
    }

    /**
     * Same rules as parseboolean, boxed, so empty text gives false rather than null.
     */
    public final static Boolean parseBoolean(Object o1) {
        return o1 instanceof String ?
                (((String) o1).isEmpty() ? false : Boolean.parseBoolean((String) o1)) : ((Boolean) o1).booleanValue();
    }


}
