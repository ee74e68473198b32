/*
 * HashMap-backed event context that adds nothing beyond the map itself.
 */
package com.talvivex.solar.impl;

import com.talvivex.solar.api.SolarEventContext;

import java.util.HashMap;

public class DefaultEventContext extends HashMap<String,Object> implements SolarEventContext {
	private static final long serialVersionUID = 1L;
}
