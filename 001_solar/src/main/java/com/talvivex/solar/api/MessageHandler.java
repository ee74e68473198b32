/*
 * Handles a message; DefaultEndpoint adapts such a handler by wrapping it in a
 * MessageHandlerProcessor.
 */
package com.talvivex.solar.api;

public interface MessageHandler {
	public void handle(SolarMessage aMessage);
}
