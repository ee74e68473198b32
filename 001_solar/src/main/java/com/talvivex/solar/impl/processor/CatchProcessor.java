/*
 * Runs the wrapped processor under one of two strategies. THROW lets exceptions propagate. CATCH
 * records the exception on the event, logs it, and passes the event to the exception processor,
 * which defaults to an ExceptionWrapperHandler.
 */
package com.talvivex.solar.impl.processor;

import com.talvivex.solar.api.Processor;
import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.impl.SOLAR;
import com.talvivex.solar.module.handler.ExceptionWrapperHandler;

public class CatchProcessor extends DefaultDelegateProcessor {

  private Processor exceptionProcessor = new ExceptionWrapperHandler();

  public enum Strategy {
    THROW,
    CATCH
  }

  private Strategy strategy;

  @Override
  public void process(SolarEvent event) throws Exception {

    switch (strategy) {

      case THROW:
        processor.process(event);
        break;
      case CATCH:
        try {
          processor.process(event);
        } catch (Exception e) {
          event.setException(e);
          // When a cause is present it is logged in place of the outer exception, so the log shows
          // the underlying failure.
          Throwable thr = e.getCause() != null ? e.getCause() : e;
          SOLAR.LOG.debug("service[{}] current context:[{}]", event.getEventId(), event.getMessage());

          SOLAR.LOG.error("service[{}] <catch> [{}]", event.getEventId(), thr.getMessage(), thr);
          // With the exception processor set to null, a caught exception is only recorded and
          // logged, and the call returns normally.
          if (exceptionProcessor != null)
            exceptionProcessor.process(event);
        }
        break;
      default:
        break;
    }

  }

  public Strategy getStrategy() {
    return strategy;
  }

  public void setStrategy(Strategy strategy) {
    this.strategy = strategy;
  }

  public Processor getExceptionProcessor() {
    return exceptionProcessor;
  }

  public void setExceptionProcessor(Processor exceptionProcessor) {
    this.exceptionProcessor = exceptionProcessor;
  }
}
