package com.talvivex.solar.logging.monitor;

import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;

/**
 * 取得监控，监控数据写入日志
 *
 */
public class MonitorFactory {
	/**
	 * The logger name is fixed, so where monitor lines go is decided by the logging configuration
	 * for SOLAR.MONITOR.
	 */
	private static final Log LOGGER = LogFactory.getLogger("SOLAR.MONITOR");

	/**
	 * One shared anonymous instance, returned by every getMonitor call. Its two methods only write
	 * INFO lines; nothing is sent anywhere else.
	 */
	private static final IMonitor MONITOR = new IMonitor() {
		public void sendResponse(String messageId, long elapsedMs) {
			LOGGER.info("服务[{}]响应时间[{}]ms", messageId, elapsedMs);
		}

		public void sendTps(long tps) {
			LOGGER.info("TPS[{}]", tps);
		}
	};

	public static IMonitor getMonitor() {
		return MONITOR;
	}
}
