/*
 * Converts one object into another.
 */
package com.talvivex.solar.api;

public interface Transformer {
	public Object doTransform(Object aObj);
}
