/*
 * Builds a copy as a new DefaultMessage holding this message's body entries and its head entries.
 */
package com.talvivex.solar.impl;

import com.talvivex.solar.api.SolarMessage;

public class DefaultMessage extends AbstractMessage {

	private static final long serialVersionUID = 1L;

	@Override
	public SolarMessage copy() {
		SolarMessage nm = new DefaultMessage();
		nm.putAll(this);
		nm.getHead().putAll(getHead());
		return nm;
	}

}
