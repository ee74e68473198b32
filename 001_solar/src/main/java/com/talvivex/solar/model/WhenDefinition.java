/*
 * Parsed condition branch holding its expression; its nested steps come from the inherited list.
 */
package com.talvivex.solar.model;

/**
 * 条件
 */
public class WhenDefinition extends ProcessorDefinition {

	private String expression;

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

}
