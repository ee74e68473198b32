/*
 * Runs an asynchronous processor and blocks the caller until it finishes. The processor's return
 * value says whether it completed on the caller's thread; if it did not, the callback's
 * done(false) releases a one-count latch that the caller waits on.
 */
package com.talvivex.solar.impl.processor;

import com.talvivex.solar.api.AsyncCallback;
import com.talvivex.solar.api.AsyncProcessor;
import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;

import java.util.concurrent.CountDownLatch;

public final class AsyncProcessorHelper {
  
  private static final Log LOG = LogFactory.getLogger(AsyncProcessorHelper.class);

  private AsyncProcessorHelper() {
    
  }

  public static void process(final AsyncProcessor processor,final SolarEvent event) throws Exception {
    // A count of one is enough because done is expected once per call.
    final CountDownLatch latch = new CountDownLatch(1);

    boolean sync = processor.process(event,new AsyncCallback(){

      @Override
      public void done(boolean doneSync) {
        // only count down when completed asynchronously;
        // a synchronous completion was already handled by the caller thread
        if(!doneSync) {
          latch.countDown();
        }
      }

      @Override
      public String toString() {
        return "Done " + processor;
      }
    });

    // only wait if we are really async
    if(!sync) {
      LOG.trace("Waiting for asynchronous callback before continuing",new Object[] {});
      // Waits with no timeout until done(false) counts the latch down; an interrupt ends the wait
      // with InterruptedException.
      latch.await();
      LOG.trace("Asynchronous callback received, will continue routing",new Object[] {});
    }

  }
}
