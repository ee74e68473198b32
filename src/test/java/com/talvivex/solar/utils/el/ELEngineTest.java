/*
 * Evaluates MVEL expressions against an ELContext built from a bean map and a parameter map, where
 * a parameter shadows a bean with the same name. is accepts only expressions that yield a boolean.
 */
package com.talvivex.solar.utils.el;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvivex.solar.utils.UtilsException;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** A10: MVEL over an ELContext, params first, then beans. */
public class ELEngineTest {

	@Test
	public void paramsShadowBeans() {
		Map<Object, Object> beans = new HashMap<Object, Object>();
		beans.put("a", 100);
		beans.put("list", java.util.Arrays.asList(1, 2, 3));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("a", 2);
		ELContext ctx = new ELContext(beans, params);
		// a resolves to the parameter 2, not the bean 100, and the list has three elements, so the
		// sum is 5.
		assertEquals(5, ((Number) ELEngine.eval("a + list.size()", ctx)).intValue());
		assertTrue(ELEngine.is("a == 2 && list[2] == 3", ctx));
	}

	@Test(expected = UtilsException.class)
	public void nonBooleanIsRefused() {
		// "1 + 1" yields a number rather than a boolean, so is throws UtilsException; the context
		// is built with null maps.
		ELEngine.is("1 + 1", new ELContext(null, null));
	}
}
