/*
 * Evaluates a script string against a map of named variables.
 */
package com.talvivex.solar.api;

import java.util.Map;

public interface Script {
	public void evalute(String aScript,Map<String,Object> variables);
}
