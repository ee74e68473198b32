/*
 * Reads the class-path resource utils-test.properties through each ClassPathUtil accessor, and
 * checks how a missing resource is reported by each.
 */
package com.talvivex.solar.utils.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talvivex.solar.utils.UtilsException;

import java.io.InputStream;

import org.junit.Test;

/** A4: a class-path resource as Properties, File, path, URL or stream. */
public class ClassPathUtilTest {

	@Test
	public void readResourceEveryWay() throws Exception {
		assertEquals("utils", ClassPathUtil.readProperties("utils-test.properties").getProperty("name"));
		assertTrue(ClassPathUtil.readFile("utils-test.properties").isFile());
		assertTrue(ClassPathUtil.readAbsoluteFilePath("utils-test.properties").endsWith("/utils-test.properties"));
		// The file: prefix shows the resource sits in a directory on the class path, not inside a
		// jar.
		assertTrue(ClassPathUtil.readUrl("utils-test.properties").toString().startsWith("file:"));
		InputStream in = ClassPathUtil.readStream("utils-test.properties");
		assertTrue(in.read() > 0);
		in.close();
		// A missing resource gives null from readFile, while readStream and readProperties throw
		// UtilsException.
		assertNull(ClassPathUtil.readFile("utils-missing.properties"));
	}

	@Test(expected = UtilsException.class)
	public void missingStreamThrows() {
		ClassPathUtil.readStream("utils-missing.properties");
	}

	@Test(expected = UtilsException.class)
	public void missingPropertiesThrows() {
		ClassPathUtil.readProperties("utils-missing.properties");
	}
}
