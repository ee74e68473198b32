/*
 * Builds a processing route from a list of processor definitions and runs events through it,
 * optionally inside a Spring transaction. afterPropertiesSet fills the builder table, turns
 * definitions into processors recursively, collects the non-source processors into the shared
 * pipeline, then calls onApplicationEvent. onApplicationEvent starts services and wires each
 * FromProcessor's endpoint to feed that pipeline. process runs an event through the pipeline and
 * commits or rolls back. When result names are set, it then replaces the event's message with one
 * that keeps only those body keys. destroy walks the same processors to stop services and
 * connected endpoints.
 */
package com.talvivex.solar.impl;

import com.talvivex.solar.api.CoreException;
import com.talvivex.solar.api.DelegateProcessor;
import com.talvivex.solar.api.Endpoint;
import com.talvivex.solar.api.Processor;
import com.talvivex.solar.api.ServiceInterface;
import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.impl.builder.AsyncBuilder;
import com.talvivex.solar.impl.builder.BeanBuilder;
import com.talvivex.solar.impl.builder.BreakBuilder;
import com.talvivex.solar.impl.builder.CacheBuilder;
import com.talvivex.solar.impl.builder.CallBuilder;
import com.talvivex.solar.impl.builder.CatchBuilder;
import com.talvivex.solar.impl.builder.ChoiceBuilder;
import com.talvivex.solar.impl.builder.FromBuilder;
import com.talvivex.solar.impl.builder.HandlerBuilder;
import com.talvivex.solar.impl.builder.LogBuilder;
import com.talvivex.solar.impl.builder.LoopBuilder;
import com.talvivex.solar.impl.builder.MessageFilterBuilder;
import com.talvivex.solar.impl.builder.ProcessorBuilder;
import com.talvivex.solar.impl.builder.ScriptBuilder;
import com.talvivex.solar.impl.builder.ToBuilder;
import com.talvivex.solar.impl.builder.TransformerBuilder;
import com.talvivex.solar.impl.builder.VarBuilder;
import com.talvivex.solar.impl.builder.WhenBuilder;
import com.talvivex.solar.impl.processor.EndpointProcessor;
import com.talvivex.solar.impl.processor.FromProcessor;
import com.talvivex.solar.impl.processor.Pipeline;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.model.AsyncDefinition;
import com.talvivex.solar.model.BeanDefinition;
import com.talvivex.solar.model.BreakDefinition;
import com.talvivex.solar.model.CacheDefinition;
import com.talvivex.solar.model.CallDefinition;
import com.talvivex.solar.model.CatchDefinition;
import com.talvivex.solar.model.ChoiceDefinition;
import com.talvivex.solar.model.FromDefinition;
import com.talvivex.solar.model.HandlerDefinition;
import com.talvivex.solar.model.LogDefinition;
import com.talvivex.solar.model.LoopDefinition;
import com.talvivex.solar.model.MessageFilterDefinition;
import com.talvivex.solar.model.ProcessDefinition;
import com.talvivex.solar.model.ProcessorDefinition;
import com.talvivex.solar.model.ScriptDefinition;
import com.talvivex.solar.model.ToDefinition;
import com.talvivex.solar.model.TransformerDefinition;
import com.talvivex.solar.model.VarDefinition;
import com.talvivex.solar.model.WhenDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEvent;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;

public class ServiceRoute implements Processor, InitializingBean, DisposableBean, ApplicationContextAware {

	public static Log LOGGER = LogFactory.getLogger(ServiceRoute.class);

	private String id;

	/**
	 * Names of message body keys kept after processing; when null, process leaves the event's
	 * message exactly as the pipeline produced it.
	 */
	private String[] result;

	/**
	 * Read once by afterPropertiesSet; each definition's exact class must be registered in
	 * builders, or setup fails.
	 */
	private List<ProcessorDefinition> processorDefinitions = new ArrayList<ProcessorDefinition>();

	private List<FromProcessor> endpoints = new ArrayList<FromProcessor>();

	/**
	 * Every processor built at any depth, FromProcessors included, with children added before
	 * their parent because the recursion runs before the add; start-up and destroy both walk this
	 * list.
	 */
	private List<Processor> allProcessor = new ArrayList<Processor>();

	/**
	 * The pipeline events run through; each FromProcessor gets this same object as its downstream
	 * processor.
	 */
	private Pipeline processors = new Pipeline();

	private ApplicationContext applicationContext;

	/**
	 * Keyed by exact definition class, so a subclass of a registered definition type finds no
	 * builder.
	 */
	private Map<Class<?>, ProcessorBuilder> builders = new HashMap<Class<?>, ProcessorBuilder>();

	private PlatformTransactionManager transactionManager;

	@Override
	public void afterPropertiesSet() throws Exception {
		// Builders must exist before setupProcessors looks them up, and they capture
		// applicationContext, which Spring sets before calling afterPropertiesSet.
		registerBuilder();
		// The new top-level pipeline goes through processors.copy, so the field object, not the
		// new pipeline, is what FromProcessors get wired to below.
		processors.copy(setupProcessors(processorDefinitions));
		// Starts services and endpoints immediately; the event argument is never read.
		onApplicationEvent(null);
	}
	public void onApplicationEvent(ApplicationEvent event) {
		// Children precede parents in allProcessor, so nested services start before the processors
		// that delegate to them.
		for (Processor processor : allProcessor) {
			Endpoint endpoint = null;
			if (processor instanceof ServiceInterface) {
				((ServiceInterface) processor).start();
			}
			if (processor instanceof DelegateProcessor && ((DelegateProcessor) processor).getProcessor() instanceof ServiceInterface) {
				((ServiceInterface) ((DelegateProcessor) processor).getProcessor()).start();
			}
			if (processor instanceof EndpointProcessor) {
				endpoint = ((EndpointProcessor) processor).getEndpoint();
				if (endpoint != null) {
					// Only source processors are wired to the shared pipeline; other endpoint
					// processors just have their endpoint started.
					if (processor instanceof FromProcessor) {
						((EndpointProcessor) processor).setProcessor(processors);
						processors.setSingleWarningTime(endpoint.getSingleWarningTime());
						// Input arriving at the endpoint goes to the FromProcessor, which passes
						// it on to processors.
						endpoint.setMessageHandler(processor);
					}
					// Started once its handler is set, so no input read at start is lost.
					if (!endpoint.isConnected()) {
						endpoint.start();
					}
				}
			}

		}
	}

	private void registerBuilder() {
		builders.put(FromDefinition.class, new FromBuilder(applicationContext, this));
		builders.put(CallDefinition.class, new CallBuilder(applicationContext, this));
		builders.put(BeanDefinition.class, new BeanBuilder(applicationContext, this));
		// ProcessorDefinition and ProcessDefinition both map to ProcessBuilder, each with its own
		// instance.
		builders.put(ProcessorDefinition.class, new com.talvivex.solar.impl.builder.ProcessBuilder(applicationContext, this));
		builders.put(ProcessDefinition.class, new com.talvivex.solar.impl.builder.ProcessBuilder(applicationContext, this));
		builders.put(TransformerDefinition.class, new TransformerBuilder(applicationContext, this));
		builders.put(ScriptDefinition.class, new ScriptBuilder(applicationContext, this));
		builders.put(LoopDefinition.class, new LoopBuilder(applicationContext, this));
		builders.put(ChoiceDefinition.class, new ChoiceBuilder(applicationContext, this));
		builders.put(WhenDefinition.class, new WhenBuilder(applicationContext, this));
		builders.put(CatchDefinition.class, new CatchBuilder(applicationContext, this));
		builders.put(ToDefinition.class, new ToBuilder(applicationContext, this));
		builders.put(LogDefinition.class, new LogBuilder(applicationContext, this));
		builders.put(BreakDefinition.class, new BreakBuilder(applicationContext, this));
		builders.put(MessageFilterDefinition.class, new MessageFilterBuilder(applicationContext, this));
		builders.put(VarDefinition.class, new VarBuilder(applicationContext, this));
		builders.put(HandlerDefinition.class, new HandlerBuilder(applicationContext, this));
		builders.put(AsyncDefinition.class, new AsyncBuilder(applicationContext, this));
		builders.put(CacheDefinition.class, new CacheBuilder(applicationContext, this));
	}

	/**
	 * Builds one pipeline level: each definition goes through its registered builder, and its
	 * nested definitions become a sub-pipeline set as the delegate's processor. If the built
	 * processor is not a DelegateProcessor, its nested definitions are not used. Example: [From,
	 * Log, Choice with two Whens] gives a pipeline of Log and Choice, with Choice holding a
	 * pipeline of both Whens. allProcessor then receives From, Log, When, When, Choice.
	 */
	private Pipeline setupProcessors(List<ProcessorDefinition> pds) {
		Pipeline pipeline = new Pipeline();
		for (ProcessorDefinition definition : pds) {
			ProcessorBuilder builder = builders.get(definition.getClass());
			if (builder == null) {
				// CoreException is unchecked here, so an unknown definition class aborts the whole
				// setup and afterPropertiesSet fails.
				throw new CoreException("can not find processor builder for {}", definition.getClass().getName());
			}
			Processor processor = builder.build(definition);
			if (definition.getProcessorDefinitions() != null) {
				if (processor instanceof DelegateProcessor) {
					((DelegateProcessor) processor).setProcessor(setupProcessors(definition.getProcessorDefinitions()));
				}
			}
			allProcessor.add(processor);
			// Source processors stay out of the pipeline because they sit in front of it and pass
			// endpoint input in.
			if (!(builder instanceof FromBuilder)) {
				pipeline.addProcessor(processor);
			}
			if (processor instanceof FromProcessor) {
				endpoints.add((FromProcessor) processor);
			}
		}
		return pipeline;
	}



	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	@Override
	public void process(SolarEvent event) throws Exception {


		// With a transaction manager, the whole pipeline run is one transaction; a null definition
		// makes Spring use its default settings.
		if(transactionManager!=null) {

		TransactionStatus status = transactionManager.getTransaction(null);

			try {
				processors.process(event);
			} catch (Exception e) {
				// On failure the transaction is rolled back and the original exception rethrown;
				// if the rollback itself fails, its exception propagates in place of the original.
				try {
					transactionManager.rollback(status);
				} catch (Exception ex) {
					LOGGER.error("Application exception overridden by rollback error", ex);
					throw ex;
				}
				throw e;
			}

			// Commit runs only after the pipeline returns normally; a commit failure is logged and
			// rethrown.
			try {
				transactionManager.commit(status);
			} catch (Exception ex) {
				LOGGER.error("Application exception overridden by commit error", ex);
				throw ex;
			}

		}else {

			processors.process(event);

		}


		if (result == null) {
			return;
		}
		// The reply keeps the id, text and head but only the body keys named in result; with
		// result {"a"} and body {a=1, b=2}, the new body holds a=1 only.
		SolarMessage msg = new DefaultMessage();
		if (event.getMessage().getMessageId() != null) {
			msg.setMessageId(event.getMessage().getMessageId());
		}
		if (event.getMessage().getMessage() != null) {
			msg.setMessage(event.getMessage().getMessage());
		}
		// success is set only when false and response only when true; otherwise the new message
		// keeps its own defaults.
		if (!event.getMessage().isSuccess()) {
			msg.setSuccess(event.getMessage().isSuccess());
		}
		if (event.getMessage().isResponse()) {
			msg.setResponse(event.getMessage().isResponse());
		}
		msg.setHead(event.getMessage().getHead());
		if (result != null) {
			for (String v : result) {
				msg.put(v, event.getMessage().get(v));
			}
		}
		event.setMessage(msg);
	}

	/**
	 * For callers holding only a message: it is wrapped in a DefaultEvent, and the event's message
	 * is returned afterward, which is a new object when result is set.
	 */
	public SolarMessage process(SolarMessage message) throws Exception {
		SolarEvent event = new DefaultEvent();
		event.setMessage(message);
		process(event);
		return event.getMessage();
	}

	@Override
	public void destroy() throws Exception {
		// Stops in the same order start-up used, children before parents; each endpoint
		// processor's endpoint is stopped only if it is still connected.
		for (Processor processor : allProcessor) {
			Endpoint endpoint = null;
			if (processor instanceof ServiceInterface) {
				((ServiceInterface) processor).stop();
			}
			if (processor instanceof DelegateProcessor && ((DelegateProcessor) processor).getProcessor() instanceof ServiceInterface) {
				((ServiceInterface) ((DelegateProcessor) processor).getProcessor()).stop();
			}
			if (processor instanceof EndpointProcessor) {
				endpoint = ((EndpointProcessor) processor).getEndpoint();
				if (endpoint != null) {
					if (endpoint.isConnected()) {
						endpoint.stop();
					}

				}
			}

		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<ProcessorDefinition> getProcessorDefinitions() {
		return processorDefinitions;
	}

	/**
	 * Takes effect only if called before afterPropertiesSet, which builds from this list once.
	 */
	public void setProcessorDefinitions(List<ProcessorDefinition> processorDefinitions) {
		this.processorDefinitions = processorDefinitions;
	}

	/**
	 * Replacing the pipeline after start-up leaves FromProcessors wired to the object they were
	 * given before.
	 */
	public void setProcessors(Pipeline processors) {
		this.processors = processors;
	}

	public Map<Class<?>, ProcessorBuilder> getBuilders() {
		return builders;
	}

	public String[] getResult() {
		return result;
	}

	public void setResult(String[] result) {
		this.result = result;
	}

	public PlatformTransactionManager getTransactionManager() {
		return transactionManager;
	}

	/**
	 * A null manager makes process run events without a transaction.
	 */
	public void setTransactionManager(PlatformTransactionManager transactionManager) {
		this.transactionManager = transactionManager;
	}
}
