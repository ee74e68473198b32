/*
 * Builds a processor that delegates to a Handler, either bound now or named for later lookup.
 */
package com.talvivex.solar.impl.builder;

import com.talvivex.solar.api.CoreException;
import com.talvivex.solar.api.Handler;
import com.talvivex.solar.api.Processor;
import com.talvivex.solar.impl.ServiceRoute;
import com.talvivex.solar.impl.processor.HandlerProcessor;
import com.talvivex.solar.model.ProcessorDefinition;

import org.springframework.context.ApplicationContext;

public class HandlerBuilder implements ProcessorBuilder {

    protected ApplicationContext context;
    protected ServiceRoute serviceRoute;

    public HandlerBuilder(ApplicationContext context, ServiceRoute serviceRoute) {
        this.context = context;
        this.serviceRoute = serviceRoute;
    }

    @Override
    public Processor build(ProcessorDefinition definition) {
        HandlerProcessor p = new HandlerProcessor();
        p.setDefinition(definition);

        // The ref must be non-empty. A leading @ defers the lookup: the name without @ is stored
        // with the bean factory (for example, @orders stores orders), and no type check happens
        // now.
        if (definition.getRef().charAt(0) == '@') {
            p.setBeanFactory(context);
            p.setRef(definition.getRef().substring(1));
        } else {
            // Without @, the bean is fetched now and must implement Handler.
            Object object = context.getBean(definition.getRef());
            if (object instanceof Handler) {
                p.setHandler((Handler) object);
            } else {
                throw new CoreException("handler must implements Handler");
            }
        }
        return p;
    }
}
