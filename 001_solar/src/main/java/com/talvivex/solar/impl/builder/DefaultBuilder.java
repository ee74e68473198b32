/*
 * Abstract base that keeps the Spring context and owning route for subclasses and leaves build to
 * them.
 */
package com.talvivex.solar.impl.builder;

import com.talvivex.solar.impl.ServiceRoute;

import org.springframework.context.ApplicationContext;

public abstract class DefaultBuilder implements ProcessorBuilder {

    protected ApplicationContext context;
    protected ServiceRoute serviceRoute;

    public DefaultBuilder(ApplicationContext context, ServiceRoute serviceRoute) {
        this.context = context;
        this.serviceRoute = serviceRoute;
    }
}
