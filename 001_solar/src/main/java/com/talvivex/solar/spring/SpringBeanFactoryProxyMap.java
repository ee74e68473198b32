package com.talvivex.solar.spring;

import java.util.AbstractMap;
import java.util.Set;

import org.springframework.beans.factory.BeanFactory;

/**
 * Read-only Map view of a BeanFactory: a key is a bean name. Only get and containsKey work; every
 * other operation throws UnsupportedOperationException.
 */
public class SpringBeanFactoryProxyMap extends AbstractMap<Object, Object> {

	private BeanFactory beanFactory;

	public SpringBeanFactoryProxyMap(BeanFactory beanFactory) {
		this.beanFactory = beanFactory;
	}

	@Override
	public Object get(Object key) {
		return containsKey(key) ? beanFactory.getBean((String) key) : null;
	}

	@Override
	public boolean containsKey(Object key) {
		return key instanceof String && beanFactory.containsBean((String) key);
	}

	@Override
	public Set<Entry<Object, Object>> entrySet() {
		throw new UnsupportedOperationException("unsupported operation on configuration beans");
	}
}
