/*
 * Contract that each builder implements to turn one definition into a Processor.
 */
package com.talvivex.solar.impl.builder;

import com.talvivex.solar.api.Processor;
import com.talvivex.solar.model.ProcessorDefinition;

public interface ProcessorBuilder {
    public Processor build(ProcessorDefinition definition);
}
