/*
 * Key lookups span two maps, while put, remove and clear act on params alone, so beans cannot be
 * changed through this view. Operations that would have to merge both maps throw
 * UnsupportedOperationException, and entrySet exposes only params.
 */
package com.talvivex.solar.utils.el;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 表达式执行上下文，先从params读取，读取不到再从beans读取；put只写入params
 */
public class ELContext implements Map<String, Object> {

    protected Map<Object, Object> beans = new HashMap<Object, Object>();
    protected Map<String, Object> params = new HashMap<String, Object>();

    /**
     * Null arguments keep the empty HashMaps from the field initialisers; non-null maps are stored
     * by reference, so later changes by the caller show through this context.
     */
    public ELContext(Map<Object, Object> beans, Map<String, Object> params) {
        if (beans != null)
            this.beans = beans;
        if (params != null)
            this.params = params;
    }

    @Override
    public Object get(Object key) {
        // Non-String keys always miss, even when beans, which is keyed by Object, holds them.
        if (key == null || !(key instanceof String))
            return null;
        // A key mapped to null in params is treated as absent and falls through to beans.
        Object ret = params.get(key);
        if (ret == null) {
            // Any exception thrown by the beans map's get is swallowed and reported as a missing
            // key.
            try {
                ret = beans.get(key);
            } catch (Exception e) {
                ret = null;
            }
        }
        return ret;
    }

    @Override
    public boolean containsKey(Object key) {
        if (key == null || !(key instanceof String))
            return false;
        return params.containsKey(key) || beans.containsKey(key);
    }

    @Override
    public Object put(String key, Object value) {
        return params.put(key, value);
    }

    @Override
    public int size() {
        // The view spans two maps, so size and the iteration methods other than entrySet throw
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("size");
    }

    @Override
    public boolean isEmpty() {
        throw new UnsupportedOperationException("isEmpty");
    }

    @Override
    public boolean containsValue(Object value) {
        throw new UnsupportedOperationException("containsValue");
    }

    @Override
    public Object remove(Object key) {
        return params.remove(key);
    }

    @Override
    public void putAll(Map<? extends String, ? extends Object> m) {
        throw new UnsupportedOperationException("putAll");
    }

    @Override
    public void clear() {
        params.clear();
    }

    @Override
    public Set<String> keySet() {
        throw new UnsupportedOperationException("keySet");
    }

    @Override
    public Collection<Object> values() {
        throw new UnsupportedOperationException("values");
    }

    @Override
    public Set<java.util.Map.Entry<String, Object>> entrySet() {
        // Only the params' entries: a script binds these as its variables.
        return params.entrySet();
    }

    /**
     * Both getters return the live maps, not copies.
     */
    public Map<Object, Object> getBeans() {
        return this.beans;
    }

    public Map<String, Object> getParams() {
        return this.params;
    }

}
