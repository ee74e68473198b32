/*
 * Serves a web service's description files on GET and captures SOAP requests on POST. For GET, the
 * last segment of the URI names a classpath resource under targetFileDir, and a query string equal
 * to wsdl in any case adds a .wsdl suffix. For POST, the raw body becomes the message data and an
 * indented copy is logged at debug level. Other methods, missing resources and exceptions all put
 * plain explanatory text in the data. setTargetFileDir must be called before the first GET, since
 * readFile dereferences that field.
 */
package com.talvivex.solar.module.servlet.transformer;

import com.talvivex.solar.api.MessageTransformer;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.module.servlet.endpoint.HttpMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class WebserviceTransformer implements MessageTransformer {
	
	private static final Log LOGGER = LogFactory.getLogger(WebserviceTransformer.class);
	private static final String WSDL_SUFFIX = "wsdl";
	
	/**
	 * The charset is used only to decode the POST body for the log; the stored data keeps the raw
	 * bytes.
	 */
	private String charset = "UTF-8";
	
	private String targetFileDir;
	
	public void setTargetFileDir(String targetFileDir) {
		this.targetFileDir = targetFileDir;
	}

	@Override
	public SolarMessage transformMessage(SolarMessage source) {
		
		final HttpServletRequest request = ((HttpMessage) source).getRequest();
		String method = request.getMethod();
		
		try {
			if("GET".equals(method)){
				readFile(source);
			}else if("POST".equals(method)){
				final byte[] reqMessage = IOUtils.toByteArray(request.getInputStream());
				source.setData(reqMessage);
				// prettyFormat runs before the logger is called, whatever the debug level is.
				LOGGER.debug("request soap message:{}", prettyFormat(new String(reqMessage, charset), 2));
			}else{
				source.setData(("not support request method[" + method + "]").getBytes());
			}
		} catch (Exception e) {
			LOGGER.warn("WebserviceTransfomer occur exception", e);
			source.setData(e.getMessage().getBytes());
		}
		return source;
	}

	private void readFile(SolarMessage source) throws IOException{
		final HttpServletRequest request = ((HttpMessage) source).getRequest();
		final String uri = request.getRequestURI();
		// The segment keeps its leading slash, for example /Order from /app/ws/Order, and the
		// resourceName line removes it.
		final String actionId = uri.substring(uri.lastIndexOf('/'));
		final String queryString = request.getQueryString();
		
		InputStream is = null;
		
		// Adding a missing trailing slash makes wsdl and wsdl/ both produce wsdl/Order.
		final String targetDir = targetFileDir.endsWith("/") ? targetFileDir : targetFileDir + "/";
		try {
			String resourceName = actionId.startsWith("/") ? actionId.substring(1) : actionId;
			
			// Example: ?WSDL reads wsdl/Order.wsdl. A null query string, or one such as wsdl&x=1,
			// does not match and reads wsdl/Order.
			if(StringUtils.equalsIgnoreCase(queryString, WSDL_SUFFIX)){
				is = getClass().getClassLoader().getResourceAsStream(targetDir + resourceName + "." + WSDL_SUFFIX);
			}else{
				is = getClass().getClassLoader().getResourceAsStream(targetDir + resourceName);
			}
			
			if(is != null){
				source.setData(IOUtils.toByteArray(is));
			}else{
				source.setData(("request url [" + uri + "] not found mapping").getBytes());
			}
			
		}finally{
			// The stream is closed even when reading it throws.
			if(is != null) is.close();
		}
	}
	
	private String prettyFormat(String input, int indent) {
		try {
			Source xmlInput = new StreamSource(new StringReader(input));
			StringWriter stringWriter = new StringWriter();
			StreamResult xmlOutput = new StreamResult(stringWriter);
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			// An empty string allows no external protocol when loading DTDs or stylesheets.
			transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
			// indent-number is specific to the transformer implementation. A factory that rejects
			// it throws IllegalArgumentException, which the catch below handles.
			transformerFactory.setAttribute("indent-number", indent);
			// With no stylesheet, the transformer copies its input unchanged, and the INDENT
			// property adds the line breaks.
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(xmlInput, xmlOutput);
			return xmlOutput.getWriter().toString();
		} catch (Exception e) {
			LOGGER.warn("soap formatting occur exception", e);
		}
		// On any failure the input is returned unchanged, so formatting problems never break the
		// request.
		return input;
	}
}
