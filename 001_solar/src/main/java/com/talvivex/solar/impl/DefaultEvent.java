/*
 * Mutable event holding a message, context, session, exception, status, endpoint and type, with an
 * id drawn from a counter shared by all instances. Each new instance starts with an empty
 * DefaultMessage and an empty DefaultEventContext, so getMessage and getContext return non-null
 * values until they are replaced.
 */
package com.talvivex.solar.impl;

import com.talvivex.solar.api.Endpoint;
import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.api.SolarEventContext;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.api.SolarSession;

import java.util.concurrent.atomic.AtomicLong;

public class DefaultEvent implements SolarEvent {
	/**
	 * Shared across all instances; the atomic increment in the constructor gives each event a
	 * distinct id, so ids run 1, 2, 3 in creation order.
	 */
	private static AtomicLong currentId = new AtomicLong(0);
	
	protected Endpoint endpoint;
	
	protected SolarEventContext context = new DefaultEventContext();
	
	protected Exception exception;

	protected SolarSession session;

	protected Status status;

	protected long eventId;
	
	protected int eventType;
	
	public DefaultEvent() {
		eventId = currentId.addAndGet(1);
	}
	
	protected SolarMessage message = new DefaultMessage();

	@Override
	public long getEventId() {
		return eventId;
	}

	@Override
	public SolarMessage getMessage() {
		return message;
	}

	@Override
	public void setMessage(SolarMessage aMessage) {
		this.message = aMessage;
	}

	@Override
	public Exception getException() {
		return exception;
	}

	@Override
	public void setException(Exception aX) {
		exception = aX;
	}

	@Override
	public SolarSession getSession() {
		return session;
	}

	@Override
	public void setSession(SolarSession aSession) {
		session = aSession;
	}

	/**
	 * Shallow copy via Object.clone: the clone keeps the same eventId and shares its message,
	 * context and session objects with the original.
	 */
	@Override
	public SolarEvent clone() throws CloneNotSupportedException {
		return (SolarEvent) super.clone();
	}

	@Override
	public Status getStatus() {
		return status;
	}

	@Override
	public void setStatus(Status aStatus) {
		this.status = aStatus;
	}
	
	@Override
	public Endpoint getEndpoint() {
		return endpoint;
	}
	
	@Override
	public void setEndpoint(Endpoint aEndPoint) {
		this.endpoint = aEndPoint;
	}

	@Override
	public int getEventType() {
		return eventType;
	}

	@Override
	public void setEventType(int aEventType) {
		this.eventType = aEventType;
	}
	
	public SolarEventContext getContext() {
		return context;
	}
	
	@Override
	public void setContext(SolarEventContext aContext) {
		this.context = aContext;
	}
}
