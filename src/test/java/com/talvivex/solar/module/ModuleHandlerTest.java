/*
 * Drives two route beans from one Spring context with events carrying a message id and a
 * tcp.address context entry, checking address-based access and a rate limit. call builds the event
 * and runs the named ServiceRoute synchronously, so any refusal surfaces as an exception thrown
 * from it.
 */
package com.talvivex.solar.module;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talvivex.solar.BasicException;
import com.talvivex.solar.api.CoreException;
import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.impl.DefaultEvent;
import com.talvivex.solar.impl.ServiceRoute;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** C1 SecurityProcessor and C2 ThrottingProcessor as steps of a route. */
public class ModuleHandlerTest {

	private static ClassPathXmlApplicationContext ctx;

	@BeforeClass
	public static void load() {
		ctx = new ClassPathXmlApplicationContext("module/ModuleHandler.xml");
	}

	@AfterClass
	public static void close() {
		ctx.close();
	}

	private static void call(String route, String msgId, String address) throws Exception {
		SolarEvent event = new DefaultEvent();
		event.getMessage().setMessageId(msgId);
		event.getContext().put("tcp.address", address);
		((ServiceRoute) ctx.getBean(route)).process(event);
	}

	@Test
	public void securityAllowsListedAndRefusesOthers() throws Exception {
		call("open", "any", "localhost");  // shipped security.properties: *=true
		call("guarded", "any", "127.0.0.1");
		try {
			call("guarded", "any", "localhost");
			fail("an address not listed under *=false must be refused");
		} catch (BasicException e) {
			// error.access.disabled
		}
	}

	@Test
	public void throttingRefusesPastTheLimitUnlessTheLevelAllows() throws Exception {
		assertTrue("plain service refused past 50 TPS", refusedWithin("plain"));
		// For 100 ms the loop sends vip calls, which their level lets past the limit; plain calls
		// must still be refused afterwards.
		long end = System.currentTimeMillis() + 100;
		while (System.currentTimeMillis() < end) {
			call("throttled", "vip", null); // vip=1 passes level 0
		}
		assertTrue(refusedWithin("plain"));
	}

	/**
	 * Calls the throttled route for up to two seconds and returns true at the first CoreException,
	 * whose message must name the limit of 50; false means no call was refused.
	 */
	private static boolean refusedWithin(String msgId) throws Exception {
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end) {
			try {
				call("throttled", msgId, null);
			} catch (CoreException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("excess limit[50]"));
				return true;
			}
		}
		return false;
	}
}
