/*
 * Strips a fixed-size header, six bytes unless setLength changes it, from a message's byte data,
 * replacing the data in place and returning the same message. Data that is not a byte array throws
 * CoreException.
 */
package com.talvivex.solar.module.transformers;

import com.talvivex.solar.api.CoreException;
import com.talvivex.solar.api.MessageTransformer;
import com.talvivex.solar.api.SolarMessage;

import java.util.Arrays;

public class FixedLengthDecoder implements MessageTransformer {

	private int length = 6;
	
	public SolarMessage transformMessage(SolarMessage source) {
		if (source.getData() instanceof byte[] == false)
		    throw new CoreException("FixedLengthDecoder parameter must implements byte[]");
		
	    byte[] cp = (byte[])source.getData();
	    // Data shorter than the header makes copyOfRange throw.
	    source.setData(Arrays.copyOfRange(cp, length, cp.length));
		
		return source;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
