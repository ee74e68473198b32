/*
 * Registers a Spring XML namespace in which a "service" element becomes a ServiceRoute bean, and
 * every element nested inside it becomes a tree of ProcessorDefinition objects rather than a
 * separate Spring bean. init fills classMap, which maps element local names to model classes, and
 * must run before any service element is parsed. SolarContextBeanDefinitionParser copies the
 * service attributes onto the builder and then calls parseElement. parseElement walks the child
 * elements recursively. For each one it creates the mapped class, copies the XML attributes onto
 * it by property name, and stores the element's trimmed text, its parsed children and a rebuilt
 * opening tag.
 */
package com.talvivex.solar.spring.handlers;

import com.talvivex.solar.api.CoreException;
import com.talvivex.solar.impl.ServiceRoute;
import com.talvivex.solar.model.AsyncDefinition;
import com.talvivex.solar.model.BeanDefinition;
import com.talvivex.solar.model.BreakDefinition;
import com.talvivex.solar.model.CacheDefinition;
import com.talvivex.solar.model.CallDefinition;
import com.talvivex.solar.model.CatchDefinition;
import com.talvivex.solar.model.ChoiceDefinition;
import com.talvivex.solar.model.FromDefinition;
import com.talvivex.solar.model.HandlerDefinition;
import com.talvivex.solar.model.LogDefinition;
import com.talvivex.solar.model.LoopDefinition;
import com.talvivex.solar.model.MessageFilterDefinition;
import com.talvivex.solar.model.ProcessDefinition;
import com.talvivex.solar.model.ProcessorDefinition;
import com.talvivex.solar.model.ScriptDefinition;
import com.talvivex.solar.model.ToDefinition;
import com.talvivex.solar.model.TransformerDefinition;
import com.talvivex.solar.model.VarDefinition;
import com.talvivex.solar.model.WhenDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.AbstractSingleBeanDefinitionParser;
import org.springframework.beans.factory.xml.NamespaceHandlerSupport;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SolarNamespacesHandler extends NamespaceHandlerSupport {

    /**
     * Maps an element's local name to the ProcessorDefinition class created for it; init fills it
     * and parseElement reads it, and a repeated key keeps only the last class.
     */
    private Map<String, Class<?>> classMap = new HashMap<String, Class<?>>();

    /**
     * Used only by injectBeanPostProcessor, to turn a generated element into a
     * SolarBeanPostProcessor bean definition.
     */
    protected BeanDefinitionParser beanPostProcessorParser;

    public SolarNamespacesHandler() {
        beanPostProcessorParser = new BeanDefinitionParser(SolarBeanPostProcessor.class);
    }

    @Override
    public void init() {
        // Only "service" is registered with Spring as a parser; the other names only go into
        // classMap, so they are handled only when nested inside a service element.
        registerBeanDefinitionParser("service", new SolarContextBeanDefinitionParser());
        addBeanDefinition("from", FromDefinition.class);
        // "processor" and "process" both yield ProcessDefinition, just as "call" and "route" both
        // yield CallDefinition.
        addBeanDefinition("processor", ProcessDefinition.class);

        addBeanDefinition("to", ToDefinition.class);

        addBeanDefinition("call", CallDefinition.class);
        addBeanDefinition("route", CallDefinition.class);

        addBeanDefinition("loop", LoopDefinition.class);
        addBeanDefinition("choice", ChoiceDefinition.class);
        addBeanDefinition("when", WhenDefinition.class);
        addBeanDefinition("break", BreakDefinition.class);
        addBeanDefinition("catch", CatchDefinition.class);
        addBeanDefinition("async", AsyncDefinition.class);
        addBeanDefinition("cache", CacheDefinition.class);
        addBeanDefinition("message-filter", MessageFilterDefinition.class);

        addBeanDefinition("var", VarDefinition.class);

        addBeanDefinition("log", LogDefinition.class);
        addBeanDefinition("transformer", TransformerDefinition.class);
        addBeanDefinition("handler", HandlerDefinition.class);
        addBeanDefinition("process", ProcessDefinition.class);
        addBeanDefinition("bean", BeanDefinition.class);
        addBeanDefinition("script", ScriptDefinition.class);
    }

    /**
     * Reports a fixed bean class to Spring and adds no properties of its own, so subclasses fill
     * the builder in doParse.
     */
    protected class BeanDefinitionParser extends AbstractSingleBeanDefinitionParser {

        protected Class<?> clazz;

        public BeanDefinitionParser(Class<?> clazz) {
            this.clazz = clazz;
        }

        @Override
        protected Class<?> getBeanClass(Element element) {
            return clazz;
        }

    }

    protected class SolarContextBeanDefinitionParser extends BeanDefinitionParser {


        public SolarContextBeanDefinitionParser() {
            super(ServiceRoute.class);
        }

        @Override
        protected void doParse(Element element, BeanDefinitionBuilder builder) {
            builder.addPropertyValue("id", element.getAttribute("id"));
            String transactionManagerName = element.getAttribute("transactionManager");
            // DOM getAttribute returns an empty string for a missing attribute, so the
            // transactionManager bean reference is added only when the attribute is present and
            // non-empty.
            if (transactionManagerName != null && !transactionManagerName.isEmpty()) {
                builder.addPropertyReference("transactionManager", transactionManagerName);
            }
            boolean hasResult = element.hasAttribute("result");
            if (hasResult) {
                String resultValue = element.getAttribute("result");
                // Splits the value on commas, e.g. "a,b" gives ["a","b"]; commons-lang split
                // treats adjacent separators as one, so "a,,b" also gives two entries.
                builder.addPropertyValue("result", StringUtils.split(resultValue, ','));
            }


            // The list is null when the service element has no child nodes at all.
            List<ProcessorDefinition> processors = parseElement(element);
            builder.addPropertyValue("processorDefinitions", processors);
        }
    }

    /**
     * Returns null for an element with no child nodes, and otherwise a list with one definition
     * per child element in document order. The list can be empty when the children are only text
     * or comments. An unmapped name or a failed instantiation aborts the whole parse with
     * CoreException.
     */
    private List<ProcessorDefinition> parseElement(Element element) {
        NodeList childNodes = element.getChildNodes();
        List<ProcessorDefinition> processorDefinitions = null;
        if (childNodes.getLength() > 0) {
            processorDefinitions = new ArrayList<ProcessorDefinition>();
        }
        // each child : childNodes.getLength()
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            // element
            if (child.getNodeType() != Node.TEXT_NODE && child instanceof Element) {
                Element childEle = (Element) child;
                // The lookup uses the local name, so the element's namespace prefix does not
                // affect which class is chosen.
                Class<?> clazz = this.classMap.get(child.getLocalName());
                if (clazz == null) {
                    throw new CoreException("{}'s class not exist!", child.getLocalName());
                }
                NamedNodeMap attributes = childEle.getAttributes();
                StringBuilder xmlBuilder = new StringBuilder();
                xmlBuilder.append("<").append(childEle.getTagName()).append(" ");
                try {
                    ProcessorDefinition processor = (ProcessorDefinition) clazz.newInstance();
                    // attributes : attributes.getLength()
                    for (int j = 0; j < attributes.getLength(); j++) {
                        Node n = attributes.item(j);
                        // BeanUtils converts the attribute string to the type of the bean property
                        // with the same name, so attribute names have to match property names.
                        BeanUtils.setProperty(processor, n.getNodeName(), n.getNodeValue());
                        // Builds the tag text, e.g. a "to" element with uri "x" yields "<to
                        // uri='x' >".
                        xmlBuilder.append(n.getNodeName()).append("='").append(n.getNodeValue()).append("' ");
                    }
                    // getTextContent includes the text of all descendants, so a parent's text also
                    // holds the text of its nested elements; the next call recurses into those
                    // children.
                    processor.setText(childEle.getTextContent().trim());

                    // each sub element
                    processor.setProcessorDefinitions(parseElement(childEle));
                    xmlBuilder.append(">");
                    // The stored xml holds only the opening tag and its attributes, never the
                    // children or a closing tag.
                    processor.setXml(xmlBuilder.toString());
                    // The list is non-null here, because reaching an element child means the child
                    // count was positive.
                    processorDefinitions.add(processor);
                } catch (Exception e) {
                    // Reflection and property-copy failures are wrapped in CoreException.
                    throw new CoreException(e);
                }
            }
        }
        return processorDefinitions;
    }

    private void addBeanDefinition(String key, Class<?> clazz) {
        this.classMap.put(key, clazz);
    }

    /**
     * 
     * 添加后处理器
     * injectBeanPostProcessor
     *
     * @param element
     * @param parserContext
     * @param contextId
     * @param builder 
     */
    protected void injectBeanPostProcessor(Element element, ParserContext parserContext, String contextId, BeanDefinitionBuilder builder) {

        Element childElement = element.getOwnerDocument().createElement("beanPostProcessor");
        element.appendChild(childElement);
        // The id is derived from the context id, e.g. "orders" gives "orders:beanPostProcessor",
        // and the builder reference below uses the same string.
        String beanPostProcessorId = contextId + ":beanPostProcessor";
        childElement.setAttribute("id", beanPostProcessorId);

        // The element is appended to the document first, so it has an owner and parent when
        // beanPostProcessorParser turns it into a SolarBeanPostProcessor definition.
        org.springframework.beans.factory.config.BeanDefinition configuredBeans = beanPostProcessorParser
                .parse(childElement, parserContext);

        // solarId is added to the returned definition after parsing, because the generated element
        // carries only an id attribute.
        configuredBeans.getPropertyValues().addPropertyValue("solarId", contextId);
        builder.addPropertyReference("beanPostProcessor", beanPostProcessorId);
    }

}
