/*
 * Base for service classes, giving each one a logger named after its concrete class.
 */
package com.talvivex.solar.common;

import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;

public abstract class ServiceSupport {
	protected final Log LOGGER = LogFactory.getLogger(getClass());

	public ServiceSupport() {
		super();
	}
}
