/*
 * Replaces the event's message with the output of the configured MessageTransformer, carrying the
 * original message id over to the new message.
 */
package com.talvivex.solar.impl.processor;

import com.talvivex.solar.api.MessageTransformer;
import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.impl.SOLAR;

public class MessageTransformerProcessor extends DefaultDelegateProcessor {

	private MessageTransformer messageTransformer;

	@Override
	public void process(SolarEvent event) throws Exception {
		SOLAR.LOG.debug("service[{}] <transfomer> [{}]", event.getEventId(), definition.getRef());
		SolarMessage old = event.getMessage();
		String msgId = old.getMessageId();

		// messageTransformer must be set first; a null id on the old message leaves whatever id
		// the transformer put on its result.
		SolarMessage msg = messageTransformer.transformMessage(old);
		if(msgId!=null) msg.setMessageId(msgId);
		event.setMessage(msg);
	}

	public MessageTransformer getMessageTransformer() {
		return messageTransformer;
	}

	public void setMessageTransformer(MessageTransformer messageTransformer) {
		this.messageTransformer = messageTransformer;
	}

}
