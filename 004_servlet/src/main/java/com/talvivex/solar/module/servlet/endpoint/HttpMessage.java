/*
 * Carries the servlet request and response of the current call beside the event, so transformers
 * can read request headers. Both fields are transient: they are not serialized, and they are null
 * after deserialization or after the no-argument constructor.
 */
package com.talvivex.solar.module.servlet.endpoint;

import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.impl.DefaultMessage;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpMessage extends DefaultMessage {

    private static final long serialVersionUID = 1L;

    private transient HttpServletRequest request;
    private transient HttpServletResponse response;

    public HttpMessage(SolarEvent event, HttpServletRequest request, HttpServletResponse response) {
        setEvent(event);
        this.request = request;
        this.response = response;
    }

    public HttpMessage() {
    }
    
    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

}
