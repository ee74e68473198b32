/*
 * Base endpoint that runs a message through chains of transformers around a core step, in both
 * directions. Inbound, service applies the decode chain and calls the message handler. It turns
 * failures into a result through the exception handler, then applies the encode chain when
 * replying, and logs and reports elapsed time. Outbound, process applies the encode chain and
 * calls processInternal, which subclasses must override. Unless async, it then applies the decode
 * chain and throws if the reply is unsuccessful. afterPropertiesSet resolves bean names into
 * transformer lists from the application context, so setApplicationContext must run first.
 */
package com.talvivex.solar.impl;

import com.talvivex.solar.SolarException;
import com.talvivex.solar.api.CoreException;
import com.talvivex.solar.api.Endpoint;
import com.talvivex.solar.api.MessageHandler;
import com.talvivex.solar.api.MessageTransformer;
import com.talvivex.solar.api.Processor;
import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.impl.processor.MessageHandlerProcessor;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.logging.monitor.IMonitor;
import com.talvivex.solar.logging.monitor.MonitorFactory;
import com.talvivex.solar.module.handler.ExceptionWrapperHandler;
import com.talvivex.solar.utils.string.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public abstract class DefaultEndpoint implements Endpoint,ApplicationContextAware,InitializingBean {
    /**
     * Shared by all endpoints; service reports each final message id and its elapsed time to it.
     */
    private static IMonitor monitor = MonitorFactory.getMonitor();
    
    public static Log LOGGER = LogFactory.getLogger(DefaultEndpoint.class);
    
    /**
     * When true, process returns right after processInternal without decoding the reply or
     * checking success.
     */
    protected boolean async = false;
    
    /**
     * request_response makes service always encode a reply; under one_way only messages flagged as
     * responses are encoded.
     */
    protected ExchangeMode exchangeMode = ExchangeMode.request_response;
    
    protected String charset = "UTF-8";
    
    /**
     * When false, an unsuccessful reply in synchronous process is left on the event instead of
     * being thrown.
     */
    protected boolean throwError = true;
    
    /**
     * A list set directly takes precedence over the matching Refs string, since afterPropertiesSet
     * only fills a list that is still null.
     */
    protected List<MessageTransformer> encodeTransformers;
    
    protected String encodeTransformerRefs;
    
    protected List<MessageTransformer> decodeTransformers;
    
    protected String decodeTransformerRefs;
    
    /**
     * Invoked by service between the decode and encode chains.
     */
    protected Processor messageHandler;
    
    protected ApplicationContext applicationContext;
    
    protected String uri;
    
    /**
     * service passes failed events to its execute method; process asks it for the exception to
     * throw.
     */
    protected ExceptionWrapperHandler exceptionHandler = new ExceptionWrapperHandler();
    
    /**
     * Threshold in milliseconds, compared strictly: with the default 1000, a 1500 ms service call
     * logs a warning but exactly 1000 ms does not.
     */
    protected int warningTime = 1000;
    
    protected int singleWarningTime = 1000;
    
    @Override
    public int getWarningTime() {
        return warningTime;
    }
    
    public void setWarningTime(int aWarningTime) {
        this.warningTime = aWarningTime;
    }
    
    @Override
    public void afterPropertiesSet() throws Exception {
        // Refs such as "a,b" resolve to beans a then b, and that list order is the order the chain
        // runs; an unknown bean name makes getBean throw and fails initialization.
        if (encodeTransformers == null && encodeTransformerRefs != null) {
            encodeTransformers = new ArrayList<MessageTransformer>();
            String[] lparts = StringUtils.split(encodeTransformerRefs, ',');
            for (String s : lparts) {
                encodeTransformers.add((MessageTransformer) applicationContext.getBean(s));
            }
        }
        
        if (decodeTransformers == null && decodeTransformerRefs != null) {
            decodeTransformers = new ArrayList<MessageTransformer>();
            String[] lparts = StringUtils.split(decodeTransformerRefs, ',');
            for (String s : lparts) {
                decodeTransformers.add((MessageTransformer) applicationContext.getBean(s));
            }
        }
    }
    
    @Override
    public void process(SolarEvent aEvent) throws Exception {
        // Each result replaces the event's message, as in service.
        List<MessageTransformer> mts = getEncodeTransformers();
        if (mts != null) {
            for (MessageTransformer mt : mts) {
                aEvent.setMessage(mt.transformMessage(aEvent.getMessage()));
            }
        }
        // The id is captured first so the reply carries the request's id whatever processInternal
        // returned.
        String msgId = aEvent.getMessage().getMessageId();
        // processInternal must return a non-null message, because its id is set immediately.
        SolarMessage message = processInternal(aEvent);
        message.setMessageId(msgId);
        aEvent.setMessage(message);
        if (!async) {
            List<MessageTransformer> rmts = getDecodeTransformers();
            if (rmts != null) {
                // Each decode step feeds the next, and the event is updated after every step so it
                // holds the latest result even if a later step throws.
                for (MessageTransformer mt : rmts) {
                    message = mt.transformMessage(message);
                    aEvent.setMessage(message);
                }
            }
            
            // With AbstractMessage semantics a missing success flag counts as success, so only an
            // explicit false triggers the error.
            if (!message.isSuccess() && throwError) {
                SOLAR.LOG.error("service[{}] <remoting error>[{}]", aEvent.getEventId(), aEvent.getMessage().getMessage());
                throw this.exceptionHandler.newException(aEvent);
            }
            
        }
    }
    
    /**
     * The default always throws SolarException, so calling process on an endpoint that does not
     * override this fails after the encode chain has already run.
     */
    protected SolarMessage processInternal(SolarEvent aEvent) throws Exception {
        throw new SolarException("如果主动发送数据必须重载该方法", new Object[0]);
    }
    
    @Override
    public void service(SolarEvent aEvent) throws Exception {
        SOLAR.LOG.debug("service[{}] <start>", aEvent.getEventId());
        long start = System.currentTimeMillis();
        // Decode errors and handler errors share one catch, so either way the exception is stored
        // on the event and handed to the exception handler instead of propagating.
        try {
            List<MessageTransformer> rmts = getDecodeTransformers();
            if (rmts != null) {
                for (MessageTransformer mt : rmts) {
                    SOLAR.LOG.debug("service[{}] <transformer> [{}]", aEvent.getEventId(), mt.getClass().getName());
                    SolarMessage msg = mt.transformMessage(aEvent.getMessage());
                    aEvent.setMessage(msg);
                }
            }
            messageHandler.process(aEvent);
        } catch (Exception e) {
            SOLAR.LOG.error("service[{}] <error> [{}]", aEvent.getEventId(), e.getMessage(),e);
            aEvent.setException(e);
            exceptionHandler.execute(aEvent);
        }
        // Encoding runs in request_response mode for every message, or in one_way mode only when
        // the current message says isResponse; after a failure this is whatever message the
        // exception handler left on the event.
        if (ExchangeMode.request_response == exchangeMode
                || aEvent.getMessage().isResponse()) {
            List<MessageTransformer> mts = getEncodeTransformers();
            if (mts != null) {
                for (MessageTransformer mt : mts) {
                    SOLAR.LOG.debug("service[{}] <transformer> [{}]", aEvent.getEventId(), mt.getClass().getName());
                    SolarMessage msg = mt.transformMessage(aEvent.getMessage());
                    aEvent.setMessage(msg);
                }
            }
        }
        // Elapsed time covers decoding, handling, error handling and encoding, but not the logging
        // that follows.
        long elapsed = System.currentTimeMillis() - start;
        SOLAR.LOG.debug("service[{}] <end> [{}] {}, excute elapsed time:[{}]ms", aEvent.getEventId(), aEvent.getMessage().getMessageId(),aEvent.getMessage().isSuccess() ? "SUCCESS" : "FAIL "+ aEvent.getMessage().getMessage(), elapsed);
        if (elapsed > warningTime) {
            SOLAR.LOG.warn("service[{}] <end> [{}], excute elapsed time {} > {}", aEvent.getEventId(), aEvent.getMessage().getMessageId(),elapsed,warningTime);
        }
        // Reported for failed calls too, keyed by the final message's id.
        monitor.sendResponse(aEvent.getMessage().getMessageId(),elapsed);
    }
    
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        this.applicationContext = applicationContext;
    }
    
    public String getUri() {
        return uri;
    }
    
    public void setUri(String uri) {
        this.uri = uri;
    }
    
    @Override
    public void setMessageHandler(Object aMessageHandler) {
        // Processor is checked first, so an object implementing both interfaces is used directly;
        // a plain MessageHandler is adapted by wrapping it.
        if (aMessageHandler instanceof Processor) {
            this.messageHandler = (Processor) aMessageHandler;
        } else if (aMessageHandler instanceof MessageHandler) {
            MessageHandlerProcessor processor = new MessageHandlerProcessor();
            processor.setHandler((MessageHandler) aMessageHandler);
            this.messageHandler = processor;
        } else {
            // Anything else, null included, is rejected when the handler is set rather than when a
            // message arrives.
            throw new CoreException("messageHandler must implements MessageHandler or Processor");
        }
    }
    
    @Override
    public void setEncodeTransformerRefs(String aEncodeTransformerRefs) {
        this.encodeTransformerRefs = aEncodeTransformerRefs;
    }
    
    @Override
    public void setDecodeTransformerRefs(String aDecodeTransformerRefs) {
        this.decodeTransformerRefs = aDecodeTransformerRefs;
    }
    
    @Override
    public boolean isAsync() {
        return async;
    }
    
    @Override
    public void setAsync(boolean aAsync) {
        async = aAsync;
    }
    
    public boolean isThrowError() {
        return throwError;
    }
    
    public void setThrowError(boolean aThrowError) {
        throwError = aThrowError;
    }
    
    @Override
    public String getCharset() {
        return charset;
    }
    
    @Override
    public void setCharset(String aCharset) {
        this.charset = aCharset;
    }

    @Override
    public ExchangeMode getExchangeMode() {
        return exchangeMode;
    }

    @Override
    public void setExchangeMode(ExchangeMode aExchangeMode) {
        this.exchangeMode = aExchangeMode;
    }

    @Override
    public int getSingleWarningTime() {
        return singleWarningTime;
    }

    public void setSingleWarningTime(int singleWarningTime) {
        this.singleWarningTime = singleWarningTime;
    }

    public List<MessageTransformer> getEncodeTransformers() {
        return encodeTransformers;
    }

    public void setEncodeTransformers(List<MessageTransformer> encodeTransformers) {
        this.encodeTransformers = encodeTransformers;
    }

    public List<MessageTransformer> getDecodeTransformers() {
        return decodeTransformers;
    }

    public void setDecodeTransformers(List<MessageTransformer> decodeTransformers) {
        this.decodeTransformers = decodeTransformers;
    }
}
