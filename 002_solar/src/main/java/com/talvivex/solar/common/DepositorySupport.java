/*
 * Base for storage-layer classes: gives each subclass a logger named after its concrete class and
 * a dev-mode flag, off by default.
 */
package com.talvivex.solar.common;

import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;

public abstract class DepositorySupport {
	protected final Log LOGGER = LogFactory.getLogger(getClass());

	protected boolean devMode = false;

	public DepositorySupport() {
		super();
	}

	public void setDevMode(boolean devMode) {
		this.devMode = devMode;
	}

}
