/*
 * Sends a response to a sub-transformer chosen by the message's 'TYPE' value. No value uses JSON,
 * 'json', 'file' and 'html' are built in, and an unknown type throws.
 */
package com.talvivex.solar.module.servlet.transformer;

import com.talvivex.solar.SolarException;
import com.talvivex.solar.api.MessageTransformer;
import com.talvivex.solar.api.SolarMessage;

import java.util.HashMap;
import java.util.Map;

public class HttpResponseTransformer implements MessageTransformer {

    public static String TYPE="TYPE";
    
	private Map<String, MessageTransformer> transfomers;

	private HttpJsonTransformer defaultTransformer=new HttpJsonTransformer();
	
	public HttpResponseTransformer() throws Exception {
		transfomers=new HashMap<String, MessageTransformer>();
		// This default JSON transformer is not created by the container here, so it is initialised
		// by hand.
		defaultTransformer.afterPropertiesSet();
		transfomers.put("json",defaultTransformer);
		transfomers.put("file",new HttpFileTransformer());
		transfomers.put("html",new HttpHtmlTransformer());
	}

	@Override
	public SolarMessage transformMessage(SolarMessage source) {
		Object obj = source.get(TYPE);
		if(obj==null){
			return defaultTransformer.transformMessage(source);
		}
		MessageTransformer mt=transfomers.get(obj);
		if(mt!=null){
		    return mt.transformMessage(source);
		}else{
			throw new SolarException("http response transformer[{}] not exist!",obj);
		}
	}

	/**
	 * Replaces the whole map, including the built-in types; messages without 'TYPE' still go to
	 * the JSON default.
	 */
	public void setTransfomers(Map<String, MessageTransformer> transfomers) {
		this.transfomers = transfomers;
	}
	
}
