/*
 * Parses a message's byte data as a JSON object in the configured charset, copies its top-level
 * entries into the message with putAll, then clears the data. Data that is not a byte array, or an
 * unknown charset name, throws CoreException.
 */
package com.talvivex.solar.module.transformers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.talvivex.solar.api.CoreException;
import com.talvivex.solar.api.MessageTransformer;
import com.talvivex.solar.api.SolarMessage;

import java.io.UnsupportedEncodingException;

public class JsonToMessageTransformer implements MessageTransformer {

	private String charset = "utf-8";

	public SolarMessage transformMessage(SolarMessage source) {
		if (source.getData() instanceof byte[] == false)
			throw new CoreException(
					"JsonToMessageTransformer parameter must implements byte[]");
		
		try {
			source.putAll(JSON.parseObject(new String((byte[]) source.getData(), charset),
					Feature.DisableSpecialKeyDetect));
		} catch (UnsupportedEncodingException e) {
			throw new CoreException(
					"JsonToMessageTransformer unsupported encoding charset[{}]",
					charset);
		}
		// Data is cleared so the raw bytes are not carried on alongside the parsed entries.
		source.setData(null);
		return source;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

}
