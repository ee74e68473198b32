/*
 * Hands the event straight to the inherited delegate processor, adding no logic before or after
 * the call.
 */
package com.talvivex.solar.impl.processor;

import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;

public class ProcessProcessor extends DefaultDelegateProcessor {
	
	protected Log LOGGER = LogFactory.getLogger(getClass());

	@Override
	public void process(SolarEvent event) throws Exception {
		processor.process(event);

	}

}
