/*
 * Presents a map of named web contexts as a single WebApplicationContext. Every
 * WebApplicationContext method forwards to getDefaultContext. That returns the context last chosen
 * by a name lookup or by setCurrentWebApplicationContext, and otherwise whichever entry the
 * HashMap iterator yields first. Because a name lookup also changes the current context, it
 * redirects all later forwarded calls. Both fields are plain unsynchronized state. Contexts must
 * be put before any lookup, since lookups throw SolarException while the map is empty.
 */
package com.talvivex.solar.spring.servlet.context.support;

import com.talvivex.solar.SolarException;
import com.talvivex.solar.spring.servlet.context.SolarWebApplicationContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.NoSuchMessageException;
import org.springframework.core.io.Resource;
import org.springframework.web.context.WebApplicationContext;

public class MultipleWebApplicationContext implements SolarWebApplicationContext {
    /**
     * Keyed by a name the caller chooses; putting an existing key replaces the earlier context.
     */
    private Map<String, WebApplicationContext> contexts = new HashMap<String, WebApplicationContext>();

    /**
     * The context every forwarded call uses; it is null until one is chosen, and name lookups
     * overwrite it as a side effect.
     */
    private WebApplicationContext webContext;

    @Override
    public WebApplicationContext getWebApplicationContext(String name) {
        if (contexts.size() <= 0)
            throw new SolarException("this no value for MultipleWebApplicationContext");
        // The result is stored even when the name is absent. E.g. with contexts "a" and "b",
        // looking up "x" returns null and clears the current choice, so the next getDefaultContext
        // falls back to a map entry.
        webContext = contexts.get(name);
        return webContext;
    }

    public void putWebApplicationContext(String key, WebApplicationContext context) {
        contexts.put(key, context);
    }

    /**
     * The given context is not checked against the map, so an unregistered context can become the
     * one every call forwards to.
     */
    public void setCurrentWebApplicationContext(WebApplicationContext webContext) {
        this.webContext = webContext;
    }

    public WebApplicationContext getDefaultContext() {
        // The empty check comes first so that iterator().next() never runs on an empty map; it
        // throws even when a current context was set directly.
        if (contexts.size() <= 0)
            throw new SolarException("this no value for MultipleWebApplicationContext");
        if (webContext == null) {
            // HashMap iteration order is not insertion order, so with several entries the fallback
            // need not be the first one put; once chosen, it stays until replaced.
            webContext = contexts.values().iterator().next();
        }
        return webContext;
    }

    /**
     * This and every method below resolve the default again on each call, so each one throws
     * SolarException while no context is registered.
     */
    public ServletContext getServletContext() {
        return getDefaultContext().getServletContext();
    }

    public String getId() {
        return getDefaultContext().getId();
    }

    public String getDisplayName() {
        return getDefaultContext().getDisplayName();
    }

    public long getStartupDate() {
        return getDefaultContext().getStartupDate();
    }

    public ApplicationContext getParent() {
        return getDefaultContext().getParent();
    }

    public AutowireCapableBeanFactory getAutowireCapableBeanFactory() throws IllegalStateException {
        return getDefaultContext().getAutowireCapableBeanFactory();
    }

    public boolean containsBeanDefinition(String beanName) {
        return getDefaultContext().containsBeanDefinition(beanName);
    }

    @Override
    public int getBeanDefinitionCount() {
        return getDefaultContext().getBeanDefinitionCount();
    }

    @Override
    public String[] getBeanDefinitionNames() {
        return getDefaultContext().getBeanDefinitionNames();
    }

    public String[] getBeanNamesForType(Class type) {
        return getDefaultContext().getBeanNamesForType(type);
    }

    public String[] getBeanNamesForType(Class type, boolean includeNonSingletons, boolean allowEagerInit) {
        return getDefaultContext().getBeanNamesForType(type, includeNonSingletons, allowEagerInit);
    }

    public Map getBeansOfType(Class type) throws BeansException {
        return getDefaultContext().getBeansOfType(type);
    }

    @Override
    public Map getBeansOfType(Class type, boolean includeNonSingletons, boolean allowEagerInit)
            throws BeansException {
        return getDefaultContext().getBeansOfType(type, includeNonSingletons, allowEagerInit);
    }

    @Override
    public Object getBean(String name) throws BeansException {
        // Bean lookups search only the current context and its own parent chain, never the other
        // registered contexts.
        return getDefaultContext().getBean(name);

    }

    @Override
    public Object getBean(String name, Class requiredType) throws BeansException {
        return getDefaultContext().getBean(name, requiredType);

    }

    public Object getBean(String name, Object[] args) throws BeansException {
        return getDefaultContext().getBean(name, args);

    }

    public boolean containsBean(String name) {
        return getDefaultContext().containsBean(name);

    }

    public boolean isSingleton(String name) throws NoSuchBeanDefinitionException {
        return getDefaultContext().isSingleton(name);

    }

    public boolean isPrototype(String name) throws NoSuchBeanDefinitionException {
        return getDefaultContext().isPrototype(name);

    }

    public boolean isTypeMatch(String name, Class targetType) throws NoSuchBeanDefinitionException {
        return getDefaultContext().isTypeMatch(name, targetType);

    }

    public Class getType(String name) throws NoSuchBeanDefinitionException {
        return getDefaultContext().getType(name);
    }

    public String[] getAliases(String name) {
        return getDefaultContext().getAliases(name);
    }

    public BeanFactory getParentBeanFactory() {
        return getDefaultContext().getParentBeanFactory();
    }

    public boolean containsLocalBean(String name) {
        return getDefaultContext().containsLocalBean(name);
    }

    public String getMessage(String code, Object[] args, String defaultMessage, Locale locale) {
        return getDefaultContext().getMessage(code, args, defaultMessage, locale);
    }

    public String getMessage(String code, Object[] args, Locale locale) throws NoSuchMessageException {
        return getDefaultContext().getMessage(code, args, locale);
    }

    public String getMessage(MessageSourceResolvable resolvable, Locale locale) throws NoSuchMessageException {
        return getDefaultContext().getMessage(resolvable, locale);
    }

    public void publishEvent(ApplicationEvent event) {
        // The event reaches only the current context, not every registered one.
        getDefaultContext().publishEvent(event);

    }

    public Resource[] getResources(String locationPattern) throws IOException {
        return getDefaultContext().getResources(locationPattern);
    }

    public Resource getResource(String location) {
        return getDefaultContext().getResource(location);
    }

    public ClassLoader getClassLoader() {
        return getDefaultContext().getClassLoader();

    }

}
