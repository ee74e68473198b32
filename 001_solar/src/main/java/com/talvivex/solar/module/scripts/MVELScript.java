/*
 * Evaluates an expression against the given context map by passing both to ELEngine.eval,
 * discarding its result.
 */
package com.talvivex.solar.module.scripts;

import com.talvivex.solar.api.Script;
import com.talvivex.solar.utils.el.ELEngine;

import java.util.Map;

public class MVELScript implements Script {

	@Override
	public void evalute(String expr, Map<String, Object> ctx) {
		ELEngine.eval(expr, ctx);
	}

	
	
}
