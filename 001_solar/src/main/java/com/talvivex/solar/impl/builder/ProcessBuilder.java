/*
 * Builds a processor that wraps another Processor bean named by the definition's ref.
 */
package com.talvivex.solar.impl.builder;

import com.talvivex.solar.api.Processor;
import com.talvivex.solar.impl.ServiceRoute;
import com.talvivex.solar.impl.processor.ProcessProcessor;
import com.talvivex.solar.model.ProcessorDefinition;

import org.springframework.context.ApplicationContext;

public class ProcessBuilder implements ProcessorBuilder {

    protected ApplicationContext context;
    protected ServiceRoute serviceRoute;

    public ProcessBuilder(ApplicationContext context, ServiceRoute serviceRoute) {
        this.context = context;
        this.serviceRoute = serviceRoute;
    }

    @Override
    public Processor build(ProcessorDefinition definition) {
        ProcessProcessor p = new ProcessProcessor();

        // The ref is optional, and without it no inner processor is set. A bean that is not a
        // Processor fails the cast with ClassCastException.
        if (definition.getRef() != null) {
            p.setProcessor((Processor) context.getBean(definition.getRef()));
        }
        return p;
    }
}
