/*
 * Sends the event to an endpoint after copying values into the message. Each data entry becomes a
 * body entry and each header entry a head entry, with values resolved from the event through
 * SolarEventUtils.getValue.
 */
package com.talvivex.solar.impl.processor;

import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.impl.SOLAR;
import com.talvivex.solar.util.SolarEventUtils;

import java.util.Map;

public class ToProcessor extends EndpointProcessor {

	Map<String, String> header;

	Map<String, String> data;

	String[] result;

	@Override
	public void process(SolarEvent event) throws Exception {
		SOLAR.LOG.debug("service[{}] <to> [{}]",event.getEventId(), definition.getRef());
		String msgId = event.getMessage().getMessageId();
		if (data != null)
			dealData(event);
		// header is read unconditionally, so it must be set; data is optional.
		dealHead(event);
		endpoint.process(event);
		// Puts the id captured before the call onto whatever message the event holds afterwards,
		// so the id seen downstream matches the one sent.
		event.getMessage().setMessageId(msgId);
	}

	@SuppressWarnings("unchecked")
	private void dealData(SolarEvent event) {
		SolarMessage msg = event.getMessage();
		for (Map.Entry<String, String> e : data.entrySet()) {
			msg.put(e.getKey(), SolarEventUtils.getValue(event, e.getValue(),
					null));
		}
	}

	private void dealHead(SolarEvent event) {
		SolarMessage msg = event.getMessage();
		for (Map.Entry<String, String> e : header.entrySet()) {
			msg.getHead().put(e.getKey(), SolarEventUtils.getValue(event, e.getValue(), null));
		}
	}

	public Map<String, String> getHeader() {
		return header;
	}

	public void setHeader(Map<String, String> header) {
		this.header = header;
	}

	public String[] getResult() {
		return result;
	}

	public void setResult(String[] result) {
		this.result = result;
	}

	public Map<String, String> getData() {
		return data;
	}

	public void setData(Map<String, String> data) {
		this.data = data;
	}

}
