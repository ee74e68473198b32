/*
 * Base event-processing contract, extended by Consumer, Producer, AsyncProcessor and
 * DelegateProcessor.
 */
package com.talvivex.solar.api;

public interface Processor {
	public void process(SolarEvent aEvent) throws Exception;
}
