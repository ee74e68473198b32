/*
 * Replaces the data of an event's message, in place, with what the configured transformer returns
 * for it.
 */
package com.talvivex.solar.impl.processor;

import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.api.Transformer;

public class TransformerProcessor extends DefaultDelegateProcessor {

	private Transformer transformer;

	@Override
	public void process(SolarEvent event) throws Exception {
		SolarMessage old = event.getMessage();
		// The field starts null, so setTransformer must be called before process; the same message
		// object is kept and only its data changes.
		old.setData(transformer.doTransform(old.getData()));
	}

	public Transformer getTransformer() {
		return transformer;
	}

	public void setTransformer(Transformer transformer) {
		this.transformer = transformer;
	}

}
