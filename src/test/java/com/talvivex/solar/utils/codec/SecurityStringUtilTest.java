/*
 * Round-trips a short and a long string through SecurityStringUtil and HuffmanUtil, each built
 * from the seed "seed".
 */
package com.talvivex.solar.utils.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvivex.solar.utils.huffman.HuffmanUtil;

import org.junit.Test;

/** A6: encode and decode back, short and over 128 characters (gzip flag). */
public class SecurityStringUtilTest {

	private static final String SHORT = "user=1&t=20240101";
	/**
	 * Twenty copies of the 11-character "abcdefghij-", 220 characters, past the 128 at which
	 * encode switches to gzip.
	 */
	private static final String LONG = new String(new char[20]).replace("\0", "abcdefghij-") ;

	@Test
	public void securityStringRoundTrip() {
		SecurityStringUtil util = SecurityStringUtil.getInstance("seed");
		assertEquals(SHORT, util.decode(util.encode(SHORT)));
		String enc = util.encode(LONG);
		// A leading "_" marks the compressed form.
		assertTrue(enc.startsWith("_"));
		assertEquals(LONG, util.decode(enc));
	}

	@Test
	public void huffmanRoundTrip() throws Exception {
		HuffmanUtil util = HuffmanUtil.getInstance("seed");
		assertEquals(SHORT, util.decode(util.encode(SHORT)));
		assertEquals(LONG, util.decode(util.encode(LONG)));
	}
}
