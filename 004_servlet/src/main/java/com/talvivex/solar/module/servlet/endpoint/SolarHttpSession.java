/*
 * Adapts an HttpSession to SolarSession. Reads and writes pass straight through, except that the
 * ID name returns the session's own id.
 */
package com.talvivex.solar.module.servlet.endpoint;

import com.talvivex.solar.api.SolarSession;

import javax.servlet.http.HttpSession;

/**
 * SolarSession over the HttpSession of the request.
 */
public class SolarHttpSession implements SolarSession {

    private HttpSession session;

    public SolarHttpSession(HttpSession session) {
        this.session = session;
    }

    @Override
    public Object getAttribute(String name) {
        // A value written under ID still reaches the session, but getAttribute cannot read it back
        // under that name.
        if (ID.equals(name)) {
            return session.getId();
        }
        return session.getAttribute(name);
    }

    @Override
    public void setAttribute(String name, Object attribute) {
        session.setAttribute(name, attribute);
    }
}
