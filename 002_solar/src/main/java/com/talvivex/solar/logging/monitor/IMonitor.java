/*
 * Contract for reporting per-message response times and a throughput figure.
 */
package com.talvivex.solar.logging.monitor;

/**
 * 监控：服务响应时间与TPS
 *
 */
public interface IMonitor {

	void sendResponse(String messageId, long elapsedMs);

	void sendTps(long tps);
}
