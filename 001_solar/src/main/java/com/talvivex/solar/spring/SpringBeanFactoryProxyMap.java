package com.talvivex.solar.spring;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.BeanFactory;

/**
 * Read-only Map view of a BeanFactory: a key is a bean name. Only get and containsKey work; every
 * other operation throws UnsupportedOperationException.
 */
public class SpringBeanFactoryProxyMap implements Map<Object, Object> {

	private BeanFactory beanFactory;

	private static final String ERROR_MESSAGE = "unsupported operation on configuration beans";

	public SpringBeanFactoryProxyMap(BeanFactory beanFactory) {
		this.beanFactory = beanFactory;
	}

	@Override
	public Object get(Object key) {
		if (!(key instanceof String) || !beanFactory.containsBean((String) key)) {
			return null;
		}
		return beanFactory.getBean((String) key);
	}

	@Override
	public boolean containsKey(Object key) {
		if (!(key instanceof String)) {
			return false;
		}
		return beanFactory.containsBean((String) key);
	}

	@Override
	public Set<Object> keySet() {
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
	public Set<java.util.Map.Entry<Object, Object>> entrySet() {
		throw new UnsupportedOperationException(ERROR_MESSAGE);
	}

	@Override
	public boolean isEmpty() {
		throw new UnsupportedOperationException(ERROR_MESSAGE);
	}

	@Override
	public Object put(Object key, Object value) {
		throw new UnsupportedOperationException(ERROR_MESSAGE);
	}

	@Override
	public void putAll(Map<? extends Object, ? extends Object> m) {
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
