/*
 * Runs a list of processors over one event in list order, timing each one and logging a warning
 * when it takes longer than singleWarningTime milliseconds. The loop stops as soon as a processor
 * marks the event DONE, so the processors after it are skipped.
 */
package com.talvivex.solar.impl.processor;

import com.talvivex.solar.api.Processor;
import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.impl.SOLAR;

import java.util.ArrayList;
import java.util.List;

public class Pipeline implements Processor {
	
	private int singleWarningTime = 1000;
	
	protected List<Processor> processors = new ArrayList<Processor>();

	public List<Processor> getProcessors() {
		return processors;
	}

	public void setProcessors(List<Processor> processors) {
		this.processors = processors;
	}
	
	public void addProcessor(Processor processor){
		processors.add(processor);
	}

	@Override
	public void process(SolarEvent event) throws Exception {
		for (Processor processor : processors) {
			long start = System.currentTimeMillis();
			processor.process(event);
			long elapsed = System.currentTimeMillis() - start;
			// With the default of 1000, a step taking 1500 ms logs a warning, while one taking
			// exactly 1000 ms does not.
			if(elapsed>singleWarningTime)
				SOLAR.LOG.warn("service[{}] <warning> single processor excute elapsed time {} > {}",event.getEventId(),elapsed,singleWarningTime);
			if (SolarEvent.Status.DONE.equals(event.getStatus()))
				break;
		}
	}
	
	public synchronized void copy(Pipeline p){
		this.processors = p.processors;
	}

	public void setSingleWarningTime(int singleWarningTime) {
		this.singleWarningTime = singleWarningTime;
	}
	
	

}
