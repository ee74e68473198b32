/*
 * Routes each HTTP request to a ServletEndpoint bean from a Spring application context and writes
 * that endpoint's reply back. The path is URL-decoded and matched against the endpoints' URI
 * patterns. It is then wrapped, with the request, response and session, in a DefaultEvent and
 * handed to the endpoint. Afterwards the message head becomes response headers, and the message
 * data, which must already be a byte array, becomes the body. Endpoints are read once per context
 * and cached; a MultipleWebApplicationContext lets a request parameter or session attribute choose
 * the context.
 */
package com.talvivex.solar.module.servlet.endpoint;

import com.talvivex.solar.SolarException;
import com.talvivex.solar.api.Endpoint;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.impl.DefaultEvent;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.spring.servlet.context.support.MultipleWebApplicationContext;
import com.talvivex.solar.utils.string.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.WebApplicationContext;

public class SolarServlet extends HttpServlet {

    public static String DEFAULT_CHARSET="utf-8";
    private static final long serialVersionUID = 1L;
    private final static Log LOGGER = LogFactory.getLogger(HttpServlet.class);

    private final static int SERVER_ERROR_CODE=500;
    
    private static final String  APPLICATION_CONTEXT_NAME="solarApplicationContextName";
    
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }
    
    protected void service(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        String path = request.getRequestURI();
        try {
			// URLDecoder also turns '+' into a space before matching.
			path = URLDecoder.decode(path,DEFAULT_CHARSET);
		} catch (UnsupportedEncodingException e) {			
			throw new ServletException("URLDecoder error, "+path);
		}
        // This call runs outside the try below, so a SolarException for a missing Spring context
        // leaves service instead of producing a 500.
        Endpoint endpoint=getEndpoint(request,path);

        if (endpoint == null) {
            LOGGER.error("{} ServletEndpoint not register!", path);
            response.sendError(SERVER_ERROR_CODE);
            return;
        }
        try {
            DefaultEvent event = new DefaultEvent();
            event.setMessage(new HttpMessage(event, request, response));
            // getSession() creates an HTTP session if none exists, so every routed request gets
            // one.
            event.setSession(new SolarHttpSession(request.getSession()));
            event.getContext().put("tcp.address",request.getRemoteAddr());
            event.getContext().put("tcp.port",request.getRemotePort());
            endpoint.service(event);

            // The message is read again after service, because the endpoint may have replaced the
            // event's message.
            SolarMessage message = event.getMessage();
            Iterator<Map.Entry<String, Object>> iter = message.getHead().entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Object> entry = iter.next();
                // Each head value is written with toString(); a null value throws here and ends in
                // the catch with a 500.
                response.addHeader(entry.getKey(), entry.getValue().toString());
            }
            Object obj = message.getData();
            if(obj!=null){
            	// The data must already be bytes, as the JSON and file transformers produce; any
            	// other type ends in a 500.
            	if(!(obj instanceof byte[])){
            		throw new SolarException("data is not Type byte[]");
            	}
        		response.getOutputStream().write((byte[])obj); 
            }
        } catch (Exception e) {
            LOGGER.warn("SolarServlet handle error !",e);
            response.sendError(SERVER_ERROR_CODE);
        }
    }

    // endpoints per context: solarApplicationContextName may pick another context
    private Map<ApplicationContext, Map> contextEndpoints = new ConcurrentHashMap<ApplicationContext, Map>();
    
    /**
     * Loads the ServletEndpoint beans of the request's context on first use and caches them by
     * context. It returns the first one whose URI pattern matches the path, or null. Beans added
     * to a context after its first lookup are not seen.
     */
    private Endpoint getEndpoint(HttpServletRequest request,String path) throws ServletException, IOException {
        ApplicationContext applicationContext = getApplicationContext(request);
        ServletEndpoint endpoint = null;
        if (applicationContext != null) {					
        	Map endpoints = contextEndpoints.get(applicationContext);
        	if(endpoints==null){
	            endpoints = applicationContext.getBeansOfType(ServletEndpoint.class);
	            if (endpoints == null) {
	            	throw new SolarException("no find define ServletEndpoint");
	            }
	            contextEndpoints.put(applicationContext, endpoints);
        	}
            for (Object o : endpoints.values()) {
            	ServletEndpoint eo = (ServletEndpoint)o;
                String[] uri = getUri(eo.getUri());
                if (match(uri, path)) {
                    endpoint = eo;
                    break;
                }
            }
            return endpoint;
        }
        // Reached only when no root web application context is stored in the ServletContext.
        throw new SolarException("spring init fail");
    }

    /**
     * Returns the root web application context, or null. For a MultipleWebApplicationContext, the
     * 'solarApplicationContextName' parameter selects a named context and is saved in the session,
     * so later requests without the parameter keep that context. If neither the parameter nor the
     * session attribute is set, or the lookup by the saved name throws, the default context is
     * used.
     */
    private ApplicationContext getApplicationContext(HttpServletRequest request) {
        ServletContext servletContext = getServletContext();
        Object ao = servletContext.getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);
        if (ao != null) {
            if (ao instanceof MultipleWebApplicationContext) {
                MultipleWebApplicationContext mwac = (MultipleWebApplicationContext) ao;
                HttpSession session = request.getSession();
                Object co = request.getParameter(APPLICATION_CONTEXT_NAME);
                if (co != null) {
                    session.setAttribute(APPLICATION_CONTEXT_NAME, co);
                    return mwac.getWebApplicationContext(String.valueOf(co));
                } else {                    
                    ApplicationContext context = mwac.getDefaultContext();
                    try {
	                    co = request.getSession().getAttribute(APPLICATION_CONTEXT_NAME);
	                    if (co == null) {
	                        return context;
	                    }
	                    return mwac.getWebApplicationContext(String.valueOf(co));
	                } catch (Exception e) {
	                    LOGGER.warn(e.getMessage(), e);
	                    return context;
	                }
                }
            } else {
                return (ApplicationContext) ao;
            }
        } else {
            return null;
        }
    	
    }

    /**
     * Splits the same way as the registry's Entry: a leading '*' is dropped from each segment.
     */
    private static String[] getUri(String uri) {
        String[] uris = StringUtils.split(uri, '/');
        for (int i = 0; i < uris.length; i++) {
            if (uris[i].charAt(0) == '*') {
                uris[i] = uris[i].substring(1);
            }
        }
        return uris;
    }
    
    /**
     * Matches from the last segment backwards by substring containment; the empty segment left by
     * '*' matches any segment.
     */
    private static boolean match(String[] uri,String path){
        String[] ss = StringUtils.split(path, '/');
        if(ss.length<uri.length){
            return false;
        }
        boolean flag=true;
        for(int i=0;i<uri.length;i++){
            String s = uri[uri.length-i-1];
            if(!s.equals("*") && ss[ss.length-i-1].indexOf(s)<0){
                flag=false;
                break;
            }
        }
        return flag;
    }
}
