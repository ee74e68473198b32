/*
 * Keeps one shared, ordered list of URI patterns, each bound to an Endpoint, and resolves a
 * request path to the first registered pattern that matches it. Patterns and paths are split on
 * '/' and compared from the last segment backwards. A pattern segment matches when the path
 * segment contains it. All public methods synchronize on the class, so registration and lookup
 * never interleave on the list.
 */
package com.talvivex.solar.module.servlet.endpoint;

import com.talvivex.solar.api.Endpoint;
import com.talvivex.solar.utils.string.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 默认的http注册。 uri匹配规则为：uri与path通过/分割后从末尾逐段比较，uri段为*或path段中包含uri段就算匹配成功
 */
public class DefaultHttpRegistry{

    static class Entry{
        String[]  uri;
        Endpoint endpoint;
        
        Entry(String key, Endpoint value){
            // A leading '*' is stripped from each segment, so '*' becomes an empty string, which
            // every path segment contains, and '*abc' matches any segment containing 'abc'.
            uri = StringUtils.split(key, '/');
            for(int i= 0; i<uri.length; i++){
                if(uri[i].charAt(0)=='*'){
                    uri[i] = uri[i].substring(1);
                }
            }
            endpoint = value;
        }
    }
    
    
    private static List<Entry> registries = new ArrayList<>();
    
    public static synchronized void register(String uri,
                                             Endpoint connector) {
        registries.add(new Entry(uri, connector));
    }
    
    public static synchronized void unregister(String uri) {
        // compare against the uri split the same way as on register
        String[] target = uri == null ? null : new Entry(uri, null).uri;
        // Only the first entry whose split segments equal the target is removed, so a pattern
        // registered twice needs two calls.
        for(int i=0;i<registries.size();i++){
            if(Arrays.equals(registries.get(i).uri, target)){
                registries.remove(i);
                break;
            }
        }
    }
    
    public static synchronized boolean exist(String path){
        for (Entry e : registries) {
            if(match(e,path)){
                return true;
            }
        }
        return false;
    }
    
    private static boolean match(Entry e, String path){
        String[] ss = StringUtils.split(path, '/');
        if(ss.length<e.uri.length){
            return false;
        }
        boolean flag=true;
        for(int i=0;i<e.uri.length;i++){
            String s = e.uri[e.uri.length-i-1];
            if(!s.equals("*") && ss[ss.length-i-1].indexOf(s)<0){
                flag=false;
                break;
            }
        }
        return flag;
    }
    
    public static synchronized Endpoint getConnector(String path) {
        for (Entry e : registries) {
            if(match(e,path)){
                return e.endpoint;
            }
        }
        return null;
    }
    
}
