/*
 * Loads route/route-flow.xml once for the class and runs its flow-control routes: loops, choice,
 * break, catch and throw, async, cache, message filters, log and script. Each test passes a
 * message built from key/value pairs and asserts on the returned message, on static fields of
 * RouteBeans.Calc for the async steps, or on captured stderr for log. The context is shared, so
 * cached replies and Calc counters persist from test to test.
 */
package com.talvivex.solar.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.impl.DefaultMessage;
import com.talvivex.solar.impl.ServiceContext;
import com.talvivex.solar.impl.ServiceRoute;

/**
 * B8-B14, B16, B19, B21: the flow steps of route/route-flow.xml.
 */
public class RouteFlowTest {
	private static ClassPathXmlApplicationContext ctx;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("route/route-flow.xml");
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	/**
	 * Arguments alternate key then value; an odd count throws on the missing value.
	 */
	static SolarMessage run(String route, Object... kv) throws Exception {
		SolarMessage m = new DefaultMessage();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return ((ServiceRoute) ctx.getBean(route)).process(m);
	}

	@Test
	public void loopByCountAndByIters() throws Exception {
		// loop repeats its steps a fixed number of times, giving a sum of 3.
		assertEquals(3, run("loop").get("sum"));
		// The loop walks the list, adding each element: 10 + 20 = 30.
		assertEquals(30, run("loopIters", "list", Arrays.asList(10, 20)).get("sum"));
		try {
			// A value under list that is not a list fails with a RuntimeException naming the key.
			run("loopIters", "list", "notAList");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("list"));
		}
		// a loop after a loop, and a loop inside a loop, run all their turns
		assertEquals(3 + 3 * 2, run("loopTwice").get("n"));
	}

	@Test
	public void choiceRunsFirstWhenThatHolds() throws Exception {
		assertEquals("big", run("choice", "a", 5).get("size"));
		// With a = 0 the small branch runs and zero stays unset, so once a branch is taken no
		// later one runs.
		SolarMessage out = run("choice", "a", 0);
		assertEquals("small", out.get("size"));
		assertFalse(out.containsKey("zero"));
	}

	@Test
	public void breakEndsLoopOrRouteAfterPath() throws Exception {
		// break ends only the loop: sum stops at 3 and the step after the loop still sets after.
		SolarMessage out = run("breakLoop");
		assertEquals(3, out.get("sum"));
		assertEquals("yes", out.get("after"));
		// break path runs that route, then stops this one
		out = run("breakPath", "a", 3);
		// size big comes from the route the break runs; after is missing because the rest of this
		// route is skipped.
		assertEquals("big", out.get("size"));
		assertFalse(out.containsKey("after"));
	}

	@Test
	public void catchTurnsExceptionIntoErrorCodeOrThrows() throws Exception {
		// The catch step records the failure instead of throwing: success false, code
		// error.system, the exception text under exception, and later steps still run.
		SolarMessage out = run("catch", "kind", "x");
		assertFalse(out.isSuccess());
		assertEquals("error.system", out.getMessage());
		assertEquals("failed x", out.get("exception"));
		assertEquals("yes", out.get("after"));
		// B21: the code of an SQLException, and the exception rebuilt from it
		out = run("catch", "kind", "sql");
		// Calc.fail("sql") throws SQLState 23000 with vendor code 1, which becomes
		// error.sql.23000.1.
		assertEquals("error.sql.23000.1", out.getMessage());
		try {
			// The throw route lets the failure out; its cause carries Calc.fail's text.
			run("throw", "kind", "x");
			fail();
		} catch (Exception e) {
			assertEquals("failed x", e.getCause().getMessage());
		}
	}

	@Test
	public void asyncRunsNestedStepsOnPool() throws Exception {
		for (String route : new String[] { "async", "asyncRef" }) {
			// A fresh latch per route, set before run because Calc.mark counts down this shared
			// static field on the pool thread.
			RouteBeans.Calc.latch = new CountDownLatch(1);
			run(route);
			// Waits up to 5 s for mark to run, then requires a thread name different from the test
			// thread's.
			assertTrue(RouteBeans.Calc.latch.await(5, TimeUnit.SECONDS));
			assertNotSame(Thread.currentThread().getName(), RouteBeans.Calc.thread);
		}
		// the service pool runs two tasks at once
		final CountDownLatch both = new CountDownLatch(2);
		// Each task counts down and waits up to 2 s for the other; both return true only if two
		// pool threads run them at once, since a single thread would leave the first timing out
		// with false.
		Callable<Boolean> meet = new Callable<Boolean>() {
			public Boolean call() throws Exception {
				both.countDown();
				return both.await(2, TimeUnit.SECONDS);
			}
		};
		// A fresh ServiceContext's pool, shut down once both results are in.
		ExecutorService pool = new ServiceContext().getExecutorService();
		Future<Boolean> first = pool.submit(meet);
		assertTrue(pool.submit(meet).get() && first.get());
		pool.shutdown();
	}

	@Test
	public void cacheAnswersSecondCallWithSameKey() throws Exception {
		// n changes on each uncached run, so an equal n on the second call shows the cached reply;
		// changing j from 1 to 2 misses, so j is part of the key.
		Object first = run("cache", "k", "a", "j", 1).get("n");
		assertEquals(first, run("cache", "k", "a", "j", 1).get("n"));
		assertFalse(first.equals(run("cache", "k", "a", "j", 2).get("n")));
		// with a filter only the listed messageIds are cached
		Object cached = run("cacheFilter", "messageId", "cached").get("n");
		assertEquals(cached, run("cacheFilter", "messageId", "cached").get("n"));
		// For a messageId outside the filter each run computes a new n.
		Object other = run("cacheFilter", "messageId", "other").get("n");
		assertFalse(other.equals(run("cacheFilter", "messageId", "other").get("n")));
	}

	@Test
	public void messageFilterKeepsVarsAndMergesMaps() throws Exception {
		Map<String, Object> obj = new HashMap<String, Object>();
		obj.put("o", 1);
		SolarMessage in = new DefaultMessage();
		in.put("a", "A");
		in.put("b", "B");
		in.put("obj", obj);
		in.setMessageId("m14");
		in.getHead().put("h", "H");
		// filter keeps a, merges the entries of the map under obj into the top level (o = 1),
		// drops b and obj, and keeps messageId and head.
		SolarMessage out = ((ServiceRoute) ctx.getBean("filter")).process(in);
		assertEquals("A", out.get("a"));
		assertEquals(1, out.get("o"));
		assertFalse(out.containsKey("b") || out.containsKey("obj"));
		assertEquals("m14", out.getMessageId());
		assertEquals("H", out.getHead().get("h"));
		// heads keeps only the listed head entries
		in.getHead().put("h1", "H1");
		// The same input, now with heads h and h1, is filtered again; only h1 survives.
		out = ((ServiceRoute) ctx.getBean("filterHeads")).process(in);
		assertEquals("H1", out.getHead().get("h1"));
		assertFalse(out.getHead().containsKey("h"));
	}

	@Test
	public void logWritesPatternFilledFromEvent() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Captured before run and restored in finally, before the assertion, so a failing assert
		// prints to the real stderr.
		System.setErr(new PrintStream(buf, true));
		try {
			run("log", "name", "ann", "n", 3);
		} finally {
			System.setErr(err);
		}
		// The pattern is filled from name ann and n 3 and logged at WARN on SOLAR.MESSAGE.
		assertTrue(buf.toString(), buf.toString().contains("WARN SOLAR.MESSAGE - route log ann 3"));
	}

	@Test
	public void scriptRunsMvelAndJavaScript() throws Exception {
		// With a = 2 the MVEL step yields 4 and the JavaScript step "v2", both from a.
		SolarMessage out = run("script", "a", 2);
		assertEquals(4, out.get("mvel"));
		assertEquals("v2", out.get("js"));
	}
}
