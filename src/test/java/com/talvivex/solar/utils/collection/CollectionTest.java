/*
 * Checks two collection helpers: a double-buffered list that several threads fill while one reader
 * drains it, and a pool that creates, lends and takes back elements within set limits. In the
 * first test four producer threads add 400 values in all and are joined. Batches are then taken
 * until the count reaches 400. A later add must appear in the next batch, and a false running flag
 * must yield an empty list. The second test follows the creation count as elements are polled,
 * refused past the active limit, returned, dropped and offered back.
 */
package com.talvivex.solar.utils.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talvivex.solar.utils.UtilsException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** A7: DoubleBufferArrayList (producers add, one consumer swaps) and PoolQueue. */
public class CollectionTest {

	@Test
	public void consumerGetsWhatProducersAdded() throws Exception {
		final DoubleBufferArrayList<Integer> buf = new DoubleBufferArrayList<Integer>();
		List<Thread> producers = new ArrayList<Thread>();
		for (int p = 0; p < 4; p++) {
			Thread t = new Thread(() -> {
				for (int i = 0; i < 100; i++) {
					buf.addData(i);
				}
			});
			producers.add(t);
			t.start();
		}
		for (Thread t : producers) {
			// Every producer is joined first, so all 400 adds are finished before any batch is
			// read and the total cannot fall short.
			t.join();
		}
		AtomicBoolean running = new AtomicBoolean(true);
		int total = 0;
		// Two passes allow for the values sitting in either buffer, and the loop stops as soon as
		// 400 have been counted.
		for (int i = 0; i < 2; i++) {
			List<Integer> batch = buf.getActiveList(running);
			total += batch.size();
			batch.clear();
			if (total == 400) {
				break;
			}
		}
		assertEquals(400, total);
		buf.addData(7);
		assertEquals(Integer.valueOf(7), buf.getActiveList(running).get(0));
		assertEquals(0, buf.getActiveList(new AtomicBoolean(false)).size());
	}

	@Test
	public void poolReusesAndLimits() {
		final AtomicInteger created = new AtomicInteger();
		PoolQueue<Object> pool = new PoolQueue<Object>();
		pool.setCreator(() -> "e" + created.incrementAndGet());
		pool.setInitialSize(1);
		pool.setMaxActive(2);
		pool.setMaxIdle(1);
		pool.init();
		Object first = pool.poll();
		assertEquals(1, created.get());
		Object second = pool.poll();
		assertEquals(2, created.get());
		try {
			// Two elements are out and maxActive is 2, so a third poll must throw UtilsException
			// instead of creating an element.
			pool.poll();
			throw new AssertionError("pool over maxActive");
		} catch (UtilsException expected) {
		}
		assertTrue(pool.offer(first));
		assertSame(first, pool.poll());
		// Dropping second frees an active slot without putting it back, so the next poll has to
		// create a new element and created goes from 2 to 3.
		pool.drop(second);
		Object third = pool.poll();
		assertEquals(3, created.get());
		// back in the idle queue gives true; past maxIdle the element is discarded: false
		assertTrue(pool.offer(first));
		assertFalse(pool.offer(third));
	}
}
