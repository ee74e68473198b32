/*
 * Renders a message as a JSON reply. It sets a JSON Content-Type unless one is present and wraps
 * the message in an ActionResult. It serializes that under the message id with
 * MessageToJsonTransformer and stores the text as bytes in the configured charset.
 * afterPropertiesSet must run before the first transform, because it initialises the inner
 * transformer.
 */
package com.talvivex.solar.module.servlet.transformer;

import com.talvivex.solar.SolarException;
import com.talvivex.solar.api.MessageTransformer;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.module.transformers.MessageToJsonTransformer;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;

public class HttpJsonTransformer extends AbstractResponseTransformer implements MessageTransformer,InitializingBean {

    public static final String KEY_URL = "URL";
    public static final String KEY_WINDOWPARAM = "windowParam";
    public static final String KEY_MESSAGE = "MESSAGE";

    public static final String CONTENT_TYPE = "Content-Type";

    private MessageToJsonTransformer jsonTransformer;

    public HttpJsonTransformer() {
        jsonTransformer = new MessageToJsonTransformer();
    }

    public void afterPropertiesSet() throws Exception {
        jsonTransformer.afterPropertiesSet();

    }

    @Override
    public SolarMessage transformMessage(SolarMessage solarMessage) {

        Map<String, Object> head = solarMessage.getHead();
        Object o = head.get(CONTENT_TYPE);
        if (o == null) {
            head.put(CONTENT_TYPE, "application/json;charset=" + charset);
        }

        String s = jsonTransformer.transform(solarMessage.getMessageId(), buildResult(solarMessage));
        try {
            solarMessage.setData(s.getBytes(charset));
        } catch (UnsupportedEncodingException e) {
            throw new SolarException("utf-8 not exist", e);
        }

        return solarMessage;
    }

    /**
     * On success, the data is cleared before the message itself becomes the result data. The 'URL'
     * and 'windowParam' values move to the result and are set to null in the message, and a
     * 'MESSAGE' value overrides the message text. On failure, only the flag and the original text
     * are set.
     */
    private ActionResult buildResult(SolarMessage message) {
        ActionResult result = new ActionResult();
        String msg = message.getMessage();
        if (message.isSuccess()) {
            result.setSuccess(true);
            message.setData(null);
            result.setData(message);

            Object obj = message.get(KEY_URL);
            if (obj != null) {
                result.setUrl(obj.toString());
            }

            obj = message.get(KEY_WINDOWPARAM);
            if (obj != null) {
                result.setWindowParam(obj.toString());
            }

            message.put(KEY_URL, null);
            message.put(KEY_WINDOWPARAM, null);

            obj = message.get(KEY_MESSAGE);
            if (obj != null)
                msg = obj.toString();

            result.setMessage(msg);

        } else {
            result.setSuccess(false);
            result.setMessage(msg);
        }

        return result;
    }

}
