/*
 * Builds a message from a command-line string: the first whitespace-separated word becomes the
 * message id and the whole string the data.
 */
package com.talvivex.solar.module.transformers;

import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.api.Transformer;
import com.talvivex.solar.impl.DefaultMessage;

import org.apache.commons.lang.StringUtils;

public class CommandLineTransformer implements Transformer {

	@Override
	public SolarMessage doTransform(Object source) {
		String s = (String) source;
		
		// Blank input gives an empty array and so a null id; "ls -l" gives the id "ls".
		String[] cmd = StringUtils.split(s);
		SolarMessage msg = new DefaultMessage();
		msg.setMessageId(cmd.length > 0 ? cmd[0] : null);
		msg.setData(s);
		return msg;
	}
	


}
