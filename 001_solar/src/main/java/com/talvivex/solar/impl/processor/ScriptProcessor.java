/*
 * Evaluates the configured expression with the Script engine against an EL context built from the
 * bean factory and the current event message.
 */
package com.talvivex.solar.impl.processor;

import com.talvivex.solar.api.Script;
import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.spring.SpringBeanFactoryProxyMap;
import com.talvivex.solar.utils.el.ELContext;

public class ScriptProcessor extends DefaultDelegateProcessor {
	public static final String CONTEXT = "CONTEXT";
	public static final String __CONTEXT = "__CONTEXT";

	private Script script;

	private String expression;

	@Override
	public void process(SolarEvent event) throws Exception {
		
		ELContext elContext = new ELContext(new SpringBeanFactoryProxyMap(
				beanFactory), event.getMessage());
		// The message is registered under both CONTEXT and __CONTEXT, so an expression can
		// reference it by either name.
		elContext.put(__CONTEXT, event.getMessage());
		elContext.put(CONTEXT, event.getMessage());
		// The evaluation result is not kept.
		script.evalute(expression, elContext);

	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public Script getScript() {
		return script;
	}

	public void setScript(Script script) {
		this.script = script;
	}

}
