/*
 * Builds a value and stores it in the event under key through SolarEventUtils.setValue; how the
 * value is built depends on how many value expressions are configured.
 */
package com.talvivex.solar.impl.processor;

import com.talvivex.solar.api.CoreException;
import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.util.SolarEventUtils;

public class VarProcessor extends DefaultDelegateProcessor {

	private String key;

	private String[] value;

	private Class<?> clazz;

	private String expr;

	@Override
	public void process(SolarEvent event) throws Exception {
		SolarEventUtils.setValue(event, key, buildValue(event));

	}

	private Object buildValue(SolarEvent event) {
		Object val = null;
		// With no values, a fresh clazz instance from its no-arg constructor is used, and any
		// failure becomes a CoreException.
		if (value == null) {
			try {
				return clazz.newInstance();
			} catch (Exception e) {
				throw new CoreException("var new {} is error.",e,clazz.getName());
			}
		} else {
			if (value.length == 1) {
				val = SolarEventUtils.getValue(event, value[0],
						clazz);
			} else {
				// Several values are joined as text, but only results that are Strings count:
				// results of "a", 5 and "b" yield "ab".
				StringBuilder sb = new StringBuilder();
				for (String s : value) {
					Object o = SolarEventUtils.getValue(
							event, s, null);
					if (o instanceof String)
						sb.append(o.toString());
				}
				val = sb.toString();
			}
		}
		return val;
	}

	public void setValue(String[] value) {
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Class<?> getClazz() {
		return clazz;
	}

	public void setClazz(Class<?> clazz) {
		this.clazz = clazz;
	}

	public String getExpr() {
		return expr;
	}

	public void setExpr(String expr) {
		this.expr = expr;
	}

}
