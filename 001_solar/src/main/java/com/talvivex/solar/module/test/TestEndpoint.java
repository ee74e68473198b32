/*
 * Endpoint whose start only logs a line, whose stop does nothing and which always reports itself
 * as not connected; all other behaviour comes from DefaultEndpoint.
 */
package com.talvivex.solar.module.test;

import com.talvivex.solar.impl.DefaultEndpoint;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;

public class TestEndpoint extends DefaultEndpoint {

	
	private static final Log LOGGER=LogFactory.getLogger(TestEndpoint.class);

	public void start() {
		LOGGER.info("stream start");
	}

	public void stop() {

	}
	@Override
	public boolean isConnected() {
		return false;
	}

}
