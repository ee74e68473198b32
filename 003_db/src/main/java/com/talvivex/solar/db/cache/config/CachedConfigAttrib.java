/*
 * Maps each attribute constant, by ordinal, to its prefixed XML attribute name, such as c:class
 * for cls.
 */
package com.talvivex.solar.db.cache.config;

public enum CachedConfigAttrib {
	id, init, ns, name, cls, domain, strategy;

	private static final String[] ATTRIBS;

	static {
		ATTRIBS = new String[] { "c:id", "c:init", "c:ns", "c:name", "c:class",
				"c:domain", "c:strategy" };
	}

	public String getAttribName() {
		return ATTRIBS[this.ordinal()];
	}
}
