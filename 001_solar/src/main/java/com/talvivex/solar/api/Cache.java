/*
 * String-keyed cache contract with put, get and a time-to-live setting.
 */
package com.talvivex.solar.api;

public interface Cache {
    public Object put(String aKey, Object aValue);
    
    public Object get(String aKey);
    
    public void setTimeToLive(int aTimeToLive);
}
