/*
 * Loads a manifest from the classpath resource /utils-MANIFEST.MF and checks that its version and
 * a main attribute are read.
 */
package com.talvivex.solar.utils.manifest;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A13: read a manifest and its version. */
public class ManifestUtilsTest {

	@Test
	public void readsVersion() {
		ManifestUtils mu = new ManifestUtils("/utils-MANIFEST.MF");
		assertEquals("1.2", mu.getVersion());
		assertEquals("utils-test", mu.getManifest().getMainAttributes().getValue("Created-By"));
	}
}
