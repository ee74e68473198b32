/*
 * Parsed call step whose only own field is the target path string.
 */
package com.talvivex.solar.model;

/**
 * 调用其他服务
 */
public class CallDefinition extends ProcessorDefinition {

	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
