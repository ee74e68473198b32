/*
 * Single-method contract that executes against an event.
 */
package com.talvivex.solar.api;

public interface Handler {
	public void execute(SolarEvent aEvent);
}
