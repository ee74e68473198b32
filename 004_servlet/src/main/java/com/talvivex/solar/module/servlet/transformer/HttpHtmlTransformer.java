/*
 * Drops the message data so the servlet writes no body, leaving the headers as they are; this is
 * mapped to the 'html' type.
 */
package com.talvivex.solar.module.servlet.transformer;

import com.talvivex.solar.api.MessageTransformer;
import com.talvivex.solar.api.SolarMessage;

public class HttpHtmlTransformer extends
		AbstractResponseTransformer implements MessageTransformer{

	@Override
	public SolarMessage transformMessage(SolarMessage message) {
		Object o = message.getData();
		if(o!=null){
			message.setData(null);
		}
		return message;
	}

	

}
