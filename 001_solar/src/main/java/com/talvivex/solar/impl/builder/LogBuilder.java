/*
 * Builds a logging processor from a LogDefinition's pattern and optional level.
 */
package com.talvivex.solar.impl.builder;

import com.talvivex.solar.api.Processor;
import com.talvivex.solar.impl.ServiceRoute;
import com.talvivex.solar.impl.processor.LogProcessor;
import com.talvivex.solar.model.LogDefinition;
import com.talvivex.solar.model.ProcessorDefinition;

import org.springframework.context.ApplicationContext;

public class LogBuilder implements ProcessorBuilder {

    protected ApplicationContext context;
    protected ServiceRoute serviceRoute;

    public LogBuilder(ApplicationContext context,ServiceRoute serviceRoute){
        this.context = context;
        this.serviceRoute = serviceRoute;
    }

    @Override
    public Processor build(ProcessorDefinition definition) {
        LogProcessor proc = new LogProcessor();
        LogDefinition logDefinition = (LogDefinition) definition;

        // The pattern is copied as is, including when it is null.
        proc.setPattern(logDefinition.getPattern());
        // The level text must name a LogProcessor.Level constant exactly, or valueOf throws
        // IllegalArgumentException. A null level leaves the processor's own default in place.
        if(logDefinition.getLevel()!=null)
            proc.setLevel(LogProcessor.Level.valueOf(logDefinition.getLevel()));

        return proc;
    }
}
