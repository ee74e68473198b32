package com.talvivex.solar.utils.lang;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassUtils {

    /**
     * Only the keys are consulted. String, BigDecimal and Date count as simple values here
     * alongside the primitive wrappers.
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
     * A null clz throws NullPointerException.
     */
    public static boolean isPrimitiveOrWrapper(Class<?> clz ) {
        return clz.isPrimitive() || primitiveWrapperMap.containsKey(clz);
    }


    public static boolean isList(Class<?> clz ) {
        return List.class.isAssignableFrom(clz);
    }

    public static boolean isMap(Class<?> clz ) {
        return Map.class.isAssignableFrom(clz);
    }

    /**
     * Converts only from BigDecimal, Integer or String sources, and only to the target types
     * listed below. Any other source or target pair returns lo unchanged, so callers may still get
     * a value of the wrong type.
     */
    public static Object convert( Object lo,Class<?> clz){
        Object o = lo;
        if( lo instanceof BigDecimal){
            if( clz == double.class ){
                o = ((BigDecimal) lo).doubleValue();
            }
            else if( clz == float.class ){
                o = ((BigDecimal) lo).floatValue();
            }
            else if( clz == Double.class ){
                o = new Double(((BigDecimal) lo).doubleValue());
            }
            else if( clz == Float.class ){
                o = new Float(((BigDecimal) lo).floatValue());
            }
        }

        else if( lo instanceof Integer){
            if( clz == int.class){
                o = ((Integer) lo ).intValue();
            }
            else if( clz == short.class ){
                o = ((Integer) lo).shortValue();
            }
            else if( clz == byte.class ){
                // Integer narrowing truncates. For example, 300 becomes byte 44 (300 - 256).
                o = ((Integer) lo).byteValue();
            }
            else if( clz == long.class ){
                o = ((Integer) lo).longValue();
            }
            else if( clz == Short.class){
                o = new Short(((Integer) lo ).shortValue());
            }
            else if( clz == Byte.class){
                o = new Byte(((Integer) lo ).byteValue());
            }
            else if( clz == Long.class){
                o = new Long(((Integer) lo ).longValue());
            }
        }

        else if( lo instanceof String){
            if( clz == char.class){
                // An empty string throws StringIndexOutOfBoundsException. Extra characters are
                // ignored.
                o =((String) lo).charAt(0);
            }
            else if( clz == Character.class ){
                o = new Character(((String) lo).charAt(0));
            }
            else if( clz == int.class){
                // Non-numeric text throws NumberFormatException.
                o = Integer.parseInt((String)lo);
            }
            else if( clz == Integer.class){
                o = new Integer((String)lo);
            }
            else if( clz == short.class ){
                o = Short.parseShort((String)lo);
            }
            else if( clz == Short.class ){
                o = new Short((String)lo);
            }
            else if( clz == byte.class ){
                o = Byte.parseByte((String)lo);
            }
            else if( clz == Byte.class ){
                o = new Byte((String)lo);
            }
            else if( clz == double.class ){
                o = Double.parseDouble((String)lo);
            }
            else if( clz == Double.class){
                o = new Double((String)lo);
            }
            else if( clz == float.class ){
                o = Float.parseFloat((String)lo);
            }
            else if( clz == Float.class ){
                o = new Float((String)lo);
            }
            else if( clz == boolean.class){
                // Any text other than "true" (case ignored) gives false.
                o = Boolean.parseBoolean((String)lo);
            }
            else if( clz == Boolean.class ){
                o = new Boolean((String)lo);
            }
            else if( clz == long.class){
                o = Long.parseLong((String)lo);
            }
            else if( clz == Long.class){
                o = new Long((String)lo);
            }
        }
        return o;
    }
}
