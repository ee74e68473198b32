/*
 * Turns a framed byte message back into map entries: it skips the fixed-width length prefix,
 * decodes the remaining bytes as text, parses that text as JSON with fastjson and merges the
 * resulting map into the same message object it returns.
 */
package com.talvivex.solar.remoting;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.talvivex.solar.api.CoreException;
import com.talvivex.solar.api.MessageTransformer;
import com.talvivex.solar.api.SolarMessage;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 
 * <p>
 * 用以处理json数据接入
 * </p>
 * <pre>
 * 消息格式：
 * Length[6 bytes]msg content[Length bytes]
 * </pre>
 * 
 */
public class JsonRemotingDecoder implements MessageTransformer {

    // the encoder writes @type names, which fastjson 1.2.25+ parses only for accepted packages
    static { ParserConfig.getGlobalInstance().addAccept("com.talvivex.solar."); }

    /**
     * Count of leading bytes skipped as the length prefix; it must equal the encoder's length, or
     * parsing starts inside the digits or cuts off the start of the JSON.
     */
    private int length = 6;

    private String charset = "utf-8";

    /* (non-Javadoc)
     * @see com.talvivex.solar.api.MessageTransformer#transformMessage(com.talvivex.solar.api.SolarMessage)
     */
    @Override
    @SuppressWarnings("unchecked")
    public SolarMessage transformMessage(SolarMessage source) {
        if (source.getData() instanceof byte[]) {
            byte[] bytes = (byte[]) source.getData();
            try {
                // The prefix digits are never read, so everything after the first length bytes
                // counts as the body. A top-level JSON value that is not an object fails the Map
                // cast, and an array shorter than length makes the String constructor throw.
                source.putAll((Map<String, Object>) JSON.parse(new String(bytes, length, bytes.length - length, charset)));
                return source;
            } catch (UnsupportedEncodingException e) {
                throw new CoreException("JsonToMessageTransformer unsupported encoding charset[{}]", charset);
            }
        } else {
            // Null data also lands here, because instanceof is false for null.
            throw new CoreException("JsonRemotingDecoder parameter must implements byte[]");
        }

    }

    public void setLength(int length) {
        this.length = length;
    }

}
