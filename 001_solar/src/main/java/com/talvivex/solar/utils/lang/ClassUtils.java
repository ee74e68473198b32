/*
 * Static helpers for filling objects from maps: a lookup of types treated as simple values, checks
 * for List and Map types, and a narrow value converter. isPrimitiveOrWrapper relies on the JVM
 * primitive flag plus the fixed map built once in the static block. convert picks a branch first
 * by the runtime type of the value and then by exact identity of the target class, so subclasses
 * or interfaces never match.
 */
package com.talvivex.solar.utils.lang;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassUtils {

    /**
     * Lookups use only the key set. String, BigDecimal and Date map to themselves, so they count
     * as simple values alongside the eight wrapper types.
     */
    private static final Map<Class<?>, Class<?>> primitiveWrapperMap = new HashMap<Class<?>, Class<?>>();

    static {
        primitiveWrapperMap.put(Boolean.class, boolean.class);
        primitiveWrapperMap.put(Byte.class, byte.class);
        primitiveWrapperMap.put(Character.class, char.class);
        primitiveWrapperMap.put(Short.class, short.class);
        primitiveWrapperMap.put(Integer.class, int.class);
        primitiveWrapperMap.put(Long.class, long.class);
        primitiveWrapperMap.put(Double.class, double.class);
        primitiveWrapperMap.put(Float.class, float.class);
        primitiveWrapperMap.put(String.class, String.class);
        primitiveWrapperMap.put(BigDecimal.class, BigDecimal.class);
        primitiveWrapperMap.put(Date.class, Date.class);
    }


    /**
     * Every primitive class counts, void.class included since it reports isPrimitive. A null clz
     * throws NullPointerException. Subclasses of a listed type do not match: java.sql.Timestamp is
     * not a key even though it extends Date.
     */
    public static boolean isPrimitiveOrWrapper(Class<?> clz ) {
        return clz.isPrimitive() || primitiveWrapperMap.containsKey(clz);
    }


    /**
     * True for List itself and for any implementing class or subinterface such as ArrayList; false
     * for arrays and for other collections such as Set.
     */
    public static boolean isList(Class<?> clz ) {
        return List.class.isAssignableFrom(clz);
    }

    /**
     * Same rule as isList applied to Map, so HashMap and SortedMap both qualify.
     */
    public static boolean isMap(Class<?> clz ) {
        return Map.class.isAssignableFrom(clz);
    }

    /**
     * Converts only from BigDecimal, Integer or String sources, and only to the target types
     * listed below. Any other source or target pair returns value unchanged, so callers may still get
     * a value of the wrong type.
     */
    public static Object convert( Object value,Class<?> clz){
        // A null value fails every instanceof test below, so null is returned whatever clz is.
        Object result = value;
        if( value instanceof BigDecimal){
            if( clz == double.class ){
                result = ((BigDecimal) value).doubleValue();
            }
            else if( clz == float.class ){
                result = ((BigDecimal) value).floatValue();
            }
            else if( clz == Double.class ){
                result = new Double(((BigDecimal) value).doubleValue());
            }
            else if( clz == Float.class ){
                result = new Float(((BigDecimal) value).floatValue());
            }
        }

        else if( value instanceof Integer){
            if( clz == int.class){
                result = ((Integer) value ).intValue();
            }
            else if( clz == short.class ){
                // Narrowing keeps the low 16 bits, so 70000 becomes 4464 (70000 - 65536).
                result = ((Integer) value).shortValue();
            }
            else if( clz == byte.class ){
                // Keeps the low 8 bits, so 300 becomes 44.
                result = ((Integer) value).byteValue();
            }
            else if( clz == long.class ){
                result = ((Integer) value).longValue();
            }
            else if( clz == Short.class){
                result = new Short(((Integer) value ).shortValue());
            }
            else if( clz == Byte.class){
                result = new Byte(((Integer) value ).byteValue());
            }
            else if( clz == Long.class){
                result = new Long(((Integer) value ).longValue());
            }
        }

        else if( value instanceof String){
            if( clz == char.class){
                // An empty string throws StringIndexOutOfBoundsException; a longer string keeps
                // only its first character, so "yes" gives 'y'.
                result =((String) value).charAt(0);
            }
            else if( clz == Character.class ){
                result = new Character(((String) value).charAt(0));
            }
            else if( clz == int.class){
                // Non-numeric text such as "12a", or text with surrounding spaces, throws
                // NumberFormatException, which is not caught here.
                result = Integer.parseInt((String)value);
            }
            else if( clz == Integer.class){
                result = new Integer((String)value);
            }
            else if( clz == short.class ){
                result = Short.parseShort((String)value);
            }
            else if( clz == Short.class ){
                result = new Short((String)value);
            }
            else if( clz == byte.class ){
                result = Byte.parseByte((String)value);
            }
            else if( clz == Byte.class ){
                result = new Byte((String)value);
            }
            else if( clz == double.class ){
                result = Double.parseDouble((String)value);
            }
            else if( clz == Double.class){
                result = new Double((String)value);
            }
            else if( clz == float.class ){
                result = Float.parseFloat((String)value);
            }
            else if( clz == Float.class ){
                result = new Float((String)value);
            }
            else if( clz == boolean.class){
                // Only "true" in any letter case gives true; "yes" or "1" give false rather than
                // an error.
                result = Boolean.parseBoolean((String)value);
            }
            else if( clz == Boolean.class ){
                result = new Boolean((String)value);
            }
            else if( clz == long.class){
                result = Long.parseLong((String)value);
            }
            else if( clz == Long.class){
                result = new Long((String)value);
            }
        }
        return result;
    }
}
