/*
 * Rejects events whose TCP address is not allowed, using an allow/deny table loaded once from a
 * properties file. afterPropertiesSet must run before process, since it fills the table and reads
 * the "*" entry as the default for unlisted addresses. process throws BasicException for a denied
 * address and does nothing when the event context holds no address.
 */
package com.talvivex.solar.module.handler;

import com.talvivex.solar.BasicException;
import com.talvivex.solar.api.Processor;
import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.utils.classes.ClassPathUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.springframework.beans.factory.InitializingBean;

public class SecurityProcessor implements Processor,InitializingBean {

	protected static final Log LOGGER = LogFactory
			.getLogger(SecurityProcessor.class);
	
	protected static final String DEFAULT_CONFIG_PROP = "conf/solar/core/security.properties";
	protected String config = DEFAULT_CONFIG_PROP;
	
	/**
	 * Address to allowed flag; a value other than "true", ignoring case, parses as false.
	 */
	private Map<String, Boolean> ipList = new HashMap<String,Boolean>();
	
	private boolean defaultMode = true;
	
	public void afterPropertiesSet() throws Exception {
		Properties props = ClassPathUtil.readProperties(config);
		for(Map.Entry<Object,Object> e: props.entrySet()){
			ipList.put(e.getKey().toString(), Boolean.parseBoolean(e.getValue().toString()));
		}
		Boolean allowed = ipList.get("*");
		// Without a "*" entry, unlisted addresses are allowed.
		this.defaultMode = allowed==null?true:allowed.booleanValue();
	}

	@Override
	public void process(SolarEvent exchange) throws Exception {
		Object address = exchange.getContext().get("tcp.address");
		if( address != null) {
			Boolean allowed = ipList.get(address);
			if( (allowed == null && defaultMode == false) || ( allowed != null && allowed == false)) {
				throw new BasicException("error.access.disabled");
			}
		}
			
	}

	public void setConfig(String config) {
		this.config = config;
	}

}
