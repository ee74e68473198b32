package com.talvivex.solar.db.cache.cmd;

/**
 * Cached命令定义
 * 
 *
 */
public enum CachedCommand {
	/**
	 * 重新载入
	 */
	reload;
}
