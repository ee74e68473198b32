/*
 * Servlet listener that creates a ContextLoader at startup, uses it to build the web application
 * context, and closes that context at shutdown. The loader is kept in a field between the two
 * callbacks. Overriding createContextLoader supplies a different loader.
 */
package com.talvivex.solar.spring.servlet.context.support;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.web.context.ContextLoader;

public class SolarContextLoaderListener implements ServletContextListener {
    ContextLoader solarContextLoader = null;

    /**
     * @ see javax.servlet.ServletContextListener#contextDestroyed(javax.servlet.ServletContextEvent)
     */
    @Override
    public void contextDestroyed(ServletContextEvent event) {
        // Guards against shutdown running when initialization never created a loader.
        if (solarContextLoader != null) {
            solarContextLoader.closeWebApplicationContext(event.getServletContext());
        }

    }

    /**
     * @ see
     * javax.servlet.ServletContextListener#contextInitialized(javax.servlet.ServletContextEvent
     * )
     */
    @Override
    public void contextInitialized(ServletContextEvent event) {
        this.solarContextLoader = createContextLoader();
        solarContextLoader.initWebApplicationContext(event.getServletContext());

    }

    protected ContextLoader createContextLoader() {
        return new SolarContextLoader();
    }

    public ContextLoader getContextLoader() {
        return this.solarContextLoader;
    }

}
