/*
 * Checks an endpoint wrapped around a route, the exception wrapper's error codes, and the LRU
 * cache with expiry. The endpoint test loads its own context, captures System.err to see the
 * monitor log, and closes the context in finally so Echo's stop can be checked afterwards. The
 * other two tests construct DefaultExceptionWrapper and DefaultLRUCache directly, without Spring.
 */
package com.talvivex.solar.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.SQLException;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.talvivex.solar.BasicException;
import com.talvivex.solar.SolarException;
import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.impl.DefaultEvent;
import com.talvivex.solar.impl.DefaultExceptionWrapper;
import com.talvivex.solar.impl.DefaultLRUCache;
import com.talvivex.solar.impl.DefaultMessage;
import com.talvivex.solar.impl.ServiceRoute;
import com.talvivex.solar.module.test.TestEndpoint;

/**
 * B20-B22: DefaultEndpoint around a route, error codes, DefaultLRUCache.
 */
public class RouteEndpointTest {

	@Test
	public void endpointChainsTransformersAndAnswersErrorsWithCodes() throws Exception {
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("route/route-endpoint.xml");
		// Reset first because stopped is static and may still be true from an earlier context.
		RouteBeans.Echo.stopped = false;
		// The original stream is kept and restored in finally, so a failing assertion does not
		// leave System.err captured.
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			SolarEvent event = new DefaultEvent();
			SolarMessage in = new DefaultMessage();
			in.setMessageId("svc20");
			in.setData("d");
			in.put("trace", "");
			in.put("kind", "x");
			event.setMessage(in);
			System.setErr(new PrintStream(buf, true));
			((TestEndpoint) ctx.getBean("entry")).service(event);
			SolarMessage out = event.getMessage();
			// two decoders, then the encoder after the error
			assertEquals(">d>d>d", out.get("trace"));
			// The route failed on kind x, so the endpoint answers with a failed message carrying a
			// code rather than throwing.
			assertFalse(out.isSuccess());
			assertEquals("error.system", out.getMessage());
			// (?s) lets .* cross line breaks, so SOLAR.MONITOR and the service id svc20 may sit on
			// different lines.
			assertTrue(buf.toString(), buf.toString().matches("(?s).*SOLAR.MONITOR.*svc20.*"));

			// an outbound call keeps what its encoder and decoder return
			SolarMessage req = new DefaultMessage();
			req.setData("d");
			req.put("trace", "");
			// The call's encoder and decoder each append ">d" once, hence two.
			assertEquals(">d>d", ((ServiceRoute) ctx.getBean("out")).process(req).get("trace"));

			// B21: the reply's code turned back into an exception
			req = new DefaultMessage();
			req.put("ok", "no");
			// Echo marks ok=no as failed with message error.sql; the route turns that code back
			// into an SQLException whose message is the code text.
			try {
				((ServiceRoute) ctx.getBean("out")).process(req);
				fail();
			} catch (SQLException e) {
				assertEquals("error.sql", e.getMessage());
			}
		} finally {
			System.setErr(err);
			ctx.close();
		}
		// the route stops its connected endpoint
		assertTrue(RouteBeans.Echo.stopped);
	}

	@Test
	public void errorCodesWrapAndRebuildExceptions() {
		DefaultExceptionWrapper w = new DefaultExceptionWrapper();
		// The code follows the cause, not the outer RuntimeException, so a wrapped SolarException
		// still gives error.solar.
		assertEquals("error.solar", w.wrap(new RuntimeException(new SolarException("x", new Object[0]))));
		// SQLState and vendor code are appended: 08001 and 7 give error.sql.08001.7.
		assertEquals("error.sql.08001.7", w.wrap(new SQLException("down", "08001", 7)));
		assertEquals("error.system", w.wrap(new IllegalStateException()));
		// newException keeps the given message; its class follows the code's prefix, SQLException
		// for error.sql, SolarException for error.solar and BasicException for the error.access
		// code below.
		assertEquals("boom", w.newException("error.system", "boom").getMessage());
		assertTrue(w.newException("error.sql.1", null) instanceof SQLException);
		assertTrue(w.newException("error.solar", "s") instanceof SolarException);
		assertTrue(w.newException("error.access.disabled", "m") instanceof BasicException);
		// A null code still yields an exception, with an empty message instead of the one passed.
		assertEquals("", w.newException(null, "m").getMessage());
	}

	@Test
	public void lruCacheExpiresAfterTimeToLive() throws Exception {
		// Capacity 2: a and b fill it, reading a makes b the least recently used, so putting c
		// evicts b.
		DefaultLRUCache cache = new DefaultLRUCache(2);
		cache.put("a", 1);
		assertEquals(1, cache.get("a"));
		cache.put("b", 2);
		cache.get("a");
		cache.put("c", 3);
		// b was the least recently used
		assertNull(cache.get("b"));
		// With a 500 ms time to live, after 600 ms a is expired but under 1000 ms old; after
		// another 500 ms it is about 1100 ms old, past twice the time to live.
		cache.setTimeToLive(500);
		Thread.sleep(600);
		// expired: null once, then served stale until twice the time to live
		assertNull(cache.get("a"));
		assertEquals(1, cache.get("a"));
		Thread.sleep(500);
		assertNull(cache.get("a"));
	}
}
