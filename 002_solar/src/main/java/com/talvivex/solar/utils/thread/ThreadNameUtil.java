/*
 * Prefixes the current thread's name once with a label and a colon, e.g. "pool-1" becomes
 * "db:pool-1".
 */
package com.talvivex.solar.utils.thread;

/**
 * 线程名设置类
 */

public class ThreadNameUtil {


	/**
	 * 线程名设置:在当前线程名前加上"name:",线程名中已含':'则不修改
	 * @param name 线程名前缀
	 */
	public final static void setNewName(String name) {
		String thName = Thread.currentThread().getName();

		// 已经被替换过,直接返回
		if (thName.indexOf(':')>0) return;

		Thread.currentThread().setName(name + ':' + thName);
	}
}
