/*
 * Holds the charset, default utf-8, shared by the response transformers.
 */
package com.talvivex.solar.module.servlet.transformer;

abstract class AbstractResponseTransformer {
    
    protected String charset="utf-8";

    public void setCharset(String charset) {
        this.charset = charset;
    }

}
