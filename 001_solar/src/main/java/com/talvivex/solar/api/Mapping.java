/*
 * Two-level lookup contract returning an Object for a group name and key.
 */
package com.talvivex.solar.api;

/**
 * 数据映射，按分组和键取值
 */
public interface Mapping {
    
    public Object getValue(String aGroup,String aKey);
}
