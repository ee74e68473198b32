/*
 * Parsed log step with a message pattern and a level name, both stored exactly as given, without
 * validation.
 */
package com.talvivex.solar.model;

/**
 * 日志
 */
public class LogDefinition extends ProcessorDefinition {

	private String pattern;

	private String level;

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

}
