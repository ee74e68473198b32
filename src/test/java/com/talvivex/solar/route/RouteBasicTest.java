/*
 * Loads one Spring context from route/route-basic.xml for the whole class and drives its routes,
 * checking the messages they give back. Most tests go through run, which fetches a route bean by
 * id, feeds it a message built by msg from key/value pairs and returns what the route produced.
 * Two tests instead build a DefaultEvent and hand it to an endpoint or route, so they can read the
 * event's message and session afterwards. Because the context and its beans are shared, the
 * transaction test compares against a row count read at its start rather than a fixed total.
 */
package com.talvivex.solar.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.api.SolarSession;
import com.talvivex.solar.impl.DefaultEvent;
import com.talvivex.solar.impl.DefaultMessage;
import com.talvivex.solar.impl.ServiceRoute;
import com.talvivex.solar.module.test.TestEndpoint;

/**
 * B1-B7, B15, B17, B18, B23: routes of route/route-basic.xml, built by the solar namespace.
 */
public class RouteBasicTest {
	/**
	 * Created once before the first test and closed after the last, so bean state such as stored
	 * rows carries from one test to the next.
	 */
	private static ClassPathXmlApplicationContext ctx;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("route/route-basic.xml");
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	/**
	 * Arguments alternate key then value, so msg("a", 1) puts a=1; an odd count throws
	 * ArrayIndexOutOfBoundsException on the missing value, and a non-String key throws
	 * ClassCastException.
	 */
	static SolarMessage msg(Object... kv) {
		SolarMessage m = new DefaultMessage();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/**
	 * The bean named by route must be a ServiceRoute or the cast fails; the returned message is
	 * whatever the route produced.
	 */
	static SolarMessage run(String route, Object... kv) throws Exception {
		return ((ServiceRoute) ctx.getBean(route)).process(msg(kv));
	}

	@Test
	public void namespaceBuildsRoutesAndEndpointFeedsThem() throws Exception {
		// B1 + B3: the from step registers the route as the endpoint's handler
		SolarEvent event = new DefaultEvent();
		event.setMessage(msg("messageId", "m1"));
		((TestEndpoint) ctx.getBean("testEndpoint")).service(event);
		// The result is read from the event afterwards, since service leaves the route's output in
		// the event's message.
		assertEquals("hello", event.getMessage().get("greeting"));
		assertTrue(event.getMessage().isSuccess());
	}

	@Test
	public void resultKeepsListedKeysAndTransactionCommitsOrRollsBack() throws Exception {
		// The input carries x, which the route's result list leaves out, and never carries c, so
		// both absent keys are checked; the messageId k must pass through unchanged.
		SolarMessage out = run("kept", "messageId", "k", "a", 1, "b", 2, "x", 9);
		assertEquals(1, out.get("a"));
		assertEquals(2, out.get("b"));
		assertFalse(out.containsKey("x"));
		assertFalse(out.containsKey("c"));
		assertEquals("k", out.getMessageId());

		RouteBeans.Store store = (RouteBeans.Store) ctx.getBean("store");
		// Read first because the shared store may already hold rows; a committed txOk adds exactly
		// one.
		int before = store.count();
		run("txOk", "name", "ok");
		assertEquals(before + 1, store.count());
		try {
			// The "bad" run fails inside the transaction with Calc.fail's text, "failed " plus the
			// kind; the count staying at before + 1 afterwards shows its insert was rolled back.
			run("tx", "name", "bad");
			fail();
		} catch (Exception e) {
			assertEquals("failed bad", e.getCause().getMessage());
		}
		assertEquals(before + 1, store.count());
	}

	@Test
	public void toSendsDataAndHeaderToEndpoint() throws Exception {
		// The reply carries echoed from the endpoint and x, y and head h filled from the request;
		// the messageId m4 still comes back after the outbound call.
		SolarMessage out = run("out", "messageId", "m4", "a", "A", "b", "B");
		assertEquals(Boolean.TRUE, out.get("echoed"));
		assertEquals("A", out.get("x"));
		assertEquals("7", out.get("y"));
		assertEquals("B", out.getHead().get("h"));
		assertEquals("m4", out.getMessageId());
	}

	@Test
	public void callRunsRouteByNameOrBeanMethodByKey() throws Exception {
		// kept (result="a,b") drops x, then entry adds greeting
		SolarMessage out = run("callByName", "a", 1, "x", 2);
		assertEquals(1, out.get("a"));
		assertFalse(out.containsKey("x"));
		assertEquals("hello", out.get("greeting"));

		// "entry" names a ServiceRoute, run as a Processor
		assertEquals("hello", run("callByKey", "messageId", "entry").get("greeting"));
		// bean!method, then the method from _METHOD, then the route table
		assertEquals(5, run("callByKey", "messageId", "calc!add", "_ARG0", "2", "_ARG1", 3).get("_RESULT"));
		// As in the previous call, where _ARG0 was the string "2" and still summed to 5, arguments
		// are converted before add runs; here messageId holds only the bean name and the method
		// comes from _METHOD, giving 3 + 4 = 7.
		assertEquals(7, run("callByKey", "messageId", "calc", "_METHOD", "add", "_ARG0", 3, "_ARG1", 4).get("_RESULT"));
		// This key resolves through the route table, and the routed sum puts 4 + 5 = 9 under
		// _RESULT.
		assertEquals(9, run("callByKey", "messageId", "routeSum", "_ARG0", 4, "_ARG1", 5).get("_RESULT"));
		try {
			// A key that matches nothing ends in a RuntimeException whose message names the key.
			run("callByKey", "messageId", "nobean");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("nobean"));
		}
	}

	@Test
	public void processRunsProcessorBeanOrNestedSteps() throws Exception {
		// Runs with an empty message; tag is written by a Processor bean and nested by the step's
		// nested children.
		SolarMessage out = run("proc");
		assertEquals("A", out.get("tag"));
		assertEquals("yes", out.get("nested"));
	}

	@Test
	public void beanCallsMethodWithMessageValues() throws Exception {
		// a is the string "2" and b the Integer 3, so a sum of 5 shows the values were converted
		// to int before add.
		SolarMessage out = run("bean", "a", "2", "b", 3);
		assertEquals(5, out.get("sum"));
		assertEquals(10, out.get("more"));
	}

	@Test
	public void varAndEventExpressions() throws Exception {
		// Session attributes live in this map so the test can read what the route stored and the
		// route can read them back.
		final Map<String, Object> attrs = new HashMap<String, Object>();
		SolarEvent event = new DefaultEvent();
		event.setSession(new SolarSession() {
			public Object getAttribute(String key) {
				return attrs.get(key);
			}

			public void setAttribute(String key, Object value) {
				attrs.put(key, value);
			}
		});
		Map<String, Object> nest = new HashMap<String, Object>();
		nest.put("inner", "in");
		// s is the string "5", so n = 5 shows a conversion to Integer; nest supplies nest.inner
		// for the deep value.
		event.setMessage(msg("s", "5", "t", "T", "nest", nest));
		((ServiceRoute) ctx.getBean("vars")).process(event);
		// The route was given the whole event, not just a message, so its expressions can reach
		// the event id and the session; results are read back from the event.
		SolarMessage out = event.getMessage();
		assertEquals(5, out.get("n"));
		assertEquals("5-T", out.get("joined"));
		// Compared by equals against a fresh HashMap, so map must be an empty map.
		assertEquals(new HashMap<Object, Object>(), out.get("map"));
		assertEquals("T", out.getHead().get("h"));
		assertEquals("in", out.get("deep"));
		assertEquals(event.getEventId(), out.get("id"));
		// user was written to the session attribute and who read back from it, both carrying t's
		// value T.
		assertEquals("T", attrs.get("user"));
		assertEquals("T", out.get("who"));
	}

	@Test
	public void transformerChangesDataOrWholeMessage() throws Exception {
		// trace starts empty so the appended text compares exactly; ">ABC" shows the trace step
		// saw the data after it was uppercased.
		SolarMessage out = run("transform", "data", "abc", "trace", "", "messageId", "m17");
		assertEquals("ABC", out.getData());
		assertEquals(">ABC", out.get("trace"));
		assertEquals("m17", out.getMessageId());
	}

	@Test
	public void handlerByRefOrByNameInMessage() throws Exception {
		// which names the handler bean; tagB writes B under tag.
		assertEquals("B", run("handle", "which", "tagB").get("tag"));
		try {
			run("handle");
			fail();
		} catch (RuntimeException e) {
			// no bean name under "which"
		}
	}
}
