/*
 * Pair of hooks, beforeInvoke and afterInvoke, each receiving the event.
 */
package com.talvivex.solar.api;

public interface Interceptor {
	public void beforeInvoke(SolarEvent aEvent);

	public void afterInvoke(SolarEvent aEvent);
}
