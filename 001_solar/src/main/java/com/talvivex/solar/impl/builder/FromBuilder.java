/*
 * Builds the processor for a route's entry point. The ref bean must be an Endpoint, and the URI
 * comes from the FromDefinition.
 */
package com.talvivex.solar.impl.builder;

import com.talvivex.solar.api.CoreException;
import com.talvivex.solar.api.Endpoint;
import com.talvivex.solar.api.Processor;
import com.talvivex.solar.api.ServiceRouteAware;
import com.talvivex.solar.impl.ServiceRoute;
import com.talvivex.solar.impl.processor.FromProcessor;
import com.talvivex.solar.model.FromDefinition;
import com.talvivex.solar.model.ProcessorDefinition;

import org.springframework.context.ApplicationContext;

public class FromBuilder implements ProcessorBuilder {

    protected ApplicationContext context;
    protected ServiceRoute serviceRoute;

    public FromBuilder(ApplicationContext context, ServiceRoute serviceRoute) {
        this.context = context;
        this.serviceRoute = serviceRoute;
    }

    @Override
    public Processor build(ProcessorDefinition definition) {
        FromProcessor p = new FromProcessor();
        p.setDefinition(definition);

        Object object = context.getBean(definition.getRef());

        // The owning route is injected before the Endpoint check. A ServiceRouteAware bean that is
        // not an Endpoint therefore still receives it before the build fails.
        if (object instanceof ServiceRouteAware) {
            ((ServiceRouteAware) object).setServiceRoute(this.serviceRoute);
        }

        if (object instanceof Endpoint) {
            // The cast assumes the definition is a FromDefinition.
            p.setUri(((FromDefinition) definition).getUri());
            p.setEndpoint((Endpoint) object);
        } else {
            throw new CoreException("from must implements Endpoint");
        }

        return p;
    }
}
