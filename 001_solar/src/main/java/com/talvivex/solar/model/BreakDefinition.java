/*
 * Parsed break step carrying an id and a path as plain strings, with only accessors.
 */
package com.talvivex.solar.model;

/**
 * 跳出
 */
public class BreakDefinition extends ProcessorDefinition {

	private String id;

	private String path;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
