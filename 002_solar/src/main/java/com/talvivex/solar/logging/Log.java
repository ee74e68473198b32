/*
 * Thin wrapper that forwards each call unchanged to one SLF4J Logger, using SLF4J's placeholder
 * and varargs handling. Instances come only from the package-private constructor, which LogFactory
 * uses.
 */
package com.talvivex.solar.logging;

import org.slf4j.Logger;

/**
 * 日志，交给slf4j输出；消息中的{}依次由参数填充，最后一个参数为Throwable时作为异常输出
 *
 */
public class Log {
	private final Logger logger;

	Log(Logger logger) {
		this.logger = logger;
	}

	/**
	 * Lets callers skip building costly arguments when debug output is off.
	 */
	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public void trace(String message, Object... args) {
		logger.trace(message, args);
	}

	public void debug(String message, Object... args) {
		logger.debug(message, args);
	}

	public void info(String message, Object... args) {
		logger.info(message, args);
	}

	public void warn(String message, Object... args) {
		logger.warn(message, args);
	}

	public void error(String message, Object... args) {
		logger.error(message, args);
	}
}
