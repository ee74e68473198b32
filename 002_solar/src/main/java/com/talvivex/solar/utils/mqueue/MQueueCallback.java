package com.talvivex.solar.utils.mqueue;

/**
 * Receives a JSON string; passed to MQueue.sendAndNotify.
 */
public interface MQueueCallback {
    public void callback(String json);
}
