/*
 * Parsed variable step holding a key, a value and a class name. clazz is only a String, so
 * whatever type it names is resolved outside this class.
 */
package com.talvivex.solar.model;

/**
 * 变量
 */
public class VarDefinition extends ProcessorDefinition {

	private String key;

	private String value;

	private String clazz;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

}
