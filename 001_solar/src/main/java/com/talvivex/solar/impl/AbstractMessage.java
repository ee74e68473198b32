/*
 * Base message that stores its fields as entries of its own HashMap, with string and boolean
 * accessors converting through toString. It also keeps a separate head map and a non-serialized
 * reference to its event. A missing success entry reads as true and a missing response entry as
 * false. Subclasses supply copy.
 */
package com.talvivex.solar.impl;

import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.api.SolarMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractMessage extends HashMap<String, Object> implements SolarMessage {
	private static final long serialVersionUID = 1L;
	/**
	 * Transient, so serializing a message does not pull in the event.
	 */
	private transient SolarEvent event;
	protected Map<String, Object> head = new HashMap<String, Object>();
	private static List<String> ingnoreProp = new ArrayList<String>();
	
	static {
		ingnoreProp.add(DATA);
		ingnoreProp.add("CONTEXT");
		ingnoreProp.add("MESSAGE");
		ingnoreProp.add("__CONTEXT");
	}
	
	@Override
	public void setData(Object aData) {
		put(DATA, aData);
	}
	
	@Override
	public Object getData() {
		return get(DATA);
	}
	
	public SolarEvent getEvent() {
		return event;
	}
	
	public void setEvent(SolarEvent aEvent) {
		this.event = aEvent;
	}
	
	public boolean isSuccess() {
		Object lobj = get(SUCCESS);
		// An absent flag counts as success, so new messages are successful until marked otherwise;
		// a stored String such as "false" is parsed as well.
		if (lobj == null) {
			return true;
		} else {
			return Boolean.parseBoolean(lobj.toString());
		}
	}
	
	public void setSuccess(boolean aSuccess) {
		put(SUCCESS, aSuccess);
	}
	
	public String getMessage() {
		Object lobj = get(MESSAGE);
		return lobj == null ? null : lobj.toString();
	}
	
	public void setMessage(String aMessage) {
		put(MESSAGE, aMessage);
	}
	
	public String getMessageId() {
		Object lobj = get(MESSAGE_ID);
		return lobj == null ? null : lobj.toString();
	}
	
	public void setMessageId(String aMessageId) {
		put(MESSAGE_ID, aMessageId);
	}
	
	public boolean isResponse() {
		Object lobj = get(RESPONSE);
		if (lobj == null) {
			return false;
		} else {
			return Boolean.parseBoolean(lobj.toString());
		}
	}
	
	public void setResponse(boolean aNeed) {
		put(RESPONSE, aNeed);
	}
	
	@Override
	public String toString() {
		// Byte-array data is additionally rendered as text in the platform default charset,
		// appended after the map's own rendering.
		if (getData() instanceof byte[]) {
			return super.toString()+"["+new String((byte[]) getData())+"]";
		} else {
			return super.toString();
		}
	}
	
	public Map<String, Object> getHead() {
		return head;
	}
	
	/**
	 * The cast is unchecked, so a stored value of the wrong type fails with ClassCastException at
	 * the caller's assignment, not here; null entries yield the default.
	 */
	public <T> T getValue(String aKey,T aDefaultVal) {
		Object lobj = get(aKey);
		if(lobj != null){
			return (T)lobj;
		}
		return aDefaultVal;
	}

	public <T> T getHeadValue(String aKey,T aDefaultVal) {
		Object lobj = head.get(aKey);
		if(lobj != null){
			return (T)lobj;
		}
		return aDefaultVal;
	}
	
	/**
	 * Stores the given map itself, not a copy, so later changes by the caller show through;
	 * passing null makes later getHeadValue calls throw NullPointerException.
	 */
	public void setHead(Map<String, Object> aHead) {
		this.head = aHead;
	}
}
