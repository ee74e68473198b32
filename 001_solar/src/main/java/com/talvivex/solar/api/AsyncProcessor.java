/*
 * Processor variant whose process takes an event plus a callback and returns a boolean.
 */
package com.talvivex.solar.api;

/**
 * 异步处理器
 */
public interface AsyncProcessor extends Processor {
	public boolean process(SolarEvent aEvent, AsyncCallback aCallback);
}
