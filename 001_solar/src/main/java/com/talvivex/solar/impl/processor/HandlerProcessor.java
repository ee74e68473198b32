/*
 * Runs a Handler on the event. A handler set directly is used as is. Otherwise ref names a message
 * property whose value is the handler's bean name, and that bean is looked up on every call.
 */
package com.talvivex.solar.impl.processor;

import com.talvivex.solar.api.CoreException;
import com.talvivex.solar.api.Handler;
import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.impl.SOLAR;
import com.talvivex.solar.utils.bean.PropertyUtils;

import org.springframework.beans.factory.BeanFactory;

public class HandlerProcessor extends DefaultDelegateProcessor {

  protected Handler handler;

  protected String ref;

  /**
   * This field hides the inherited beanFactory, and the overridden accessors below read and write
   * this one, not the base field.
   */
  private BeanFactory beanFactory;

  @Override
  public void process(SolarEvent event) throws Exception {
    if(handler!=null){
      SOLAR.LOG.debug("service[{}] <handler> [{}]",
          event.getEventId(),
          definition.getRef()
      );
      handler.execute(event);
    }else{
      if(ref==null)
        throw new CoreException("ref is null.");

      // Example: ref "handlerName" with the message value "auditHandler" runs the bean named
      // auditHandler.
      Object beanName= PropertyUtils.getProperty(event.getMessage(),ref);
      SOLAR.LOG.debug("service[{}] <handler> [{}] [{}].",
          event.getEventId(),
          definition.getRef(),
          beanName
      );
      if(beanName==null){
        throw new CoreException("bean[{}] not exist .",beanName);
      }
      // The bean must implement Handler, or this cast fails.
      Handler handler = (Handler)beanFactory.getBean(beanName.toString());
      handler.execute(event);
    }
  }


  public Handler getHandler() {
    return handler;
  }

  public void setHandler(Handler handler) {
    this.handler = handler;
  }


  public String getRef() {
    return ref;
  }

  public void setRef(String ref) {
    this.ref = ref;
  }

  @Override
  public BeanFactory getBeanFactory() {
    return beanFactory;
  }

  @Override
  public void setBeanFactory(BeanFactory beanFactory) {
    this.beanFactory = beanFactory;
  }
}
