/*
 * Parsed asynchronous step; threadCount starts at 1 unless setThreadCount is called.
 */
package com.talvivex.solar.model;

/**
 * 异步执行 threadCount 线程数，或 ref 线程池
 */
public class AsyncDefinition extends ProcessorDefinition {

	private int threadCount = 1;

	public int getThreadCount() {
		return threadCount;
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

}
