/*
 * Message contract that is itself a string-keyed map. In AbstractMessage, the typed getters and
 * setters read and write entries under the key constants declared here, while the head is held as
 * a separate map. Success, message, messageId, response and data all live as ordinary map entries.
 */
package com.talvivex.solar.api;

import java.util.Map;

/**
 * 统一的消息格式
 *
 */
public interface SolarMessage extends Map<String, Object> {
    public final static String MESSAGE = "message";
    public final static String SUCCESS = "success";
    public final static String DATA = "data";
    public final static String MESSAGE_ID = "messageId";
    public final static String RESPONSE = "response";
    public final static String HEAD = "head";
    
    public String getMessageId();
    
    public void setMessageId(String aMessageId);
    
    public boolean isSuccess();
    
    public void setSuccess(boolean aSuccess);
    
    public String getMessage();
    
    public void setMessage(String aMessage);
    
    public boolean isResponse();
    
    public void setResponse(boolean aNeed);
    
    public void setData(Object aData);
    
    public Object getData();
    
    public Map<String, Object> getHead();
    
    public void setHead(Map<String, Object> aProperties);
    
    public SolarMessage copy();
}
