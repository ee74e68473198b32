/*
 * Runs a JavaScript snippet with each entry of the given map bound as an engine variable. A new
 * engine manager and engine are created on every call, so no script state carries between calls.
 * Script errors are rethrown as CoreException with the cause attached.
 */
package com.talvivex.solar.module.scripts;

import com.talvivex.solar.api.CoreException;
import com.talvivex.solar.api.Script;

import java.util.Iterator;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class JSScript implements Script {

	@Override
	public void evalute(String script, Map<String, Object> context) {
		ScriptEngineManager factory = new ScriptEngineManager();
		// getEngineByName returns null when no engine is registered under this name.
		ScriptEngine engine = factory.getEngineByName("JavaScript");
		Iterator<Map.Entry<String, Object>> iter = context.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<String, Object> e = iter.next();
			engine.put(e.getKey(), e.getValue());
		}
		try {
			engine.eval(script);
		} catch (ScriptException e) {
			throw new CoreException("jsscript eval error!", e);
		}

	}

	

}
