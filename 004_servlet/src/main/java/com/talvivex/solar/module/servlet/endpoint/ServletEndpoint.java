/*
 * Endpoint bean type that SolarServlet finds in the Spring context; start and stop do nothing, and
 * it always reports itself connected.
 */
package com.talvivex.solar.module.servlet.endpoint;

import com.talvivex.solar.impl.DefaultEndpoint;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;

public class ServletEndpoint extends DefaultEndpoint {

	public static Log LOGGER = LogFactory.getLogger(ServletEndpoint.class);

	@Override
	public void start() {

	}

	@Override
	public void stop() {

	}

	@Override
	public boolean isConnected() {
		return true;
	}

}
