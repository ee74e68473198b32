/*
 * Builds a break processor carrying the definition's id. When a path is given, it also carries the
 * ServiceRoute bean of that name as its target.
 */
package com.talvivex.solar.impl.builder;

import com.talvivex.solar.api.Processor;
import com.talvivex.solar.impl.ServiceRoute;
import com.talvivex.solar.impl.processor.BreakProcessor;
import com.talvivex.solar.model.BreakDefinition;
import com.talvivex.solar.model.ProcessorDefinition;

import org.springframework.context.ApplicationContext;

public class BreakBuilder implements ProcessorBuilder {

    protected ApplicationContext context;
    protected ServiceRoute serviceRoute;

    public BreakBuilder(ApplicationContext context, ServiceRoute serviceRoute) {
        this.context = context;
        this.serviceRoute = serviceRoute;
    }

    @Override
    public Processor build(ProcessorDefinition definition) {
        BreakProcessor breakProcessor = new BreakProcessor();
        BreakDefinition breakDefinition = (BreakDefinition) definition;

        breakProcessor.setId(breakDefinition.getId());

        // The path is optional, and without it no target processor is set. A named bean that is
        // not a ServiceRoute fails the cast with ClassCastException.
        if (breakDefinition.getPath() != null) {
            ServiceRoute route = (ServiceRoute) context.getBean(breakDefinition.getPath());
            breakProcessor.setProcessor(route);
        }

        return breakProcessor;
    }
}
