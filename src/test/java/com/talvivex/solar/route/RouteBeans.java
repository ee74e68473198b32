/*
 * Supplies small beans that the route XML files wire into their steps, each doing one visible
 * thing to a message, a table or a static field so a test can tell that a step ran. Static fields
 * on Calc and Echo let tests observe work done on pool threads or when a context closes; they are
 * shared by every instance, so tests set or reset them before use.
 */
package com.talvivex.solar.route;

import java.sql.SQLException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

import com.talvivex.solar.api.Handler;
import com.talvivex.solar.api.MessageTransformer;
import com.talvivex.solar.api.Processor;
import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.api.Transformer;
import com.talvivex.solar.impl.DefaultEndpoint;

/**
 * Beans the route test files wire into their steps.
 */
public class RouteBeans {

	/** Target of bean and call steps. */
	public static class Calc {
		/**
		 * Per instance, so next counts 1, 2, 3 for each Calc bean separately; atomic so calls from
		 * pool threads do not lose counts.
		 */
		private final AtomicInteger counter = new AtomicInteger();
		/**
		 * Must be set by the test before a route calls mark, or mark throws NullPointerException.
		 */
		public static CountDownLatch latch;
		/**
		 * Name of the thread that last ran mark; volatile so the test thread sees the value
		 * written on another thread.
		 */
		public static volatile String thread;

		public int add(int a, int b) {
			return a + b;
		}

		public int next() {
			return counter.incrementAndGet();
		}

		/**
		 * "sql" throws an SQLException with SQLState 23000 and vendor code 1, which the error
		 * wrapper turns into error.sql.23000.1; any other kind, null included, gives
		 * IllegalStateException "failed " plus the kind.
		 */
		public void fail(String kind) throws Exception {
			if ("sql".equals(kind))
				throw new SQLException("dup", "23000", 1);
			throw new IllegalStateException("failed " + kind);
		}

		/**
		 * Records the thread before counting down, so a test that has passed await already sees
		 * the name.
		 */
		public void mark() {
			thread = Thread.currentThread().getName();
			latch.countDown();
		}
	}

	/** Inserts a row in the transaction of the route. */
	public static class Store {
		private JdbcTemplate jdbc;

		/**
		 * IF NOT EXISTS lets the table creation repeat without error whenever a data source is
		 * set.
		 */
		public void setDataSource(DataSource ds) {
			jdbc = new JdbcTemplate(ds);
			jdbc.execute("CREATE TABLE IF NOT EXISTS ROUTE_ITEM(NAME VARCHAR(20))");
		}

		public void insert(String name) {
			jdbc.update("INSERT INTO ROUTE_ITEM(NAME) VALUES(?)", new Object[] { name });
		}

		public int count() {
			return jdbc.queryForInt("SELECT COUNT(*) FROM ROUTE_ITEM");
		}
	}

	/** Answers an outbound call with a copy of the request marked as a reply. */
	public static class Echo extends DefaultEndpoint {
		/**
		 * Static and volatile so a test can read it after the context is closed; stop sets it
		 * true, and tests reset it to false before loading a context.
		 */
		public static volatile boolean stopped;

		public void start() {
		}

		public void stop() {
			stopped = true;
		}

		/**
		 * Always reports connected, which is what lets the route stop this endpoint when the
		 * context shuts down.
		 */
		public boolean isConnected() {
			return true;
		}

		@Override
		protected SolarMessage processInternal(SolarEvent event) {
			// The reply is a copy, so the request is left as it was; its messageId is replaced by
			// "reply".
			SolarMessage reply = event.getMessage().copy();
			reply.setMessageId("reply");
			reply.put("echoed", Boolean.TRUE);
			// Any ok value other than "no", missing included, gives success with no message; "no"
			// gives a failed reply whose message error.sql the caller can turn back into an
			// SQLException.
			reply.setSuccess(!"no".equals(reply.get("ok")));
			reply.setMessage(reply.isSuccess() ? null : "error.sql");
			return reply;
		}
	}

	public static class Tag implements Processor, Handler {
		private String name;

		public void setName(String name) {
			this.name = name;
		}

		public void process(SolarEvent event) {
			execute(event);
		}

		/**
		 * Both interfaces end here, so one bean serves as Processor or Handler; it overwrites tag
		 * with the configured name, null if none was set.
		 */
		public void execute(SolarEvent event) {
			event.getMessage().put("tag", name);
		}
	}

	public static class Upper implements Transformer {
		public Object doTransform(Object data) {
			// Uppercases the string form of the data; null data throws NullPointerException.
			return data.toString().toUpperCase();
		}
	}

	/** Appends the data to "trace"; DefaultEndpoint chains these on service. */
	public static class Trace implements MessageTransformer {
		public SolarMessage transformMessage(SolarMessage msg) {
			// Works on a copy and returns it; trace "" with data "d" gives ">d", while a missing
			// trace would give "null>d", so tests seed trace with "".
			SolarMessage copy = msg.copy();
			copy.put("trace", msg.get("trace") + ">" + msg.getData());
			return copy;
		}
	}
}
