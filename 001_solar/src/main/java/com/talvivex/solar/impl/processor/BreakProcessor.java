/*
 * Marks the event with BREAK status, which LoopProcessor checks to end its loop early. When a
 * wrapped processor is present, it runs that processor and then sets DONE.
 */
package com.talvivex.solar.impl.processor;

import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;

public class BreakProcessor extends DefaultDelegateProcessor {

  protected Log LOG=LogFactory.getLogger(getClass());

  protected  String id;

  @Override
  public void process(SolarEvent event) throws Exception {
    event.setStatus(SolarEvent.Status.BREAK);
    if(processor!=null){
      processor.process(event);
      event.setStatus(SolarEvent.Status.DONE);
    }
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }


}
