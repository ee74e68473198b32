/*
 * Checks message resolution for four exception types. A known key turns into its bundle text,
 * while an unknown key becomes the message itself, with each {} filled by the arguments that
 * follow.
 */
package com.talvivex.solar;

import static org.junit.Assert.assertEquals;

import com.talvivex.solar.utils.ExceptionInfo;
import com.talvivex.solar.utils.UtilsException;
import com.talvivex.solar.utils.UtilsExceptionInfo;

import org.junit.Test;

/** A1: message keys are looked up in conf/solarexception and conf/basicexception, {} filled. */
public class SolarExceptionTest {

	@Test
	public void keysResolveFromTheirBundles() {
		// ExceptionInfo is passed through name(), while UtilsExceptionInfo is passed as the
		// constant itself.
		assertEquals("Not implemented", new SolarException(ExceptionInfo.unimplemented.name()).getMessage());
		assertEquals("Error while encoding with SHA-1-XPAD",
				new UtilsException(UtilsExceptionInfo.encode_sha1_xpad_occur_exception).getMessage());
		assertEquals("Access disabled", new BasicException("error.access.disabled").getMessage());
		assertEquals("System error", new BasicInternalException("error.system").getMessage());
	}

	@Test
	public void unknownKeyIsItsOwnMessageWithArgumentsFilled() {
		assertEquals("no bean x of 2", new SolarException("no bean {} of {}", "x", 2).getMessage());
		// The Throwable between the pattern and "a" is not used to fill a placeholder; only "a"
		// fills the {}.
		assertEquals("failed a", new UtilsException("failed {}", new IllegalStateException(), "a").getMessage());
		// getLocalizedMessage is expected to give the same filled text as getMessage.
		assertEquals("code y", new BasicException("code {}", "y").getLocalizedMessage());
	}
}
