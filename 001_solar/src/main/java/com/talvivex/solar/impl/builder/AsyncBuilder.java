/*
 * Builds an asynchronous-execution processor from an AsyncDefinition. The processor gets either a
 * new fixed-size thread pool or an ExecutorService bean looked up by the definition's ref.
 */
package com.talvivex.solar.impl.builder;

import com.talvivex.solar.api.Processor;
import com.talvivex.solar.impl.ServiceRoute;
import com.talvivex.solar.impl.processor.AsyncSupportProcessor;
import com.talvivex.solar.model.AsyncDefinition;
import com.talvivex.solar.model.ProcessorDefinition;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.springframework.context.ApplicationContext;

public class AsyncBuilder implements ProcessorBuilder{

    protected ApplicationContext context;
    protected ServiceRoute serviceRoute;

    public AsyncBuilder(ApplicationContext context,ServiceRoute serviceRoute) {
        this.context = context;
        this.serviceRoute = serviceRoute;
    }

    @Override
    public Processor build(ProcessorDefinition definition) {
        AsyncSupportProcessor async = new AsyncSupportProcessor();
        AsyncDefinition asyncDefinition = (AsyncDefinition) definition;
        // With no ref, each built processor gets its own pool. Core and maximum size both equal
        // the thread count, and the queue is unbounded, so extra tasks wait in the queue rather
        // than starting threads or being rejected.
        if(definition.getRef()==null){
            ExecutorService executorService = new ThreadPoolExecutor(asyncDefinition.getThreadCount(), asyncDefinition.getThreadCount(),
                    asyncDefinition.getThreadCount(), TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
            async.setExecutorService(executorService);
        }
        else{
            // The ref bean must be an ExecutorService, otherwise the cast throws
            // ClassCastException.
            async.setExecutorService((ExecutorService)context.getBean(definition.getRef()));
        }

        return async;
    }

}
