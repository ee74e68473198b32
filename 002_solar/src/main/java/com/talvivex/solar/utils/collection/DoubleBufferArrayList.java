/*
 * Hands items from producer threads to one consumer through two lists that swap roles. addData
 * appends to the list currently being written, and getActiveList advances a shared counter so that
 * list is handed out while writers move to the other. Both public methods take the same lock, and
 * the consumer waits on its condition, which addData signals, until data arrives or the quit flag
 * clears.
 */
package com.talvivex.solar.utils.collection;

import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DoubleBufferArrayList<T> {

    private static final Log LOGGER = LogFactory.getLogger(DoubleBufferArrayList.class);
    private static final long ONE_SECOND = 1000;
    private static final int MAX_INDEX = 1000;

    /**
     * The counter's parity picks the roles: an even value makes writers use list[0], an odd value
     * list[1].
     */
    private AtomicInteger idx = new AtomicInteger(0);
    private final Lock lock = new ReentrantLock();
    private final Condition notEmpty = lock.newCondition();
    private List<T> list0 = new ArrayList<T>();
    private List<T> list1 = new ArrayList<T>();
    private List<T>[] list = (List<T>[]) new List[] { list0, list1 };

    /**
     * Loops while quitFlag is true. Each pass swaps the buffers and returns the old write buffer
     * if it holds items; otherwise it waits up to one second for a signal. Errors, including
     * interruption, are logged and the loop continues. Once the flag is false, a new empty list is
     * returned.
     */
    public List<T> getActiveList(AtomicBoolean quitFlag) {
        List<T> list = null;

        while (quitFlag.get()) {
            lock.lock();
            try {
                list = getActiveList();
                if (!list.isEmpty()) {
                    break;
                } else {
                    list = null;
                }
                notEmpty.await(ONE_SECOND, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                LOGGER.warn(e.getMessage(), e);
            } finally {
                lock.unlock();
            }
        }
        if (list == null) {
            list = new ArrayList<T>();
        }
        return list;
    }

    protected List<T> getActiveList() {
        // Resetting at 1000, an even value, keeps the parity. At 1000 writers use list[0]; after
        // the reset to 0 and the increment to 1, the consumer gets list[0] and writers move to
        // list[1].
        idx.compareAndSet(MAX_INDEX, 0);
        int index = idx.incrementAndGet();
        // Returns the buffer at the pre-increment value: idx 0 becomes 1 and list[0] is returned.
        // That is the list getDeactiveList picked just before, itself and not a copy.
        return list[(index - 1) % list.length];
    }

    protected List<T> getDeactiveList() {
        return list[idx.get() % list.length];
    }

    protected List<T> getList0() {
        return list0;
    }

    protected List<T> getList1() {
        return list1;
    }

    public void addData(T data) {
        lock.lock();
        try {
            getDeactiveList().add(data);
            notEmpty.signal();
        } finally {
            lock.unlock();
        }
    }
}
