package com.talvivex.solar.impl.processor;

import com.talvivex.solar.api.Endpoint;

/**
 * A step bound to an Endpoint bean: the entry of a route (from) or an outbound call (to).
 */
public abstract class EndpointProcessor extends DefaultDelegateProcessor {

	protected Endpoint endpoint;

	protected String uri;

	public Endpoint getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(Endpoint endpoint) {
		this.endpoint = endpoint;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

}
