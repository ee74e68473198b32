/*
 * Resolves a method once through ReflectASM's generated MethodAccess and keeps its index, so each
 * invoke dispatches by index rather than looking the method up by name.
 */
package com.talvivex.solar.utils.reflect;

import com.esotericsoftware.reflectasm.MethodAccess;

public class MethodRef {
    protected MethodAccess ma;
    protected int index;

    public MethodRef(Class<?> c, String methodName, Class<?>... parameterType) {
        ma = MethodAccess.get(c);
        index = ma.getIndex(methodName, parameterType);
    }

    public final Object invoke(Object o, Object... args) {
        return ma.invoke(o, index, args);
    }
}
