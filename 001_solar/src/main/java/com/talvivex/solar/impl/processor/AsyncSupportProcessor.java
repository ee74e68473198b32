/*
 * Hands each event to the wrapped processor on an executor thread and returns at once, so the
 * caller sees neither a result nor an exception.
 */
package com.talvivex.solar.impl.processor;

import com.talvivex.solar.api.SolarEvent;

import java.util.concurrent.ExecutorService;

public class AsyncSupportProcessor extends DefaultDelegateProcessor {
  
  private ExecutorService executorService;
  
  public void process(final SolarEvent event) throws Exception {
    // The background task works on the event returned by clone, not on the caller's instance.
    final SolarEvent ev=event.clone();
   executorService.execute(new Runnable(){
      public void run() {
        try {
          processor.process(ev);
        }
        catch(Exception e) {
          // Failures only reach the log, because no caller waits on this task.
          LOGGER.error("async processor error!",e);
        }
      }
    });
  }
  public ExecutorService getExecutorService() {
    return executorService;
  }
  public void setExecutorService(ExecutorService executorService) {
    this.executorService = executorService;
  }

}
