/*
 * Serializes a message to JSON bytes, choosing per message id which properties appear.
 * afterPropertiesSet adds the global ignore names and loads a properties file mapping message ids
 * to a property list: an allow list, or a deny list when the value starts with "!". A missing file
 * leaves only the global ignore list in use. transformMessage clears the data first, then encodes
 * the JSON string in the configured charset.
 */
package com.talvivex.solar.module.transformers;

import com.talvivex.solar.api.MessageTransformer;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.utils.classes.ClassPathUtil;
import com.talvivex.solar.utils.json.JsonUtil;
import com.talvivex.solar.utils.string.StringUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.springframework.beans.factory.InitializingBean;

public class MessageToJsonTransformer implements MessageTransformer,
		InitializingBean {

	protected static final Log LOGGER = LogFactory
			.getLogger(MessageToJsonTransformer.class);
	
	/**
	 * Filter for one message id: include selects allow-list mode, and props holds the property
	 * names.
	 */
	class Conf {
		boolean include;
		List<String> props;
		Conf(boolean include, List<String> props) {
			this.include = include;
			this.props = props;
		}
	}
	protected static final String DEFAULT_CONFIG_JSON = "conf/solar/core/json-filter.properties";
	protected String config = DEFAULT_CONFIG_JSON;
	/**
	 * Stays null when the config file cannot be read, so transform then uses only ingnoreProp.
	 */
	private Map<String, Conf> properties = null;
	/**
	 * Names left out of every output unless an allow list applies; a list given to setIngnoreProp
	 * also receives the three names when afterPropertiesSet runs.
	 */
	private List<String> ingnoreProp = new ArrayList<String>(); 

	@Override
	public void afterPropertiesSet() throws Exception {
		// context,message属性添加到全局忽略中
		ingnoreProp.add("CONTEXT");
		ingnoreProp.add("MESSAGE");
		ingnoreProp.add("__CONTEXT");
		
		Properties prop = null;
		try {
			prop = ClassPathUtil.readProperties(config);
		} catch (Exception e) {
			LOGGER.warn("not exist json-filter.properties[{}]", config);
			return;
		}
		properties = new HashMap<String, Conf>();
		for (Map.Entry<Object, Object> e : prop.entrySet()) {
			String s = e.getValue().toString();
			// "!password,token" gives a deny list of password and token plus the global ignores;
			// "id,name" gives an allow list of exactly id and name.
			boolean incl = s.charAt(0) != '!';
			String[] ss = StringUtils.split(incl ? s:s.substring(1), ',');
			List<String> list = new ArrayList<String>();
			list.addAll(Arrays.asList(ss));
			// 如果配置时是黑名单，将全局黑名单加入进来
			if( !incl )
				list.addAll(ingnoreProp);
			properties.put(e.getKey().toString(), new Conf(incl, list));
		}
	}

	/**
	 * Falls back to the global ignore list when there is no filter table, no id, or no entry for
	 * the id; allow lists do not add the global ignores.
	 */
	public String transform(String msgId, Object source) {
		String jsonStr = null;
		if (properties != null && msgId != null) {
			Conf c = properties.get(msgId);
			if( c != null) {
				if( c.include )
					jsonStr = JsonUtil.toJsonStringWithAllow(source, c.props);
				else
					jsonStr = JsonUtil.toJsonStringWithIngnore(source, c.props);
			}
		}
		if(jsonStr == null)
			jsonStr = JsonUtil.toJsonStringWithIngnore(source, ingnoreProp);
		
		return jsonStr;
	}
	
	/**
	 * Invalid names given to setCharset log a warning and fall back to UTF-8.
	 */
	private Charset charset = Charset.forName("UTF-8");
	public void setCharset(String charset) {
		try {
			this.charset = Charset.forName(charset);
		} catch (Exception e) {
			LOGGER.warn("设置字节编码[{}]出错，采用默认的UTF-8格式", charset);
			this.charset = Charset.forName("UTF-8");
		}
	}

	@Override
	public SolarMessage transformMessage(SolarMessage source) {
		// Clearing first keeps the previous byte payload out of the JSON; if transform throws, the
		// data is left null.
		source.setData(null);
		String str = transform(source.getMessageId(), source);
		source.setData(str.getBytes(charset));
		return source;
	}

	public void setIngnoreProp(List<String> ingnoreProp) {
		this.ingnoreProp = ingnoreProp;
	}

	public void setConfig(String config) {
		this.config = config;
	}


}
