/*
 * Plain result bean with a success flag, a message, a data payload and two strings, url and
 * windowParam; it has no logic beyond its accessors.
 */
package com.talvivex.solar.module.servlet.transformer;

/**
 * The JSON answer of HttpJsonTransformer.
 */
public class ActionResult {

    /**
     * Defaults to false, so a result whose flag is never set reads as a failure.
     */
    private boolean success;

    private String message;

    /**
     * Typed Object, so its JSON form depends entirely on the value that is set.
     */
    private Object data;

    private String url;

    private String windowParam;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWindowParam() {
        return windowParam;
    }

    public void setWindowParam(String windowParam) {
        this.windowParam = windowParam;
    }
}
