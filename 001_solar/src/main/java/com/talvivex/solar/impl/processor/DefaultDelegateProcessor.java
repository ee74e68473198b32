/*
 * Base for processors that wrap another processor. It holds the wrapped processor, a bean factory
 * for name lookups, and the source definition, all set through setters before process runs.
 * Subclasses read these fields directly.
 */
package com.talvivex.solar.impl.processor;

import com.talvivex.solar.api.DelegateProcessor;
import com.talvivex.solar.api.Processor;
import com.talvivex.solar.impl.SOLAR;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.model.ProcessorDefinition;

import org.springframework.beans.factory.BeanFactory;

public abstract class DefaultDelegateProcessor implements DelegateProcessor {

  /**
   * Subclasses log through this shared logger unless they replace it.
   */
  protected Log LOGGER=SOLAR.LOG;
  protected Processor processor;
  protected BeanFactory beanFactory;
  protected ProcessorDefinition definition;

  @Override
  public Processor getProcessor() {
    return processor;
  }
  
  @Override
  public void setProcessor(Processor processor) {
    this.processor = processor;
  }

  public BeanFactory getBeanFactory() {
    return beanFactory;
  }

  public void setBeanFactory(BeanFactory beanFactory) {
    this.beanFactory = beanFactory;
  }

  public ProcessorDefinition getDefinition() {
    return definition;
  }

  public void setDefinition(ProcessorDefinition definition) {
    this.definition = definition;
  }
}
