/*
 * A route step that is configured through its setters and then run for each event. process reads
 * only these fields: it writes a debug line, then passes the bean, the Method, the parameter names
 * and the result name to SolarEventUtils.invokeMethod. Set them before the first event arrives.
 */
package com.talvivex.solar.impl.processor;

import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.impl.SOLAR;
import com.talvivex.solar.util.SolarEventUtils;

import java.lang.reflect.Method;

/**
 * Calls a method of a bean with the parameters read from the event and stores the return value
 * under result.
 */
public class BeanProcessor extends DefaultDelegateProcessor {

  private Object bean;

  private Method method;

  private String[] parameters;

  private String result;

  /**
   * Used only in the debug log line; it plays no part in the invocation.
   */
  private String expr;

  @Override
  public void process(SolarEvent event) throws Exception {
    SOLAR.LOG.debug("service[{}] <bean> [{}]", event.getEventId(), expr);
    SolarEventUtils.invokeMethod(event, bean, method, null, parameters, result);
  }

  public void setBean(Object bean) {
    this.bean = bean;
  }

  public void setMethod(Method method) {
    this.method = method;
  }

  public void setParameters(String[] parameters) {
    this.parameters = parameters;
  }

  public void setResult(String result) {
    this.result = result;
  }

  public void setExpr(String expr) {
    this.expr = expr;
  }

}
