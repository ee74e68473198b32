package com.talvivex.solar.utils.prop;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

/** A16: a key looked up in a bundle and formatted; a missing key or bundle gives the key. */
public class PropI18NUtilTest {

	@Test
	public void getAndFormat() {
		assertEquals("utils", PropI18NUtil.get("name", "utils-test", Locale.US));
		assertEquals("Hello Bob", PropI18NUtil.format("greet", "utils-test", Locale.US, "Bob"));
		assertEquals("nokey", PropI18NUtil.format("nokey", "utils-test", Locale.US, "Bob"));
		assertEquals("greet", PropI18NUtil.get("greet", "utils-no-such-bundle", Locale.US));
	}
}
