/*
 * Builds a transforming processor whose kind depends on the ref bean's type. A Transformer gets a
 * TransformerProcessor, and a MessageTransformer gets a MessageTransformerProcessor.
 */
package com.talvivex.solar.impl.builder;

import com.talvivex.solar.api.CoreException;
import com.talvivex.solar.api.MessageTransformer;
import com.talvivex.solar.api.Processor;
import com.talvivex.solar.api.Transformer;
import com.talvivex.solar.impl.ServiceRoute;
import com.talvivex.solar.impl.processor.MessageTransformerProcessor;
import com.talvivex.solar.impl.processor.TransformerProcessor;
import com.talvivex.solar.model.ProcessorDefinition;

import org.springframework.context.ApplicationContext;

public class TransformerBuilder implements ProcessorBuilder {

    protected ApplicationContext context;
    protected ServiceRoute serviceRoute;

    public TransformerBuilder(ApplicationContext context, ServiceRoute serviceRoute) {
        this.context = context;
        this.serviceRoute = serviceRoute;
    }

    @Override
    public Processor build(ProcessorDefinition definition) {
        // The bean is fetched before its type is known, and the definition is attached to
        // whichever processor is chosen.
        Object bean = context.getBean(definition.getRef());

        // Transformer is checked first, so a bean implementing both interfaces is wrapped as a
        // plain Transformer.
        if (bean instanceof Transformer) {
            TransformerProcessor processor = new TransformerProcessor();
            processor.setTransformer((Transformer) bean);
            processor.setDefinition(definition);
            return processor;
        } else if (bean instanceof MessageTransformer) {
            MessageTransformerProcessor processor = new MessageTransformerProcessor();
            processor.setMessageTransformer((MessageTransformer) bean);
            processor.setDefinition(definition);
            return processor;
        }
        // Reached only when the bean implements neither interface.
        throw new CoreException("transform must implements Transformer and MessageTransformer");
    }
}
