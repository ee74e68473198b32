/*
 * Presents a SolarMessage as a lookup-only Map: get and containsKey go to the message body, and
 * the key "head" reaches the message head instead. Every other Map method throws
 * UnsupportedOperationException with the same text, so writes, size checks and iteration all fail.
 */
package com.talvivex.solar.impl;

import com.talvivex.solar.api.SolarMessage;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class SolarMessageProxyMap implements Map<String, Object> {

	private SolarMessage message;

	private static final String ERROR_MESSAGE = "unsupported operation on configuration beans";

	public SolarMessageProxyMap(SolarMessage msg) {
		this.message = msg;
	}

	@Override
	public Object get(Object key) {
		// Non-string keys are reported absent rather than passed to the message.
		if (!(key instanceof String)) {
			return null;
		}
		// head is checked before the body, so a body entry named head can't be read through get,
		// while containsKey reports it present either way.
		if ("head".equals(key)) {
			return message.getHead();
		}
		return message.get(key);
	}

	@Override
	public boolean containsKey(Object key) {
		if (!(key instanceof String)) {
			return false;
		}
		return message.containsKey(key) || "head".equals(key);
	}

	@Override
	public Set<String> keySet() {
		// keySet, entrySet and values also throw, so code that copies or walks a map's entries
		// can't use this one.
		throw new UnsupportedOperationException(ERROR_MESSAGE);
	}

	@Override
	public void clear() {
		throw new UnsupportedOperationException(ERROR_MESSAGE);
	}

	@Override
	public boolean containsValue(Object value) {
		throw new UnsupportedOperationException(ERROR_MESSAGE);
	}

	@Override
	public Set<java.util.Map.Entry<String, Object>> entrySet() {
		throw new UnsupportedOperationException(ERROR_MESSAGE);
	}

	@Override
	public boolean isEmpty() {
		throw new UnsupportedOperationException(ERROR_MESSAGE);
	}

	@Override
	public Object put(String key, Object value) {
		throw new UnsupportedOperationException(ERROR_MESSAGE);
	}

	@Override
	public void putAll(Map<? extends String, ? extends Object> m) {
		throw new UnsupportedOperationException(ERROR_MESSAGE);
	}

	@Override
	public Object remove(Object key) {
		throw new UnsupportedOperationException(ERROR_MESSAGE);
	}

	@Override
	public int size() {
		throw new UnsupportedOperationException(ERROR_MESSAGE);
	}

	@Override
	public Collection<Object> values() {
		throw new UnsupportedOperationException(ERROR_MESSAGE);
	}

}
