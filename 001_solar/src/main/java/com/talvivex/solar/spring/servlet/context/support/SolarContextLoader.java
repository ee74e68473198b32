/*
 * Replaces ContextLoader's single root context with named contexts, one per configured file, all
 * sharing the same parent and servlet context. Each context is refreshed as it is built, in listed
 * order, and kept in the contexts list. closeWebApplicationContext can then shut every one down
 * before the base class closes the returned wrapper.
 */
package com.talvivex.solar.spring.servlet.context.support;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.util.StringUtils;
import org.springframework.web.context.ConfigurableWebApplicationContext;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * Loads one XmlWebApplicationContext per location in contextConfigLocation, named after the file's
 * base name ("/WEB-INF/shop.xml" gives "shop"), and publishes them together as a
 * MultipleWebApplicationContext. The first location listed is the default context.
 */
public class SolarContextLoader extends ContextLoader {

    private List<ConfigurableWebApplicationContext> contexts = new ArrayList<ConfigurableWebApplicationContext>();

    @Override
    protected WebApplicationContext createWebApplicationContext(ServletContext servletContext, ApplicationContext parent)
            throws BeansException {
        // CONFIG_LOCATION_DELIMITERS splits on commas, semicolons and whitespace.
        // tokenizeToStringArray trims each token and drops empty ones, so "a.xml, ,b.xml" gives
        // two locations.
        String[] locations = StringUtils.tokenizeToStringArray(servletContext.getInitParameter(CONFIG_LOCATION_PARAM),
                ConfigurableWebApplicationContext.CONFIG_LOCATION_DELIMITERS);
        // With no locations, the base class builds its usual single context and this loader
        // behaves like ContextLoader.
        if (locations == null || locations.length == 0) {
            return super.createWebApplicationContext(servletContext, parent);
        }
        MultipleWebApplicationContext multiple = new MultipleWebApplicationContext();
        for (String location : locations) {
            // Files with the same base name in different folders, such as /a/x.xml and /b/x.xml,
            // both get the name "x". Both are still refreshed and added to contexts.
            String name = StringUtils.stripFilenameExtension(StringUtils.getFilename(location));
            XmlWebApplicationContext wac = new XmlWebApplicationContext();
            wac.setParent(parent);
            wac.setServletContext(servletContext);
            wac.setId(name);
            wac.setConfigLocations(new String[] { location });
            // Runs before refresh, so the initializers that ContextLoader applies can still change
            // the configuration.
            customizeContext(servletContext, wac);
            // If a refresh throws, the exception leaves the loop, and the contexts refreshed so
            // far stay in the list.
            wac.refresh();
            contexts.add(wac);
            multiple.putWebApplicationContext(name, wac);
            // This relies on contexts being empty when the loop starts. If a second create runs
            // without a close in between, the list already holds entries, so no new context
            // becomes current.
            if (contexts.size() == 1) {
                multiple.setCurrentWebApplicationContext(wac);
            }
        }
        return multiple;
    }

    /**
     * ContextLoader only closes a ConfigurableWebApplicationContext, so the named contexts are
     * closed here first.
     */
    @Override
    public void closeWebApplicationContext(ServletContext servletContext) {
        try {
            for (ConfigurableWebApplicationContext wac : contexts) {
                wac.close();
            }
            // Emptying the list lets a later create start fresh, which the size check above needs.
            // If any close throws, this line is skipped, but the finally block still runs the base
            // close.
            contexts.clear();
        } finally {
            super.closeWebApplicationContext(servletContext);
        }
    }

}
