/*
 * Attribute store for a session; the ID constant names the id attribute key.
 */
package com.talvivex.solar.api;

public interface SolarSession {

    public final static String ID = "id";

    public Object getAttribute(String ID);

    public void setAttribute(String ID, Object attribute);
}
