/*
 * Checks three thread helpers. A factory names threads with a prefix and a running count.
 * SingleThread restarts its task after an uncaught exception, under a new numbered name.
 * ThreadNameUtil sets a thread's new name only once.
 */
package com.talvivex.solar.utils.thread;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** A19: thread names, SingleThread restart after an uncaught exception, ThreadNameUtil. */
public class ThreadTest {

	@Test
	public void prefixNames() {
		PrefixNameThreadFactory f = new PrefixNameThreadFactory("w");
		// Numbering starts at 1 and rises with each thread made by the same factory.
		assertEquals("w_pool_1", f.newThread(() -> { }).getName());
		assertEquals("w_pool_2", f.newThread(() -> { }).getName());
	}

	@Test
	public void restartAfterUncaughtException() throws Exception {
		final AtomicInteger runs = new AtomicInteger();
		final BlockingQueue<String> names = new ArrayBlockingQueue<String>(2);
		SingleThread.createAndStartThread(() -> {
			names.add(Thread.currentThread().getName());
			// Only the first run throws, and the second run returns normally, so the queue
			// receives exactly two names.
			if (runs.incrementAndGet() == 1) {
				throw new IllegalStateException("first run fails");
			}
		}, "utils-worker", true);
		assertEquals("utils-worker:1", names.poll(5, TimeUnit.SECONDS));
		// The suffix :2 shows the restarted run got a fresh number; the longer wait leaves time
		// for the restart.
		assertEquals("utils-worker:2", names.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void setNewNameOnce() throws Exception {
		final BlockingQueue<String> names = new ArrayBlockingQueue<String>(1);
		Thread t = new Thread(() -> {
			ThreadNameUtil.setNewName("job");
			// The second call leaves the name unchanged, so the thread ends up as job:t1, the new
			// name joined to the old one.
			ThreadNameUtil.setNewName("again");
			names.add(Thread.currentThread().getName());
		}, "t1");
		t.start();
		assertEquals("job:t1", names.poll(5, TimeUnit.SECONDS));
	}
}
