/*
 * Lifecycle contract with start, stop and a connection check.
 */
package com.talvivex.solar.api;

public interface ServiceInterface {
	public void start();
	public void stop();
	public boolean isConnected();
}
