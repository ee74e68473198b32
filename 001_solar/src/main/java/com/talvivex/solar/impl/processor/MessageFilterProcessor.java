/*
 * Replaces the event's message with a new one that keeps only selected parts. It copies the id and
 * text, a false success flag and a true response flag. It then copies either the listed head
 * entries or the whole head, and finally the listed body variables.
 */
package com.talvivex.solar.impl.processor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.impl.DefaultMessage;
import com.talvivex.solar.util.SolarEventUtils;

import java.util.Map;

public class MessageFilterProcessor extends DefaultDelegateProcessor {

  String[] vars;

  String[] heads;

  @Override
  @SuppressWarnings("unchecked")
  public void process(SolarEvent event) throws Exception {
    SolarMessage msg = new DefaultMessage();
    if(event.getMessage().getMessageId()!=null) {
      msg.setMessageId(event.getMessage().getMessageId());
    }
    if(event.getMessage().getMessage()!=null) {
      msg.setMessage(event.getMessage().getMessage());
    }
    // Only a false success and a true response are copied; otherwise the new message's defaults
    // stay.
    if(!event.getMessage().isSuccess()) {
      msg.setSuccess(event.getMessage().isSuccess());
    }
    if(event.getMessage().isResponse()) {
      msg.setResponse(event.getMessage().isResponse());
    }
    if(heads != null) {
      for (String v : heads) {
        // A listed head name missing from the source is still put, with whatever get returns for
        // it.
        msg.getHead().put(v, event.getMessage().getHead().get(v));
      }
    } else {
      msg.getHead().putAll(event.getMessage().getHead());
    }

    if(vars != null) {
      for (String v : vars) {
        // Names starting with '@' are resolved through SolarEventUtils and their content is merged
        // into the body; other names copy one entry by that name.
        if(v.charAt(0) == '@') {
          Object obj = SolarEventUtils.getValue(event, v, null);

          if(obj != null) {
            if (obj instanceof Map) {
              msg.putAll((Map<String,Object>) obj);
            } else {
              // A non-Map object is written to JSON and parsed back, so an object with fields a
              // and b adds the keys a and b.
              try {
                JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(obj));
                msg.putAll(jsonObject);
              } catch (Exception e) {
                // If conversion fails, the failure is logged and that variable is skipped.
                LOGGER.error("message parse json object error[{}]", new Object[]{v});
              }
            }
          }
        } else {
          msg.put(v, event.getMessage().get(v));
        }
      }
    }

    event.setMessage(msg);
  }

  public String[] getVars() {
    return vars;
  }

  public void setVars(String[] vars) {
    this.vars = vars;
  }

  public String[] getHeads() {
    return heads;
  }

  public void setHeads(String[] heads) {
    this.heads = heads;
  }
}
