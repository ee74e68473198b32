/*
 * Spring factory bean that exposes a proxy of a configured interface and turns every call on it
 * into a message sent through a ServiceRoute. invoke builds a message id from the bean name and
 * the method name, stores the method signature and the positional arguments under
 * RemotingConstants keys, then routes the message. It either converts a failed reply into an
 * exception or reads the result converted to the method's return type. iface must be set before
 * afterPropertiesSet builds the proxy, and serviceRoute and beanName must be set before the first
 * call.
 */
package com.talvivex.solar.remoting;

import com.talvivex.solar.BasicException;
import com.talvivex.solar.SolarException;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.impl.DefaultMessage;
import com.talvivex.solar.impl.ServiceRoute;
import com.talvivex.solar.util.SolarEventUtils;

import java.sql.SQLException;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.ClassUtils;

/**
 * 
 * 远程调用proxy bean，用以代理远程调用
 *
 */
public class SolarRemotingProxyBean implements FactoryBean, MethodInterceptor, InitializingBean, BeanNameAware {

    /**
     * 动态代理bean
     */
    protected Object serviceProxy;

    protected Class<?> iface;

    protected ServiceRoute serviceRoute;

    protected String beanName;

    protected boolean overrideSupport = true;

    public void afterPropertiesSet() throws Exception {
        if (this.iface == null) {
            throw new IllegalArgumentException("Property 'iface' is required");
        }
        // Every method called on the returned proxy is passed to this object's invoke.
        this.serviceProxy = new ProxyFactory(this.iface, this).getProxy(ClassUtils.getDefaultClassLoader());
    }

    public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        String name = methodInvocation.getMethod().getName();

        Class<?>[] paramTypes = methodInvocation.getMethod().getParameterTypes();
        Object[] args = methodInvocation.getArguments();

        Class<?> returnType = methodInvocation.getMethod().getReturnType();

        SolarMessage msg = new DefaultMessage();

        // Only the part before the first underscore is kept: "orderService_v2" calling find gives
        // "orderService!find". A leading underscore (pos 0) leaves the name whole, so "_x" gives
        // "_x!find".
        int pos = beanName.indexOf('_');
        String msgId = beanName + '!' + name;
        if (pos > 0) {
            msgId = beanName.substring(0, pos) + '!' + name;
        }
        msg.setMessageId(msgId);

        // Signature in Class.getName form, e.g. "find(java.lang.String,int)", or "find()" when
        // there are no parameters, because the trailing comma is removed only when one was added.
        StringBuilder sb = new StringBuilder();

        sb.append(name).append("(");

        for (int i = 0; i < paramTypes.length; i++) {

            sb.append(paramTypes[i].getName()).append(',');

        }
        if (paramTypes.length > 0)
            sb.deleteCharAt(sb.length() - 1);
        sb.append(')');

        msg.put(RemotingConstants.METHOD_KEY, sb.toString());

        // Arguments are keyed "_ARG0", "_ARG1" and so on by position; a varargs method receives
        // its array as one argument.
        for (int i = 0; i < paramTypes.length; i++) {
            msg.put(RemotingConstants.ARG + i, args[i]);
        }

        // The route may return a different message instance, so the id is set again on the reply.
        msg = serviceRoute.process(msg);
        msg.setMessageId(msgId);

        if (!msg.isSuccess()) {
            throw newException(msg.getMessage());
        }

        if (void.class.equals(returnType)) {
            return null;
        } else {
            // Reads the value stored under "@_RESULT" and converts it to the declared return type.
            return SolarEventUtils.getValue(msg, "@" + RemotingConstants.RESULT_KEY, returnType);
        }
    }

    /**
     * The checks run in order, so a message containing both "error.system" and "error.sql" gives a
     * RuntimeException. A null message gives a RuntimeException with empty text, and any other
     * text gives a BasicException.
     */
    public Throwable newException(String message) {
        if (message == null) {
            return new RuntimeException("");
        }

        if (message.indexOf("error.system") >= 0)
            return new RuntimeException(message);

        if (message.indexOf("error.sql") >= 0)
            return new SQLException(message);

        if (message.indexOf("error.solar") >= 0)
            return new SolarException(message);

        return new BasicException(message);
    }

    public Object getObject() throws Exception {
        return this.serviceProxy;
    }

    public Class<?> getObjectType() {
        return this.iface;
    }

    /**
     * Spring therefore calls getObject on each lookup, but it returns the same proxy instance
     * every time.
     */
    public boolean isSingleton() {
        return false;
    }

    public Class<?> getIface() {
        return iface;
    }

    public void setIface(Class<?> iface) {
        this.iface = iface;
    }

    public ServiceRoute getServiceRoute() {
        return serviceRoute;
    }

    public void setServiceRoute(ServiceRoute serviceRoute) {
        this.serviceRoute = serviceRoute;
    }

    /**
     * Spring calls this with the bean's name; invoke builds message ids from it.
     */
    public void setBeanName(String name) {
        this.beanName = name;

    }

}
