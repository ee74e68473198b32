/*
 * Fills a request message from its HttpServletRequest in a fixed order. First comes a JSON object
 * from the 'reqJson' parameter, then the request parameters, then the request attributes for POST,
 * then multipart fields and uploaded files saved as temporary files. Later sources overwrite
 * earlier keys, except multipart items, which gather into lists. Finally 'messageId' is set from
 * the request path: either everything after the first segment or only the last segment.
 */
package com.talvivex.solar.module.servlet.transformer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.talvivex.solar.SolarException;
import com.talvivex.solar.api.MessageTransformer;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.module.servlet.endpoint.HttpMessage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringUtils;

public class HttpRequestTransformer implements MessageTransformer {

	private static final Log LOGGER = LogFactory.getLogger(HttpRequestTransformer.class);

	private static final String WEBSPHERE_SERVLET = "com.ibm.websphere.servlet";
	private static final String JAVAX_SERVLET = "javax.servlet";
	
	
	private String jsonKey = "reqJson";
    
    protected String sessionKey="session";

    protected int sizeMax = 2*1024*1024;

    protected String charset = "utf-8";

    protected boolean multipleURL =true;
    
    protected String tempFolder;

    @Override
    public SolarMessage transformMessage(SolarMessage source) {
        // The source must be an HttpMessage; any other message type fails this cast.
        HttpServletRequest request = ((HttpMessage) source).getRequest();
        
        Map<String, Object> result = setupRequest(request);

        source.putAll(result);
        String path = request.getRequestURI();
        if(multipleURL){
            source.put("messageId", parsePath(path));
        }else{
            // Single-URL mode keeps only the last segment with its slash: '/app/user/list' gives
            // '/list'.
            source.put("messageId", path.substring(path.lastIndexOf('/')));
        }

        return source;
    }
    
    /**
     * Drops the first path segment: in '/app/user/list' the search finds '/' at 4 and returns
     * '/user/list'. '/app' has no second slash, so it is returned unchanged.
     */
    private String parsePath(String path){
    	if(path.startsWith("/")){
	    	int index=path.indexOf('/',2);
	    	if(index>0){
	    		return path.substring(index);
	    	}
    	}
    	return path.substring(path.indexOf('/'));
    }

	private Map<String, Object> setupRequest(HttpServletRequest request) {
    	Map<String, Object> input = setupJsonData(request);
    	if(input==null){
    		input = new HashMap<String, Object>();
    	}
    	copyParameters(request,input);
        if (request.getMethod().equals("POST")) {
        	copyAttributes(request,input);
        }
        
        if (ServletFileUpload.isMultipartContent(request)) {        	
        	uploadFile(request,input);
        }
        
        return input;
    }
    
    /**
     * The attribute overrides the parameter only when the parameter is present. A JSON array
     * throws, and a scalar JSON value yields null, so the caller starts from an empty map.
     */
    private Map<String, Object> setupJsonData(HttpServletRequest request){
    	JSONObject object=null;
	    	String s=request.getParameter(jsonKey);
        if(s!=null){
            Object o = request.getAttribute(jsonKey);
	        if(o!=null){
	        	s = o.toString();
	        }
        }
        if(s!=null){
        	Object o=JSON.parse(s, Feature.DisableSpecialKeyDetect);
        	if(o instanceof JSONObject){
        		object = (JSONObject) o;
        	}else if(o instanceof JSONArray ){
        		throw new UnsupportedOperationException("not support pure json array data!");
        	}
        }
        return object;
    }

    /**
     * Skips the JSON key and any name containing either servlet prefix constant. A single value is
     * stored as a String and several as the String array: 'ids=1&ids=2' gives ['1','2'].
     */
    private void copyParameters(HttpServletRequest request, Map<String, Object> output){
    	Enumeration<?> e = request.getParameterNames();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            if (!jsonKey.equals(key) && (!(key.contains(JAVAX_SERVLET)||key.contains(WEBSPHERE_SERVLET)))) {
                String[] o = request.getParameterValues(key);
                if(o!=null){
                	output.put(key, o.length == 1 ? o[0] : o);
                }
            }
        }
    }

	/**
	 * Uses the same name filter as the parameters; null attributes are skipped, and the rest
	 * overwrite parameter values of the same name.
	 */
	private void copyAttributes(HttpServletRequest request, Map<String, Object> output){
    	Enumeration<?> e = request.getAttributeNames();
    	while (e.hasMoreElements()) {
    		String key = (String) e.nextElement();
    		if (!jsonKey.equals(key) && (!(key.contains(JAVAX_SERVLET)||key.contains(WEBSPHERE_SERVLET)))) {
    			Object  o = request.getAttribute(key);
                if(o!=null){
                	output.put(key, o);
                }
    		}
    	}
    }
    
    /**
     * sizeMax is the in-memory threshold: items over it, 2 MiB by default, are buffered to files
     * in tempFolder. tempFolder defaults to java.io.tmpdir on first use and then stays set.
     */
    private void uploadFile(HttpServletRequest request, Map<String, Object> output){		
		DiskFileItemFactory dff = new DiskFileItemFactory();
    	dff.setSizeThreshold(sizeMax);//缓冲区最大值
        if (tempFolder == null) {
        	tempFolder = System.getProperty("java.io.tmpdir");
        }
        dff.setRepository(new File(tempFolder));
        ServletFileUpload servletFileUpload = new ServletFileUpload(dff);
        servletFileUpload.setHeaderEncoding(charset);
        List<FileItem> items=null;
		try {
			items = servletFileUpload.parseRequest(request);
		} catch (FileUploadException e) {
			throw new SolarException(e.getMessage(), e);
		}
		for (int i = 0; i < items.size(); i++) {
		    FileItem item = items.get(i);
		    String fileName = item.getName();//获取文件名
		    String fieldName = item.getFieldName();
		    // An earlier value for the field, from JSON, parameters or a previous item, becomes
		    // the first list element, so each field processed here is stored as a list even with
		    // one value.
		    Object value = output.get(fieldName);
		    @SuppressWarnings("unchecked")
		    List<Object> files = value instanceof List ? (List<Object>) value : null;
		    if(files == null){
		    	files = new ArrayList<Object>();
		    	if(value != null){
		    		files.add(value);
		    	}
		    }
		    if (item.isFormField()) {
		    	try {
		    		files.add(item.getString(charset));
		    	} catch (UnsupportedEncodingException e) {
		    		LOGGER.warn(e.getMessage(), e);
				}
		    } else {
		    	// A file field that arrives without a file name is skipped, and its output entry
		    	// is left untouched.
		    	if(StringUtils.isEmpty(fileName)){
		    		LOGGER.warn("A file field named {} upload a file without name",fieldName);
		    		continue;
		    	}
		    	// Keeps the part after the last backslash, so 'C:\docs\a.txt' becomes 'a.txt'.
		    	int index = fileName.lastIndexOf('\\');
		    	String shortName = fileName.substring(index+1);
	    		
	    		index = shortName.lastIndexOf('.');
	    		String prefix = null;
	    		String suffix = null;
	    		if(index>-1){
	    			prefix = shortName.substring(0, index);
	    			suffix = shortName.substring(index);
	    		}else{
	    			prefix = shortName;
	    		}
	    		// File.createTempFile needs a prefix of at least three characters, so 'a.txt'
	    		// gives the prefix 'a_' plus the current milliseconds, and the suffix '.txt'. With
	    		// no dot the suffix is null, and '.tmp' is used.
	    		prefix = prefix+'_';
	    		File file = null;
	    		if(prefix.length()<3){
	    			prefix = prefix + System.currentTimeMillis();
	    		}
				try {
					// Each upload gets a new, unique temporary file, so equal names do not
					// overwrite each other; the File objects in the output point to these files.
					file = File.createTempFile(prefix, suffix, new File(tempFolder));
		    		item.write(file);//保存文件
				} catch (Exception e) {
					throw new SolarException(e.getMessage(), e);
				}
		    	files.add(file);
		    }
		    output.put(fieldName, files);
		}    	
    }

    public void setMultipleURL(boolean multipleURL) {
		this.multipleURL = multipleURL;
	}

    public void setTempFolder(String tempFolder) {
		this.tempFolder = tempFolder;
	}
}
