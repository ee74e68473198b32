/*
 * Mutable holder pairing a received string with a return-value string. Both fields start null, and
 * toString prints both.
 */
package com.talvivex.solar.utils.mqueue;

public class MQueueExchange {
    private String recvData;
    private String retValue;

    public String getRecvData() {
        return recvData;
    }

    public void setRecvData(String recvData) {
        this.recvData = recvData;
    }

    public String getRetValue() {
        return retValue;
    }

    public void setRetValue(String retValue) {
        this.retValue = retValue;
    }

    @Override
    public String toString() {
        return "MQueueExchange [recvData=" + recvData + ", retValue=" + retValue + "]";
    }
}
