/*
 * Prefixes a message's byte data with its length as zero-padded decimal digits, six by default,
 * matching the header FixedLengthDecoder removes. The message is updated in place and returned;
 * data that is not a byte array throws CoreException.
 */
package com.talvivex.solar.module.transformers;

import com.talvivex.solar.api.CoreException;
import com.talvivex.solar.api.MessageTransformer;
import com.talvivex.solar.api.SolarMessage;

public class FixedLengthEncoder implements MessageTransformer {

	private int length = 6;
	
	public SolarMessage transformMessage(SolarMessage source) {
		if (source.getData() instanceof byte[] == false)
		    throw new CoreException("FixedLengthDecoder parameter must implements byte[]");
		
	    byte[] cp = (byte[])source.getData();
	    byte[] newcp = new byte[cp.length + length];
	    // For 42 bytes and length 6 this gives "000042"; a count needing more digits than length
	    // is refused on the next line.
	    byte[] lengthFields = String.format("%1$0" + length +"d", cp.length).getBytes();
	    if (lengthFields.length > length)
	        throw new CoreException("FixedLengthEncoder length[{}] exceeds {} digits", cp.length, length);
	    System.arraycopy(lengthFields, 0, newcp, 0, length);
	    // Payload follows the header unchanged, so the result is length bytes longer.
	    System.arraycopy(cp, 0, newcp, length, cp.length);
	    source.setData(newcp);
		return source;
	}

	public void setLength(int length) {
		this.length = length;
	}

	
	
}
