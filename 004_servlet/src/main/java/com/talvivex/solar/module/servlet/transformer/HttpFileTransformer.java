/*
 * Turns a message whose data is a File, InputStream or byte array into a download response. It
 * sets octet-stream and attachment headers named after the message's 'FILENAME' value, then
 * replaces the data with the whole content as bytes. The header file name is encoded per browser
 * when the message is an HttpMessage, and URL-encoded with the configured charset otherwise.
 */
package com.talvivex.solar.module.servlet.transformer;

import com.talvivex.solar.SolarException;
import com.talvivex.solar.api.MessageTransformer;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.module.servlet.endpoint.HttpMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;

public class HttpFileTransformer extends
		AbstractResponseTransformer implements MessageTransformer {

	private static final Log LOGGER = LogFactory.getLogger(HttpFileTransformer.class);

	private static final String FILENAME_KEY="FILENAME";
	
	@Override
	public SolarMessage transformMessage(SolarMessage solarMessage) {

		buildFile(solarMessage);

		return solarMessage;
	}

	
	private void buildFile(SolarMessage message){
		Object o = message.getData();
		if(o==null){
			throw new SolarException("file is null");
		}
		
        Object obj =  message.get(FILENAME_KEY);
        if(obj==null){
        	throw new SolarException("fileName must not be null");
        }

        String filename = (String)obj;
        String headerFilename=null;

        try {
        	if ( message instanceof HttpMessage ) {
        		HttpMessage httpMessage= (HttpMessage)message;
        		String agent = httpMessage.getRequest().getHeader("User-Agent");
        		if (agent != null) {
        			agent = agent.toLowerCase();
        		}

        		// User-Agents containing 'msie', or 'gecko' together with 'rv:11', get a
        		// URL-encoded name; all others get the raw UTF-8 bytes re-read as ISO-8859-1
        		// characters. For 'a b.txt', URL encoding gives 'a+b.txt', and the replace below
        		// turns it back into 'a b.txt'.
        		if (agent != null && (agent.indexOf("msie") > 0 || (agent.indexOf("gecko")> 0 && agent.indexOf("rv:11") > 0))) {
        			filename = URLEncoder.encode(filename, "UTF-8");
        			filename = new String(filename.getBytes("UTF-8"), "ISO8859-1");
        		} else {
        			filename = new String(filename.getBytes("UTF-8"),     "ISO8859-1");
        		}
        		headerFilename = filename.replace("+", " ");
        	}else{
        		headerFilename = URLEncoder.encode(filename, charset);
        	}

        	
        } catch (UnsupportedEncodingException e) {
            // If an encoding is not supported, the current value of filename is used as is.
            headerFilename = filename;
        }

        message.getHead().put(
				"Content-Type",
				"application/octet-stream;charset="+charset);

        message.getHead().put(
				"Content-Disposition",
				"attachment;filename=\""+headerFilename+"\"");
        
        
        InputStream fileinput=null;
        if(o instanceof File){
        	File f = (File)o;
            try {
    			fileinput = new FileInputStream(f);
    		} catch (FileNotFoundException e) {
    			throw new SolarException(e.getMessage(),e);
    		}
    	}else if(o instanceof InputStream){
    		fileinput=(InputStream)o;
    	}else if(o instanceof byte[]){
    		fileinput = new ByteArrayInputStream((byte[])o);
    	}
        
        // Reads the whole content into memory. The finally closes the stream, including an
        // InputStream supplied by the caller, so that stream cannot be reused afterwards.
        try {
        	message.setData(IOUtils.toByteArray(fileinput));
		} catch (IOException e) {
			throw new SolarException(e.getMessage(),e);
		} finally{
			try {
				if(fileinput!=null){
					fileinput.close();
				}
			} catch (IOException e) {
				LOGGER.debug(e.getMessage(),e);
			}
		}
    }
	
	
}
