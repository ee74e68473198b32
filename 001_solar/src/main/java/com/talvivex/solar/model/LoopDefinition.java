/*
 * Holds a loop count and an iters string as plain properties; count stays 0 unless set.
 */
package com.talvivex.solar.model;

/**
 * 循环
 * 
 * 1,可以固定次数 2，iters 3 都存在
 */
public class LoopDefinition extends ProcessorDefinition {

	private int count;

	private String iters;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setIters(String iters) {
		this.iters = iters;
	}

	public String getIters() {
		return iters;
	}

}
