/*
 * Parsed cache step with a time to live, a key and a filter. timeToLive is an int that stays 0
 * until it is set; key and filter are kept as unparsed strings.
 */
package com.talvivex.solar.model;

/**
 * 缓存 timeToLive 秒
 */
public class CacheDefinition extends ProcessorDefinition {

	private int timeToLive;

	private String key;

	private String filter;

	public int getTimeToLive() {
		return timeToLive;
	}

	public void setTimeToLive(int timeToLive) {
		this.timeToLive = timeToLive;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

}
