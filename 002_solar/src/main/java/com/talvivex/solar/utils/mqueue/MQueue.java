/*
 * Contract for a queue that sends JSON strings, with lifecycle and Observer hooks.
 */
package com.talvivex.solar.utils.mqueue;

import java.util.Observer;

public interface MQueue {

    public void init();

    public void destroy();

    public void send(String json);

    public void sendAndNotify(String json, MQueueCallback callback);

    public void addObserver(Observer o);

}
