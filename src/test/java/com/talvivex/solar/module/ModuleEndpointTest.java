/*
 * Loads one Spring context for the whole class and feeds its routes from three sides: piped
 * standard input for the stream endpoint, a test endpoint whose producer prints to standard
 * output, and a JSON endpoint taking length-prefixed frames. Routes end in Collector beans, whose
 * queues the tests read to see what each route produced.
 */
package com.talvivex.solar.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talvivex.solar.api.Endpoint;
import com.talvivex.solar.api.Processor;
import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.impl.DefaultEvent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** C3 StreamEndpoint, C4 TestEndpoint/TestProducer, C5 transformers, each feeding a route. */
public class ModuleEndpointTest {

	/** The last step of the routes: keeps each message it is given. */
	public static class Collector implements Processor {
		/**
		 * Thread-safe queue, so the tests can poll with a timeout while endpoints add messages.
		 */
		final BlockingQueue<SolarMessage> seen = new LinkedBlockingQueue<SolarMessage>();

		public void process(SolarEvent event) {
			seen.add(event.getMessage());
		}
	}

	private static ClassPathXmlApplicationContext ctx;
	private static Collector collector;

	/**
	 * Kept so close can restore the real standard input after the piped one is swapped in.
	 */
	private static final InputStream STDIN = System.in;

	@BeforeClass
	public static void load() throws Exception {
		// the stream endpoint starts with its route and reads standard input until its end
		PipedOutputStream typed = new PipedOutputStream();
		// Standard input is replaced before the context starts, so the stream endpoint reads from
		// this pipe rather than the console.
		System.setIn(new PipedInputStream(typed));
		ctx = new ClassPathXmlApplicationContext("module/ModuleEndpoint.xml");
		collector = (Collector) ctx.getBean("collector");
		// Two lines are written only once the context is up; closing the pipe ends the stream
		// after them.
		typed.write("echo caf\u00e9\nstop now\n".getBytes("UTF-8"));
		typed.close();
	}

	@AfterClass
	public static void close() {
		ctx.close();
		System.setIn(STDIN);
	}

	private static SolarMessage take() throws InterruptedException {
		// Waits up to five seconds and returns null if no message arrived by then.
		return collector.seen.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void streamLinesRunTheRouteThroughCommandLineTransformer() throws Exception {
		// The collected message's data is itself a message: the line's first word becomes its id
		// and the whole line, newline included, its data.
		SolarMessage first = (SolarMessage) take().getData();
		assertEquals("echo", first.getMessageId());
		assertEquals("echo caf\u00e9\n", first.getData());
		assertEquals("stop", ((SolarMessage) take().getData()).getMessageId());
	}

	@Test
	public void testEndpointFeedsTestProducer() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is swapped for an autoflushing buffer so the producer's output can be
		// checked, and restored in finally.
		System.setOut(new PrintStream(buf, true));
		try {
			SolarEvent event = new DefaultEvent();
			event.getMessage().setData("ping");
			((Endpoint) ctx.getBean("testEndpoint")).service(event);
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString().contains("ping"));
	}

	@Test
	public void fixedLengthJsonFramesInAndOut() throws Exception {
		// The echo route answers {"a":1}, which is 7 characters, so the reply frame is 000007
		// followed by that body; the request's b field stays on the collected message.
		assertEquals("000007{\"a\":1}", serve("{\"messageId\":\"echo\",\"a\":1,\"b\":2}"));
		SolarMessage in = ((Collector) ctx.getBean("jsonCollector")).seen.poll();
		assertEquals(2, in.get("b"));
		// The trim route is expected to keep a and messageId but drop b.
		String trimmed = serve("{\"messageId\":\"trim\",\"a\":1,\"b\":2}");
		assertTrue(trimmed, trimmed.contains("\"a\":1") && trimmed.contains("\"messageId\":\"trim\""));
		assertFalse(trimmed, trimmed.contains("\"b\""));
		// The six-digit prefix must equal the length of the rest of the frame.
		assertEquals(Integer.parseInt(trimmed.substring(0, 6)), trimmed.length() - 6);
	}

	private static String serve(String json) throws Exception {
		SolarEvent event = new DefaultEvent();
		// A frame is the body's length as six zero-padded digits followed by the body, so {"a":1}
		// becomes 000007{"a":1}; the length counts characters, which equals bytes here because the
		// JSON is ASCII.
		event.getMessage().setData(String.format("%06d%s", json.length(), json).getBytes("UTF-8"));
		((Endpoint) ctx.getBean("jsonEndpoint")).service(event);
		return new String((byte[]) event.getMessage().getData(), "UTF-8");
	}
}
