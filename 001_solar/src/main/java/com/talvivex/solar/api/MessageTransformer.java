/*
 * Maps one message to another; DefaultEndpoint chains these, replacing the event's message with
 * each result.
 */
package com.talvivex.solar.api;

public interface MessageTransformer {
	public SolarMessage transformMessage(SolarMessage aMessage);
}
