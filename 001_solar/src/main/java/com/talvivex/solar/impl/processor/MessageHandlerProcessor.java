/*
 * Adapts a MessageHandler to the Processor interface by passing only the event's message to it;
 * the handler must be set before process runs.
 */
package com.talvivex.solar.impl.processor;

import com.talvivex.solar.api.MessageHandler;
import com.talvivex.solar.api.Processor;
import com.talvivex.solar.api.SolarEvent;

public class MessageHandlerProcessor implements Processor {

  private MessageHandler handler;

  @Override
  public void process(SolarEvent event) throws Exception {
    handler.handle(event.getMessage());
  }

  public MessageHandler getHandler() {
    return handler;
  }

  public void setHandler(MessageHandler handler) {
    this.handler = handler;
  }
}
