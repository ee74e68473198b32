/*
 * Builds a WhenProcessor from a when definition by copying only its expression, which
 * ChoiceProcessor later evaluates to pick a branch; the stored context and route are not used.
 */
package com.talvivex.solar.impl.builder;

import com.talvivex.solar.api.Processor;
import com.talvivex.solar.impl.ServiceRoute;
import com.talvivex.solar.impl.processor.WhenProcessor;
import com.talvivex.solar.model.ProcessorDefinition;
import com.talvivex.solar.model.WhenDefinition;

import org.springframework.context.ApplicationContext;

public class WhenBuilder implements ProcessorBuilder {
  
  protected ApplicationContext context;
  
  protected ServiceRoute serviceRoute;
  
  public WhenBuilder(ApplicationContext context,ServiceRoute serviceRoute){
    this.context=context;
    this.serviceRoute=serviceRoute;
  }

  @Override
  public Processor build(ProcessorDefinition definition) {
    WhenProcessor whenProcessor = new WhenProcessor();
    // The cast expects a WhenDefinition; any other definition type fails with ClassCastException.
    WhenDefinition wd = (WhenDefinition)definition;
    whenProcessor.setExpression(wd.getExpression());
    return whenProcessor;
  }

}
