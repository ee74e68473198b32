/*
 * Resolves string expressions against a SolarEvent and its SolarMessage to call a bean method with
 * arguments and store its result. $ expressions read event properties or a $session[KEY]
 * attribute. @ expressions read nested message properties and may build typed objects from dotted
 * keys through populate. MESSAGE, CONTEXT and __CONTEXT stand for the message itself. Anything
 * else is a literal converted to the target type. setValue writes by matching rules.
 */
package com.talvivex.solar.util;

import com.talvivex.solar.api.CoreException;
import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.utils.bean.ConvertUtils;
import com.talvivex.solar.utils.bean.PropertyUtils;
import com.talvivex.solar.utils.lang.ClassUtils;
import com.talvivex.solar.utils.populate.PopulateUtils;

import java.lang.reflect.Method;
import java.util.Set;

/**
 * @className com.talvivex.solar.util.SolarEventUtils
 * 
 */
public class SolarEventUtils {
    
    private static final String MESSAGE = "MESSAGE";
    
    private static final String CONTEXT ="CONTEXT";
    
    private static final String __CONTEXT ="__CONTEXT";
            
    protected static Log LOGGER = LogFactory.getLogger(SolarEventUtils.class);

    /**
     * Each parameter expression is resolved with the type at the same index; a null clazz falls
     * back to the declared parameter types.
     */
    public static void invokeMethod(SolarEvent event, Object bean, Method method, Class<?>[] clazz, String[] parameters, String result) throws Exception {

        Object[] pars = new Object[0];
        
        if (clazz == null) {
            clazz = method.getParameterTypes();
        }

        // With no message or no expressions, the method is invoked with zero arguments.
        if (event.getMessage() != null && parameters != null) {
            pars = new Object[parameters.length];
            for (int i = 0; i < pars.length; i++) {
                pars[i] = getValue(event, parameters[i], clazz[i]);
            }
        }

        Object resultObj = method.invoke(bean, pars);
        
        // The return value is stored under the result name even when it is null.
        if (result != null) {
            event.getMessage().put(result, resultObj);
        }
    }
    
    public static boolean isConst(String expr) {
        if (expr == null) {
            throw new CoreException("expr is null");
        }
        // An empty expr makes charAt throw StringIndexOutOfBoundsException.
        char ch = expr.charAt(0);
        
        if (ch != '@' && ch != '$' && !expr.equals(MESSAGE) && !expr.equals(CONTEXT) && !expr.equals(__CONTEXT)) {
            return true;
        }

        return false;
    }

    public static Object getValue(SolarEvent event, String expr, Class<?> clazz) {

        if (expr.charAt(0) == '$') {
            try {
                // $session[user] reads session attribute user and ignores anything after the
                // closing bracket. $session.x and other $ paths read an event property after the $
                // is dropped.
                if(expr.indexOf("$session") >= 0 && expr.indexOf("$session.") < 0){
                    return getSessionValue(event,expr);
                }else{
                    String s = expr.substring(1);
                    return PropertyUtils.getNestedProperty(event, s);
                }
            } catch (Exception e) {
                throw new CoreException("get [{}]  value from event error.", e, expr);
            }
        }
        return getValue(event.getMessage(), expr, clazz);
    }
    
    private static Object getSessionValue(SolarEvent event,String source){
        // The key is the text between the first [ and the first ]. A missing or reversed bracket
        // pair throws CoreException, and so does an absent attribute.
        int start = source.indexOf('[');
        int end = source.indexOf(']');
        if(start < 0 || end < 0 || end< start){
            throw new CoreException("expr[] is not a vaild session key $session[KEY].XXX!",source);
        }
        String key = source.substring(start + 1,end);
        
        Object o = event.getSession().getAttribute(key);
        if (o == null) {
            throw new CoreException("session[{}] not find.", key);
        }
        return o;        
    }

    public static Object getValue(SolarMessage msg, String expr, Class<?> clazz) {
        try {
            if("null".equals(expr)){
                return null;
            }
            
            Object value = null;
            if (expr.charAt(0) == '@') {
                String s = expr.substring(1);
                // For @order with class Order, a null order property makes populate build an Order
                // from keys like order.id. The result is cached under order so later lookups find
                // it.
                value = PropertyUtils.getNestedProperty(msg, s);
                if (value == null && clazz != null) {
                    value = populate(msg, s, clazz);
                    msg.put(s, value);
                    return value;
                }
                
                // A registered converter takes priority. Otherwise a value that is not an instance
                // of clazz is rebuilt by populate and cached.
                if (clazz != null && ConvertUtils.lookup(clazz) != null) {
                    return ConvertUtils.convert(value, clazz);
                }
                if (clazz != null && !clazz.isInstance(value)) {
                    // 如果clazz没有转换 或内容无法转换成clazz的实例。 则重新根据内容创建
                    // clazz实例
                    value = populate(msg, s, clazz);
                    msg.put(s, value);
                }
                return value;
            } else if (MESSAGE.equals(expr) || CONTEXT.equals(expr) || __CONTEXT.equals(expr)) {
                return msg;
            } else if (clazz == null) {
                return expr;
            }
            return ConvertUtils.convert(expr, clazz);
        } catch (Exception e) {
            throw new CoreException("get[{}] object from event error.", e, expr);
        }
    }    
    
    private static void setSessionValue(SolarEvent event,String source,Object value){
        int start = source.indexOf('[');
        int end = source.indexOf(']');
        
        if(start < 0 || end < 0 || end< start){
            throw new CoreException("expr[] is not a vaild session key $session[KEY].XXX!",source);
        }
        String key = source.substring(start + 1, end);

        event.getSession().setAttribute(key, value);
    }
    
    /**
     * Write failures are only logged, so a write can fail silently.
     */
    public static void setValue(SolarEvent event, String key, Object val) {
        try {
            int pos = key.indexOf('.');
            if (key.charAt(0) == '$') {
                if(key.indexOf("$session") >= 0 && key.indexOf("$session.") < 0){
                    setSessionValue(event,key,val);
                }else{
                    PropertyUtils.setProperty(event, key.substring(1), val);
                }
            } else if (pos > 0) {
                String pk = key.substring(0, pos);
                if ("head".equals(pk)) {
                    event.getMessage().getHead().put(key.substring(pos + 1), val);
                } else if (event.getMessage().containsKey(key.substring(0, pos))) {
                    PropertyUtils.setProperty(event.getMessage(), key, val);
                } else {
                    event.getMessage().put(key, val);
                }
            } else {
                event.getMessage().put(key, val);
            }
        } catch (Exception e) {
            LOGGER.warn("Unable to set value [{}]",new Object[]{key, e});
        }
    }



    public static Object populate(SolarMessage input, String source, Class<?> clazz) {

        if (input == null || input.isEmpty()) {
            return null;
        }

        // A key present with a null value yields null. An absent key for a bean type (not an
        // array, list, primitive, wrapper or map) yields null unless some key starts with source
        // and a dot, such as user.name for user.
        if (source != null) {
            Object o = input.get(source);
            if (o == null) {
                if (input.containsKey(source)) {
                    return null;
                } else if (!clazz.isArray() && !ClassUtils.isList(clazz) && !ClassUtils.isPrimitiveOrWrapper(clazz) && !ClassUtils.isMap(clazz)) {
                    // a bean type is only populated when some "source.xxx" key exists
                    Set<String> keys = input.keySet();
                    boolean hasPrefixedKey = false;
                    for (String key : keys) {
                        if (key.startsWith(source + ".")) {
                            hasPrefixedKey = true;
                            break;
                        }
                    }
                    if (!hasPrefixedKey) {
                        return null;
                    }
                }
            }
        }
        return PopulateUtils.populate(clazz, source, input);
    }

}
