/*
 * Turns a throwable into a string code and builds an exception back from a code and message.
 */
package com.talvivex.solar.api;

public interface ExceptionWrapper {
	public String wrap(Throwable aX);

	public Exception newException(String aCode, String aMessage);
}
