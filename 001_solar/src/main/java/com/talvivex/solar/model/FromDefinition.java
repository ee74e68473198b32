/*
 * Plain bean holding a uri and the transformerRefs and responseTransformerRefs strings; the values
 * are stored and returned exactly as set, with no parsing or checks.
 */
package com.talvivex.solar.model;

public class FromDefinition extends ProcessorDefinition {

	private String uri;

	private String transformerRefs;

	private String responseTransformerRefs;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getResponseTransformerRefs() {
		return responseTransformerRefs;
	}

	public void setResponseTransformerRefs(String responseTransformerRefs) {
		this.responseTransformerRefs = responseTransformerRefs;
	}

	public String getTransformerRefs() {
		return transformerRefs;
	}

	public void setTransformerRefs(String transformerRefs) {
		this.transformerRefs = transformerRefs;
	}

}
