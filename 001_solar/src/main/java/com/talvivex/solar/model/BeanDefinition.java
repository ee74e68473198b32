/*
 * Parsed bean step that keeps the method name, the parameter text and the result name as raw
 * strings. BeanProcessor's setters take a Method and a String[] instead.
 */
package com.talvivex.solar.model;

/**
 * 调用bean的方法
 */
public class BeanDefinition extends ProcessorDefinition {

	private String method;

	private String parameters;

	private String result;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
