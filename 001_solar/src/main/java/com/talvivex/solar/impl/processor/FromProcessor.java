/*
 * Logs the event id and the definition's ref, then hands the event to the wrapped processor
 * unchanged.
 */
package com.talvivex.solar.impl.processor;

import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.impl.SOLAR;

public class FromProcessor extends EndpointProcessor {

  @Override
  public void process(SolarEvent event) throws Exception {
    SOLAR.LOG.debug("service[{}] <from> [{}]",
        event.getEventId(),
        definition.getRef(),
        definition.getXml()
    );
    processor.process(event);
  }


}
