/*
 * Endpoint contract combining lifecycle, inbound service and outbound process roles. It adds
 * configuration for the message handler, decode and encode transformer references, the async flag,
 * charset, exchange mode and two warning thresholds. ExchangeMode separates one-way from
 * request-response exchanges.
 */
package com.talvivex.solar.api;

/**
 * 终端服务接口，主要方法要实现进出站协议处理
 */
public interface Endpoint extends ServiceInterface,Consumer,Producer {
	public void setMessageHandler(Object aMessageHandler);
	
	public void setDecodeTransformerRefs(String aDecodeTransformerRefs);

	public void setEncodeTransformerRefs(String aEncodeTransformerRefs);

	public boolean isAsync();

	public void setAsync(boolean aAsync);

	public String getCharset();

	public void setCharset(String aCharset);
	
	public void setExchangeMode(ExchangeMode aExchangeMode);
	
	public ExchangeMode getExchangeMode();
	
	public int getSingleWarningTime();
	
	public int getWarningTime();
	
	public enum ExchangeMode {
		one_way,request_response;
	}
}
