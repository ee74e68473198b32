/*
 * Processor subtype adding a service method that handles an event and may throw.
 */
package com.talvivex.solar.api;

public interface Consumer extends Processor {
	public void service(SolarEvent aEvent) throws Exception;
}
