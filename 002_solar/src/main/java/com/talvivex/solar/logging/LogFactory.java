package com.talvivex.solar.logging;

import org.slf4j.LoggerFactory;

/**
 * 取得日志
 *
 */
public class LogFactory {

	/**
	 * Each call wraps the SLF4J logger in a new Log instance, including calls made for the same
	 * class or name.
	 */
	public static Log getLogger(Class<?> clazz) {
		return new Log(LoggerFactory.getLogger(clazz));
	}

	public static Log getLogger(String name) {
		return new Log(LoggerFactory.getLogger(name));
	}
}
