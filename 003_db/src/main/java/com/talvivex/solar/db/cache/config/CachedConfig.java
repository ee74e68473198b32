/*
 * Loads the cache configuration XML from the classpath, checks it against the bundled XSD, then
 * builds one CachedProp per dao element, keyed by namespace. Spring calls afterPropertiesSet,
 * which runs validation and then parsing; any failure is logged and rethrown as SolarException.
 * Parsing walks the root's child elements in order. Domain elements fill a local map with a class
 * name and a key attribute, and each later dao element looks up its domain there, loads both
 * classes, collects its statement children and stores the result. getProp and getCachedProps read
 * the filled map.
 */
package com.talvivex.solar.db.cache.config;

import com.talvivex.solar.SolarException;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.InitializingBean;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CachedConfig implements InitializingBean {

	private static final Log LOGGER = LogFactory.getLogger(CachedConfig.class);

	/**
	 * Shared instance returned by getInstance; its map stays empty until afterPropertiesSet runs
	 * on this object.
	 */
	private static final CachedConfig CONFIG = new CachedConfig();

	private static final String XSDSCHEMA = "schema/cached.xsd";
	private static final String DEFAULT_CONFIG_XML = "cached.xml";
	/**
	 * Classpath resource name read by both validateXml and resolveXml; change it through
	 * setConfigXml before afterPropertiesSet.
	 */
	private String configXml = DEFAULT_CONFIG_XML;

	/**
	 * Keyed by dao namespace; a later dao with the same namespace replaces the earlier entry.
	 */
	private Map<String, CachedProp> propMap = new HashMap<String, CachedProp>();

	/**
	 * Used only to load the dao and domain classes in resolveDao; the XML and XSD streams are
	 * opened through this class's own loader.
	 */
	private ClassLoader loader = getClass().getClassLoader();

	public static CachedConfig getInstance() {
		return CONFIG;
	}

	protected void setLoader(ClassLoader loader) {
		this.loader = loader;
	}

	public void setConfigXml(String configXml) {
		this.configXml = configXml;
	}

	@Override
	public void afterPropertiesSet() {
		resolveConfig();
	}

	/**
	 * Validation comes first, so parsing never sees a document that fails the schema; any
	 * exception, including those from enum lookups and missing attributes, becomes SolarException.
	 */
	private void resolveConfig() {
		try {
			validateXml();
			resolveXml();
		} catch (Exception e) {
			LOGGER.warn(e.getMessage(), e);
			throw new SolarException(e.getMessage(), e);
		}
	}

	private void validateXml() throws Exception {
		InputStream input = null;
		InputStream xsd = null;

		try {
			// The config resource is opened here and again in resolveXml, so it must be readable
			// twice.
			input = this.getClass().getClassLoader()
					.getResourceAsStream(configXml);
			xsd = this.getClass().getClassLoader()
					.getResourceAsStream(XSDSCHEMA);

			SchemaFactory sf = SchemaFactory
					.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			Schema schema = sf.newSchema(new StreamSource(xsd));

			Validator validator = schema.newValidator();
			validator.validate(new StreamSource(input));
		} finally {
			if (input != null) {
				input.close();
			}
			if (xsd != null) {
				xsd.close();
			}
		}
	}

	private void resolveXml() throws Exception {
		InputStream input = null;

		try {
			input = this.getClass().getClassLoader()
					.getResourceAsStream(configXml);

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document document = builder.parse(input);
			Element root = document.getDocumentElement();
			NodeList nodes = root.getChildNodes();
			// key string,value String[]
			// 0->domain.class,1->domain.key
			Map<String, String[]> domainMap = new HashMap<String, String[]>();

			// Order matters: a dao can only refer to a domain that appears before it, since
			// domainMap is filled as the loop goes.
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					String nodeName = splitName(node);
					// valueOf throws IllegalArgumentException for an element name not in
					// CachedConfigNode; cache, key and statement at this level fall to the default
					// branch and are skipped.
					CachedConfigNode nodeType = CachedConfigNode
							.valueOf(nodeName);
					switch (nodeType) {
					case domain:
						resolveDomain(node, domainMap);
						break;
					case dao:
						resolveDao(node, domainMap);
						break;
					default:
						break;
					}
				}
			}

			LOGGER.debug("{}", new Object[] { propMap });
		} finally {
			if (input != null) {
				input.close();
			}
		}
	}

	/**
	 * Drops any namespace prefix, for example c:dao becomes dao; a name without a colon is
	 * returned unchanged.
	 */
	private String splitName(Node node) {
		String nodeName = node.getNodeName();

		int index = nodeName.indexOf(':');
		if (index >= 0) {
			nodeName = nodeName.substring(index + 1);
		}

		return nodeName;
	}

	private void resolveDomain(Node node, Map<String, String[]> domainMap) {
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			String key = null;
			// Index 0 holds the domain class name, index 1 the key name taken from a child
			// element.
			String[] info = new String[2];

			NamedNodeMap map = node.getAttributes();
			if (map != null) {
				key = map.getNamedItem(CachedConfigAttrib.name.getAttribName())
						.getNodeValue();
				info[0] = map.getNamedItem(CachedConfigAttrib.cls.getAttribName())
						.getNodeValue();
			}

			Element element = (Element) node;
			NodeList childNodes = element.getChildNodes();

			// Each child element overwrites info[1], so with several children the last one's name
			// wins.
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node child = childNodes.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					info[1] = child.getAttributes()
							.getNamedItem(CachedConfigAttrib.name.getAttribName())
							.getNodeValue();
				}
			}
			LOGGER.debug("{}:{}", new Object[] { key, Arrays.toString(info) });
			domainMap.put(key, info);
		}
	}

	private void resolveDao(Node node, Map<String, String[]> domainMap) {
		try {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				CachedProp prop = new CachedProp();

				String daoClassName = null;
				String namespace = null;
				String domain = null;
				String init = null;
				String domainClassName = null;
				String domainKey = null;

				// getNamedItem returns null when an attribute is absent, so a missing class, ns,
				// domain or init attribute ends in NullPointerException.
				NamedNodeMap map = node.getAttributes();
				if (map != null) {
					daoClassName = map.getNamedItem(CachedConfigAttrib.cls.getAttribName())
							.getNodeValue();
					namespace = map.getNamedItem(CachedConfigAttrib.ns.getAttribName())
							.getNodeValue();
					domain = map.getNamedItem(CachedConfigAttrib.domain.getAttribName())
							.getNodeValue();
					init = map.getNamedItem(CachedConfigAttrib.init.getAttribName())
							.getNodeValue();

					String[] domainInfo = domainMap.get(domain);

					if (domainInfo == null) {
						LOGGER.warn("根据domain[{}]无法找到对应的domain完整信息",
								new Object[] { domain });
						throw new SolarException("根据domain[{}]无法找到对应的domain完整信息",
								new Object[] { domain });
					}

					domainClassName = domainInfo[0];
					domainKey = domainInfo[1];

					LOGGER.debug("{}",
							new Object[] { Arrays.toString(new String[] {
									daoClassName, namespace, domain, init,
									domainClassName, domainKey }) });
					LOGGER.debug("{}", new Object[] { loader });
					prop.setDaoInterface(loader.loadClass(daoClassName));
					prop.setNamespace(namespace);
					prop.setDomainName(domain);
					prop.setInitStatement(init);
					prop.setDomainClass(loader.loadClass(domainClassName));
					// A key such as id,type gives the array [id, type]; nothing is trimmed, so
					// "id, type" keeps a leading space on type.
					prop.setDomainKey(domainKey.split(","));
				}

				Element element = (Element) node;
				NodeList childNodes = element.getChildNodes();
				List<Statement> statements = new ArrayList<Statement>();

				String id = null;
				String strategy = null;
				Node child = null;
				NamedNodeMap nodeMap = null;
				for (int i = 0; i < childNodes.getLength(); i++) {
					// A Statement is created for every child node, but only element children are
					// added to the list.
					Statement statement = new Statement();
					child = childNodes.item(i);
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						nodeMap = child.getAttributes();

						id = nodeMap.getNamedItem(CachedConfigAttrib.id.getAttribName())
								.getNodeValue();
						statement.setId(id);
						// strategy is optional; a blank value skips setQueryStrategEnum, and an
						// unknown one throws IllegalArgumentException from valueOf.
						if (nodeMap.getNamedItem(CachedConfigAttrib.strategy
								.getAttribName()) != null) {
							strategy = nodeMap.getNamedItem(
									CachedConfigAttrib.strategy.getAttribName())
									.getNodeValue();
							if (StringUtils.isNotBlank(strategy)) {
								statement.setQueryStrategEnum(Statement.QueryStrategEnum.valueOf(strategy));
							}
						}

						statements.add(statement);
					}
				}

				prop.pushStatements(statements);
				prop.selfVaildate();

				LOGGER.debug("{}", new Object[] { prop });

				propMap.put(prop.getNamespace(), prop);
			}
		} catch (ClassNotFoundException e) {
			LOGGER.warn(e.getMessage(), e);
			throw new SolarException(e.getMessage(), e);
		}
	}

	public CachedProp getProp(String ns) {
		return propMap.get(ns);
	}

	/**
	 * Returns the map's live values view, not a copy.
	 */
	public Collection<CachedProp> getCachedProps() {
		return propMap.values();
	}
}
