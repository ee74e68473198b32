/*
 * Builds an exception-catching processor from a CatchDefinition, setting its required strategy and
 * an optional handler processor bean.
 */
package com.talvivex.solar.impl.builder;

import com.talvivex.solar.api.CoreException;
import com.talvivex.solar.api.Processor;
import com.talvivex.solar.impl.ServiceRoute;
import com.talvivex.solar.impl.processor.CatchProcessor;
import com.talvivex.solar.model.CatchDefinition;
import com.talvivex.solar.model.ProcessorDefinition;

import org.springframework.context.ApplicationContext;

public class CatchBuilder implements ProcessorBuilder {

    protected ApplicationContext context;
    protected ServiceRoute serviceRoute;

    public CatchBuilder(ApplicationContext context, ServiceRoute serviceRoute) {
        this.context = context;
        this.serviceRoute = serviceRoute;
    }

    @Override
    public Processor build(ProcessorDefinition definition) {
        CatchProcessor cp = new CatchProcessor();

        CatchDefinition cd = (CatchDefinition) definition;

        if (cd.getStrategy() == null) throw new CoreException("<catch> strategy must not be empty.");
        // The strategy must match a CatchProcessor.Strategy constant name exactly; any other text
        // makes valueOf throw IllegalArgumentException.
        cp.setStrategy(CatchProcessor.Strategy.valueOf(cd.getStrategy()));

        if (cd.getHandler() != null) {
            Object handler = context.getBean(cd.getHandler());
            // A handler bean that is not a Processor is ignored without error, leaving no
            // exception processor set.
            if (handler instanceof Processor) {
                cp.setExceptionProcessor((Processor) handler);
            }
        }

        return cp;
    }
}
