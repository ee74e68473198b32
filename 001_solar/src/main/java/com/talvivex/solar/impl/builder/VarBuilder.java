/*
 * Turns a variable definition into a VarProcessor. It copies the key, splits the optional value on
 * '|', and resolves the optional class name to a Class. The stored context and route are not read
 * by build.
 */
package com.talvivex.solar.impl.builder;

import com.talvivex.solar.api.CoreException;
import com.talvivex.solar.api.Processor;
import com.talvivex.solar.impl.ServiceRoute;
import com.talvivex.solar.impl.processor.VarProcessor;
import com.talvivex.solar.model.ProcessorDefinition;
import com.talvivex.solar.model.VarDefinition;
import com.talvivex.solar.utils.string.StringUtils;

import org.apache.commons.lang.ClassUtils;
import org.springframework.context.ApplicationContext;

public class VarBuilder implements ProcessorBuilder {
  
  protected ApplicationContext context;
  
  protected ServiceRoute serviceRoute;
  
  public VarBuilder(ApplicationContext context,ServiceRoute serviceRoute){
    this.context=context;
    this.serviceRoute=serviceRoute;
  }

  @Override
  public Processor build(ProcessorDefinition definition) {
    VarProcessor proc = new VarProcessor();
    VarDefinition def = (VarDefinition)definition;
    proc.setKey(def.getKey());
    String val=def.getValue();
    if(val!=null){
      // A value such as "a|b|c" becomes three parts; a null value leaves the processor's value
      // unset.
      proc.setValue(StringUtils.split(def.getValue(),'|'));
    }
    if(def.getClazz()!=null){
      try {
        proc.setClazz(ClassUtils.getClass(def.getClazz()));
      }
      catch(ClassNotFoundException e) {
        // A class name that cannot be loaded stops the build with a CoreException that wraps the
        // cause.
        throw new CoreException("var builder error!",e);
      }
    }
    return proc;
  }

}
