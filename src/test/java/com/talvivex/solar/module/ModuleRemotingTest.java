/*
 * Loads one Spring context holding a remoting proxy for Calc and a pair of JSON codecs. The proxy
 * test expects a checked SQLException thrown by the bean to come back as an SQLException whose
 * message is built from its SQL state and error code. The codec test round-trips a message through
 * encoder and decoder and checks the length prefix.
 */
package com.talvivex.solar.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talvivex.solar.api.CoreException;
import com.talvivex.solar.api.MessageTransformer;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.impl.DefaultMessage;
import com.talvivex.solar.remoting.JsonRemotingEncoder;

import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** C6 the remoting proxy through a route's call step, C7 the JSON remoting codec. */
public class ModuleRemotingTest {

	public interface Calc {
		int add(int a, int b);

		void save(String s) throws SQLException;
	}

	public static class CalcBean implements Calc {
		public int add(int a, int b) {
			return a + b;
		}

		public void save(String s) throws SQLException {
			// SQL state 23000 and vendor code 1 are what the proxy test expects to see in the
			// rebuilt message error.sql.23000.1.
			throw new SQLException("duplicate " + s, "23000", 1);
		}
	}

	private static ClassPathXmlApplicationContext ctx;

	@BeforeClass
	public static void load() {
		ctx = new ClassPathXmlApplicationContext("module/ModuleRemoting.xml");
	}

	@AfterClass
	public static void close() {
		ctx.close();
	}

	@Test
	public void proxyCallsTheBeanAndTurnsErrorCodesBackIntoExceptions() throws Exception {
		Calc calc = (Calc) ctx.getBean("calc_");
		assertEquals(5, calc.add(2, 3));
		try {
			calc.save("k");
			fail();
		} catch (SQLException e) {
			assertEquals("error.sql.23000.1", e.getMessage());
		}
	}

	@Test
	public void jsonFrameIsReadBack() throws Exception {
		SolarMessage msg = new DefaultMessage();
		msg.setMessageId("calc!add");
		msg.put("_ARG0", 2);
		byte[] frame = (byte[]) ((MessageTransformer) ctx.getBean("jsonEncoder")).transformMessage(msg).getData();
		// The first six bytes are a decimal length that must equal the number of bytes after them.
		assertEquals(frame.length - 6, Integer.parseInt(new String(frame, 0, 6)));

		SolarMessage in = new DefaultMessage();
		in.setData(frame);
		in = ((MessageTransformer) ctx.getBean("jsonDecoder")).transformMessage(in);
		assertEquals("calc!add", in.getMessageId());
		assertEquals(2, in.get("_ARG0"));

		// a plain JSON object, and a body longer than the length field can count
		in = new DefaultMessage();
		in.setData("000007{\"a\":1}".getBytes("UTF-8"));
		assertEquals(1, ((MessageTransformer) ctx.getBean("jsonDecoder")).transformMessage(in).get("a"));
		// A two-digit length field can count at most 99, so a body holding 100 x characters is
		// expected to be refused.
		JsonRemotingEncoder two = new JsonRemotingEncoder();
		two.setLength(2);
		msg.put("text", StringUtils.repeat("x", 100));
		try {
			two.transformMessage(msg);
			fail();
		} catch (CoreException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("2 digits"));
		}
	}
}
