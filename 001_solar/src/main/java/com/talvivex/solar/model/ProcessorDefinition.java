/*
 * Base of the step models shown here. Subclasses add their own attributes, and the list of nested
 * definitions lets steps form a tree that follows the route's element nesting. The common fields
 * are plain strings held exactly as set, with no defaults or checks.
 */
package com.talvivex.solar.model;

import java.util.List;

/**
 * One parsed step of a route: the attributes of its element, its text and its nested steps.
 */
public class ProcessorDefinition {

	private String ref;

	private String xml;

	private String text;

	private String engine;

	private String data;

	private String header;

	/**
	 * Child steps, in order. This is null until setProcessorDefinitions is called, so code that
	 * walks the tree must handle a missing list as well as an empty one.
	 */
	private List<ProcessorDefinition> processorDefinitions;

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getEngine() {
		return engine;
	}

	public void setEngine(String engine) {
		this.engine = engine;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public List<ProcessorDefinition> getProcessorDefinitions() {
		return processorDefinitions;
	}

	public void setProcessorDefinitions(List<ProcessorDefinition> processorDefinitions) {
		this.processorDefinitions = processorDefinitions;
	}

}
