/*
 * Producer that prints each event's message data to standard output with no newline. The endpoint
 * given to the constructor is ignored, createEvent returns its argument unchanged, and isConnected
 * always returns true.
 */
package com.talvivex.solar.module.test;

import com.talvivex.solar.api.Endpoint;
import com.talvivex.solar.api.Producer;
import com.talvivex.solar.api.SolarEvent;

public class TestProducer implements Producer {

	public TestProducer(Endpoint endpoint) {
	}

	public boolean isConnected() {
		return true;
	}

	public SolarEvent createEvent(SolarEvent event) {
		return event ;	

	}
	@Override
	public void process(SolarEvent event) throws Exception {
		SolarEvent e = createEvent(event);
		System.out.print(e.getMessage().getData());
	}


}
