/*
 * Encodes fixed inputs with each digest PwdUtil accepts and compares outputs, checks that an
 * unknown digest is refused, and round-trips AESUtil with its 16-character input limit.
 */
package com.talvivex.solar.utils.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.talvivex.solar.SolarException;

import org.junit.Test;

/** A5: PwdUtil with each digest, and AESUtil. */
public class PwdUtilTest {

	/**
	 * Sets key and digest on the instance from getInstance before every encode, so each case runs
	 * with its own digest.
	 */
	private static String encode(String digest, String data) {
		PwdUtil util = PwdUtil.getInstance();
		util.setKey("0123456789abcdef");
		util.setDigest(digest);
		return util.encode(data);
	}

	@Test
	public void everyDigest() {
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", encode("SHA-1", "abc"));
		// The XPAD variant yields the same hex text as plain SHA-1 here; the BASE64 variant gives
		// the digest in Base64.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", encode("SHA-1-XPAD", "abc"));
		assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", encode("SHA-1-BASE64", "abc"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", encode("MD5", "abc"));
		// AES128 output is 32 characters and decodes back with AES128GeneratorImpl given the same
		// key; changing one letter's case changes the output.
		String aes = encode("AES128", "secret");
		assertEquals(32, aes.length());
		AES128GeneratorImpl gen = new AES128GeneratorImpl();
		gen.setKey("0123456789abcdef");
		assertEquals("secret", gen.decode(aes));
		assertNotEquals(aes, encode("AES128", "Secret"));
		assertEquals(28, encode("AES128-SHA1", "secret").length());
	}

	@Test(expected = SolarException.class)
	public void unknownDigestIsRefused() {
		PwdUtil.getInstance().setDigest("SHA-512");
	}

	@Test
	public void aesRoundTripAndLengthLimit() {
		// Round trip with a random key; 16 characters is the longest input accepted, and 17 throws
		// SolarException with the text checked below.
		byte[] key = AESUtil.getRandomKey();
		assertEquals("0123456789abcdef", AESUtil.decode(AESUtil.encode("0123456789abcdef", key), key));
		try {
			AESUtil.encode("0123456789abcdefg", key);
			throw new AssertionError("17 characters accepted");
		} catch (SolarException e) {
			assertEquals("AES input must not be longer than 16 characters", e.getMessage());
		}
	}
}
