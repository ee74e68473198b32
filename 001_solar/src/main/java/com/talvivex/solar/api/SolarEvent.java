/*
 * Event passed through processors, carrying the message, a map context, session, exception,
 * status, endpoint, a numeric type and an id. Processors read the message and replace it in place,
 * as DefaultEndpoint does with each transformer result. The clone override narrows the return type
 * so callers need no cast.
 */
package com.talvivex.solar.api;

/**
 * 核心事件处理接口
 *
 */
public interface SolarEvent extends Cloneable {
	public SolarMessage getMessage();

	public SolarEventContext getContext();

	public void setContext(SolarEventContext aContext);

	public Exception getException();

	public SolarSession getSession();

	public void setSession(SolarSession aSession);

	public void setMessage(SolarMessage aMessage);

	public void setException(Exception aX);

	public Status getStatus();

	public void setStatus(Status aStatus);

	public long getEventId();

	public Endpoint getEndpoint();

	public void setEndpoint(Endpoint aEndPoint);

	public int getEventType();

	public void setEventType(int aEventType);

	public SolarEvent clone() throws CloneNotSupportedException;

	public enum Status {
		DONE, // 处理完成
		BREAK, // 中断，一般停止转发
	}
}
