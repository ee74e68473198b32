/*
 * Builds a call processor that forwards to another route, always handing it the Spring context as
 * bean factory. A path starting with @ is kept as a '|'-separated list, to be resolved through a
 * route table loaded from classpath properties. Any other path is looked up now as a ServiceRoute
 * bean.
 */
package com.talvivex.solar.impl.builder;

import com.talvivex.solar.api.CoreException;
import com.talvivex.solar.api.Processor;
import com.talvivex.solar.impl.ServiceRoute;
import com.talvivex.solar.impl.processor.CallProcessor;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.model.CallDefinition;
import com.talvivex.solar.model.ProcessorDefinition;
import com.talvivex.solar.utils.classes.ClassPathUtil;
import com.talvivex.solar.utils.string.StringUtils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.springframework.context.ApplicationContext;

public class CallBuilder implements ProcessorBuilder {

    /**
     * The route table files are tried in this order, and the second is read only when the first
     * cannot be.
     */
    private static final String DEFAULT_ROUTETABLE_PROP1 = "conf/solar/route-table.properties";
    private static final String DEFAULT_ROUTETABLE_PROP2 = "conf/solar/core/route-table.properties";


    private final Log LOGGER = LogFactory.getLogger(CallBuilder.class);

    protected ApplicationContext context;
    protected ServiceRoute serviceRoute;

    public CallBuilder(ApplicationContext context, ServiceRoute serviceRoute) {
        this.context = context;
        this.serviceRoute = serviceRoute;
    }

    @Override
    public Processor build(ProcessorDefinition definition) {
        CallProcessor p = new CallProcessor();
        p.setDefinition(definition);
        CallDefinition def = (CallDefinition) definition;

        p.setBeanFactory(context);

        // A null path takes this branch, so the empty path check below reports it.
        if (def.getPath() == null || def.getPath().charAt(0) == '@') {
            Properties configProp = null;
            try {
                // A failure reading the first file is swallowed so that the second can be tried.
                try {
                    configProp = ClassPathUtil.readProperties(DEFAULT_ROUTETABLE_PROP1);
                } catch (Exception ex) {
                    //ignore
                }

                if (configProp == null) {
                    configProp = ClassPathUtil.readProperties(DEFAULT_ROUTETABLE_PROP2);
                }

                Map<String, String> routeTable = new HashMap<String, String>();
                // Copies each property into a plain map; for example, a line a=b becomes the entry
                // a to b.
                for (Enumeration<?> e = configProp.propertyNames(); e.hasMoreElements(); ) {

                    String key = (String) e.nextElement();
                    routeTable.put(key, configProp.getProperty(key));
                }
                p.setRouteTable(routeTable);
            } catch (Exception e) {
                LOGGER.info("route table[{}] or [{}] is not exist.", DEFAULT_ROUTETABLE_PROP1, DEFAULT_ROUTETABLE_PROP2);
            }

            if (def.getPath() == null) throw new CoreException("call path is empty！");
            p.setPath(StringUtils.split(def.getPath(), '|'));
        } else {
            try {
                // A bean that is missing or is not a ServiceRoute is logged with the path and
                // rethrown as CoreException.
                ServiceRoute route = (ServiceRoute) context.getBean(def.getPath());
                p.setProcessor(route);
            } catch (Exception e) {
                LOGGER.error("init service error,call path[{}]", e, def.getPath());
                throw new CoreException(e);
            }
        }

        return p;
    }
}
