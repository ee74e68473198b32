/*
 * Builds a processor that invokes a method on a Spring bean. The definition's ref names the bean,
 * and its method is resolved through MethodParser. Optional parameter and result names are stored
 * along with a readable call expression. Any failure while resolving is rethrown as CoreException
 * carrying the definition's XML.
 */
package com.talvivex.solar.impl.builder;

import com.talvivex.solar.api.CoreException;
import com.talvivex.solar.api.Processor;
import com.talvivex.solar.impl.ServiceRoute;
import com.talvivex.solar.impl.processor.BeanProcessor;
import com.talvivex.solar.model.BeanDefinition;
import com.talvivex.solar.model.ProcessorDefinition;
import com.talvivex.solar.utils.parsing.MethodParser;
import com.talvivex.solar.utils.string.StringUtils;

import org.springframework.context.ApplicationContext;

public class BeanBuilder implements ProcessorBuilder {
    protected ApplicationContext context;
    protected ServiceRoute serviceRoute;

    public BeanBuilder(ApplicationContext context, ServiceRoute serviceRoute) {
        this.context = context;
        this.serviceRoute = serviceRoute;
    }

    @Override
    public Processor build(ProcessorDefinition definition) {
        BeanProcessor processor = new BeanProcessor();
        processor.setDefinition(definition);

        BeanDefinition beanDefinition = (BeanDefinition) definition;

        try {
            Object bean = context.getBean(definition.getRef());

            processor.setBean(bean);

            // The method is resolved against the live bean instance, so an unknown bean name fails
            // here at build time rather than when a message arrives.
            processor.setMethod(MethodParser.parse(bean, beanDefinition.getMethod()));

            if (beanDefinition.getParameters() != null)
                processor.setParameters(StringUtils.split(beanDefinition.getParameters(), ','));
            processor.setResult(beanDefinition.getResult());

            processor.setExpr(buildExpr(beanDefinition));

            return processor;
        } catch (Exception ex) {
            throw new CoreException(definition.getXml(), ex);
        }
    }

    /**
     * Renders the call as text. For example, result r, ref svc, method sum and parameters a,b give
     * r=svc.sum(a,b), and without result or parameters it gives svc.sum().
     */
    private String buildExpr(BeanDefinition beanDefinition) {
        StringBuilder expr = new StringBuilder();

        if (beanDefinition.getResult() != null)
            expr.append(beanDefinition.getResult()).append("=");

        expr.append(beanDefinition.getRef()).append(".").append(beanDefinition.getMethod()).append("(");

        if (beanDefinition.getParameters() != null) {
            String[] parts = StringUtils.split(beanDefinition.getParameters(), ',');
            for (String part : parts) {
                expr.append(part).append(',');
            }

            // Drops the comma the loop appended after the last parameter.
            if (expr.length() > 0) {
                expr.deleteCharAt(expr.length() - 1);
            }
        }

        expr.append(")");
        return expr.toString();
    }
}
