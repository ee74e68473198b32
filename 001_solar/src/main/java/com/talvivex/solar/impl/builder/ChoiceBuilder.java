/*
 * Builds an empty choice processor. Nothing is read from the definition, and the stored context
 * and route are not consulted.
 */
package com.talvivex.solar.impl.builder;

import com.talvivex.solar.api.Processor;
import com.talvivex.solar.impl.ServiceRoute;
import com.talvivex.solar.impl.processor.ChoiceProcessor;
import com.talvivex.solar.model.ProcessorDefinition;

import org.springframework.context.ApplicationContext;

public class ChoiceBuilder implements ProcessorBuilder {

    protected ApplicationContext context;
    protected ServiceRoute serviceRoute;

    public ChoiceBuilder(ApplicationContext context, ServiceRoute serviceRoute) {
        this.context = context;
        this.serviceRoute = serviceRoute;
    }

    @Override
    public Processor build(ProcessorDefinition definition) {
        // Each call returns a new, unconfigured instance.
        return new ChoiceProcessor();
    }
}
