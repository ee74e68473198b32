package com.talvivex.solar.impl.processor;

import com.talvivex.solar.api.SolarEvent;

/**
 * One branch of a choice. ChoiceProcessor tests the expression; process only runs the nested steps.
 */
public class WhenProcessor extends DefaultDelegateProcessor {

  private String expression;

  @Override
  public void process(SolarEvent event) throws Exception {
    processor.process(event);
  }

  public String getExpression() {
    return expression;
  }

  public void setExpression(String expression) {
    this.expression = expression;
  }

}
