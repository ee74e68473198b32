/*
 * Builds a message filter processor from comma-separated lists of variable and header names.
 */
package com.talvivex.solar.impl.builder;

import com.talvivex.solar.api.Processor;
import com.talvivex.solar.impl.ServiceRoute;
import com.talvivex.solar.impl.processor.MessageFilterProcessor;
import com.talvivex.solar.model.MessageFilterDefinition;
import com.talvivex.solar.model.ProcessorDefinition;
import com.talvivex.solar.utils.string.StringUtils;

import org.springframework.context.ApplicationContext;

public class MessageFilterBuilder implements ProcessorBuilder {

    protected ApplicationContext context;
    protected ServiceRoute serviceRoute;

    public MessageFilterBuilder(ApplicationContext context, ServiceRoute serviceRoute) {
        this.context = context;
        this.serviceRoute = serviceRoute;
    }

    @Override
    public Processor build(ProcessorDefinition definition) {
        MessageFilterProcessor proc = new MessageFilterProcessor();
        MessageFilterDefinition messageFilterDefinition = (MessageFilterDefinition) definition;

        // Each list is optional, and a null attribute leaves that setting unset. Text such as a,b
        // becomes the two names a and b.
        if (messageFilterDefinition.getVars() != null)
            proc.setVars(StringUtils.split(messageFilterDefinition.getVars(), ','));

        // Heads are parsed the same way as vars and independently of them.
        if (messageFilterDefinition.getHeads() != null)
            proc.setHeads(StringUtils.split(messageFilterDefinition.getHeads(), ','));

        return proc;
    }

}
