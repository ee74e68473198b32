/*
 * Parsed exception-handling step that holds a strategy and a handler as raw strings, with no check
 * on either.
 */
package com.talvivex.solar.model;

/**
 * 异常处理
 */
public class CatchDefinition extends ProcessorDefinition {

	private String strategy;

	private String handler;

	public String getStrategy() {
		return strategy;
	}

	public void setStrategy(String strategy) {
		this.strategy = strategy;
	}

	public String getHandler() {
		return handler;
	}

	public void setHandler(String handler) {
		this.handler = handler;
	}

}
