/*
 * Plain bean whose vars and heads strings are stored exactly as given, with no parsing or
 * validation here.
 */
package com.talvivex.solar.model;

public class MessageFilterDefinition extends ProcessorDefinition{
	
	// 头里面的内容 例如 XXX:wc;aaa:bb
	private String vars;

	//整个消息头 只有一个有值
	private String heads;

	public String getVars() {
		return vars;
	}

	public void setVars(String vars) {
		this.vars = vars;
	}

	public String getHeads() {
		return heads;
	}

	public void setHeads(String heads) {
		this.heads = heads;
	}


}
