/*
 * Callback with one method, done, which receives a boolean success flag.
 */
package com.talvivex.solar.api;

public interface AsyncCallback {
	public void done(boolean success);
}
