/*
 * Extends WebApplicationContext with operations to store several named web contexts, fetch one by
 * name, and pick a default or current context.
 */
package com.talvivex.solar.spring.servlet.context;

import org.springframework.web.context.WebApplicationContext;

public interface SolarWebApplicationContext extends WebApplicationContext {
    public WebApplicationContext getWebApplicationContext(String name);

    public WebApplicationContext getDefaultContext();

    public void putWebApplicationContext(String name, WebApplicationContext context);

    public void setCurrentWebApplicationContext(WebApplicationContext context);
}
