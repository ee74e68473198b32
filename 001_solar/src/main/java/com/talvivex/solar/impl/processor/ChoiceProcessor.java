/*
 * Picks a branch. When the wrapped processor is a Pipeline, each child's expression is evaluated
 * against the message, and the first child whose expression holds runs. If none holds, or the
 * wrapped processor is not a Pipeline, nothing runs.
 */
package com.talvivex.solar.impl.processor;

import com.talvivex.solar.api.Processor;
import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.impl.SOLAR;
import com.talvivex.solar.impl.SolarMessageProxyMap;
import com.talvivex.solar.utils.el.ELEngine;

public class ChoiceProcessor extends DefaultDelegateProcessor{

  @Override
  public void process(SolarEvent event) throws Exception {
    SolarMessage message=event.getMessage();
    if(processor instanceof Pipeline){
      for(Processor p:((Pipeline)processor).getProcessors()){
        // Every child must be a WhenProcessor, or this cast fails.
        WhenProcessor wp=(WhenProcessor)p;
        boolean holds=ELEngine.is(wp.getExpression(),new SolarMessageProxyMap(message));
        SOLAR.LOG.debug("service[{}] <choice> when[{} = {}]",
            event.getEventId(),
            wp.getExpression(),
            holds
        );
        if(holds) {
          // only the first when that holds runs
          wp.process(event);
          break;
        }
      }
    }

  }
}
