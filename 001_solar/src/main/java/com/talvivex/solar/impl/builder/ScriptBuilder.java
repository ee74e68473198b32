/*
 * Builds a script-running processor. The script engine is chosen by the definition's engine name
 * or taken from its ref bean, and the definition's text becomes the expression.
 */
package com.talvivex.solar.impl.builder;

import com.talvivex.solar.api.CoreException;
import com.talvivex.solar.api.Processor;
import com.talvivex.solar.api.Script;
import com.talvivex.solar.impl.ServiceRoute;
import com.talvivex.solar.impl.processor.ScriptProcessor;
import com.talvivex.solar.model.ProcessorDefinition;
import com.talvivex.solar.module.scripts.MVELScript;

import org.springframework.context.ApplicationContext;

public class ScriptBuilder implements ProcessorBuilder {

    protected ApplicationContext context;
    protected ServiceRoute serviceRoute;

    public ScriptBuilder(ApplicationContext context, ServiceRoute serviceRoute) {
        this.context = context;
        this.serviceRoute = serviceRoute;
    }

    @Override
    public Processor build(ProcessorDefinition definition) {

        String engine = definition.getEngine();
        Object script = null;

        // When an engine is named, ref is ignored. Any name other than MVEL, compared
        // case-sensitively, leaves script null, which the check below rejects.
        if (engine != null) {
            if (definition.getEngine().equals("MVEL")) {
                script = new MVELScript();
            }
        } else {
            script = context.getBean(definition.getRef());
        }

        ScriptProcessor processor = new ScriptProcessor();
        // The instanceof test rejects both a null script and a ref bean that does not implement
        // Script.
        if (script instanceof Script) {
            processor.setScript((Script) script);
            processor.setExpression(definition.getText());
            processor.setBeanFactory(context);
        } else {
            throw new CoreException("script must implements interface com.talvivex.solar.api.Script");
        }

        return processor;
    }

}
