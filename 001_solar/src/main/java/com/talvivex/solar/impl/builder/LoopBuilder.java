/*
 * Builds a loop processor by copying the count and iteration settings of a LoopDefinition; no
 * beans are looked up.
 */
package com.talvivex.solar.impl.builder;

import com.talvivex.solar.api.Processor;
import com.talvivex.solar.impl.ServiceRoute;
import com.talvivex.solar.impl.processor.LoopProcessor;
import com.talvivex.solar.model.LoopDefinition;
import com.talvivex.solar.model.ProcessorDefinition;

import org.springframework.context.ApplicationContext;

public class LoopBuilder implements ProcessorBuilder {

    protected ApplicationContext context;
    protected ServiceRoute serviceRoute;

    public LoopBuilder(ApplicationContext context,ServiceRoute serviceRoute) {
        this.context = context;
        this.serviceRoute = serviceRoute;
    }


    @Override
    public Processor build(ProcessorDefinition definition) {
        LoopProcessor loopProcessor = new LoopProcessor();
        // The definition must be a LoopDefinition, otherwise the cast throws ClassCastException.
        LoopDefinition loopDefinition  = (LoopDefinition)definition;

        // Both values are copied here without any validation.
        loopProcessor.setCount(loopDefinition.getCount());
        loopProcessor.setIters(loopDefinition.getIters());
        return loopProcessor;
    }
}
