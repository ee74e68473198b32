/*
 * Per-event string-keyed attribute map; DefaultEventContext backs it with a HashMap.
 */
package com.talvivex.solar.api;

import java.util.Map;

public interface SolarEventContext extends Map<String, Object> {

}
