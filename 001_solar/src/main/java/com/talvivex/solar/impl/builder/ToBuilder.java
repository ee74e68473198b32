/*
 * Builds the processor that sends a message to an Endpoint bean named by ref. Optional data and
 * header maps are parsed from the definition's text.
 */
package com.talvivex.solar.impl.builder;

import com.talvivex.solar.api.CoreException;
import com.talvivex.solar.api.Endpoint;
import com.talvivex.solar.api.Processor;
import com.talvivex.solar.impl.ServiceRoute;
import com.talvivex.solar.impl.processor.ToProcessor;
import com.talvivex.solar.model.ProcessorDefinition;
import com.talvivex.solar.utils.collection.StringMapUtil;

import java.util.HashMap;

import org.springframework.context.ApplicationContext;

public class ToBuilder implements ProcessorBuilder {
    protected ApplicationContext context;
    protected ServiceRoute serviceRoute;

    public ToBuilder(ApplicationContext context, ServiceRoute serviceRoute) {
        this.context = context;
        this.serviceRoute = serviceRoute;
    }

    @Override
    public Processor build(ProcessorDefinition definition) {
        ToProcessor p = new ToProcessor();
        p.setDefinition(definition);

        Object object = context.getBean(definition.getRef());

        if (object instanceof Endpoint) {
            p.setEndpoint((Endpoint) object);

            // Data stays unset when absent. The header, however, is always given a map, empty if
            // none is configured, so this builder never leaves the header null.
            if (definition.getData() != null)
                p.setData(StringMapUtil.parse(definition.getData()));

            if (definition.getHeader() != null) {
                p.setHeader(StringMapUtil.parse(definition.getHeader()));
            } else {
                p.setHeader(new HashMap<>());
            }

        } else {
            // The error names both the definition's XML and the bean's actual class.
            throw new CoreException("<to>[{}] must implements Endpoint not [{}]", definition.getXml(), object.getClass());
        }

        return p;
    }
}
