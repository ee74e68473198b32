/*
 * Keeps string-keyed values in an access-ordered LinkedHashMap that evicts the least recently read
 * or written entry once size passes maxCapacity, and can age entries by a time to live. put wraps
 * each value in a CacheEntry stamped with the current time. get checks that stamp against
 * timeToLive and marks expired entries stale. Both take the write lock because a read also
 * reorders the map.
 */
package com.talvivex.solar.impl;

import com.talvivex.solar.api.Cache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DefaultLRUCache extends LinkedHashMap<String, DefaultLRUCache.CacheEntry> implements Cache {

    private static final int DEFAULT_MAX_CAPACITY = 10000;
    /**
     * -1 means entries never expire.
     */
    private static final int DEFAULT_MAX_TTL = -1;
    private static final float DEFAULT_LOAD_FACTOR = 0.75f;

    private static final long serialVersionUID = 1L;
    /**
     * Upper bound on entries: removeEldestEntry evicts as soon as an insertion pushes size above
     * it, so the map settles at this many.
     */
    private final int maxCapacity;

    /**
     * time is the creation instant in milliseconds and state starts true; get sets state false
     * once the entry outlives the TTL, and a later put replaces the whole entry with a fresh time
     * and state.
     */
    class CacheEntry {
        long time;
        Object value;
        boolean state;

        public CacheEntry(Object value) {
            this.time = System.currentTimeMillis();
            this.state = true;
            this.value = value;
        }

    }

    // time to live in milliseconds, -1 disables expiry
    private int timeToLive = DEFAULT_MAX_TTL;
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private final Lock readLock = lock.readLock();
    private final Lock writeLock = lock.writeLock();

    public DefaultLRUCache() {
        super(DEFAULT_MAX_CAPACITY, DEFAULT_LOAD_FACTOR, true);
        this.maxCapacity = DEFAULT_MAX_CAPACITY;
    }

    public DefaultLRUCache(int maxCapacity) {
        super(maxCapacity, DEFAULT_LOAD_FACTOR, true);
        this.maxCapacity = maxCapacity;
    }

    @Override
    public Object get(String key) {
        try {
            // get moves the entry in access order and may mark it stale, so it writes
            writeLock.lock();
            // With a TTL of 1000 ms, a get at age 1500 marks the entry stale and returns null, a
            // get at age 1600 returns the value through the stale branch, and one at age 2500
            // returns null again.
            CacheEntry ce = super.get(key);
            if (ce == null) {
                return null;
            } else if (!ce.state && timeToLive != -1
                    && System.currentTimeMillis() - ce.time < 2 * timeToLive) {
                // an entry already marked stale is still served until twice the TTL has passed
                return ce.value;
            } else if (timeToLive != -1
                    && System.currentTimeMillis() - ce.time > timeToLive) {
                // expired: mark as stale
                ce.state = false;
                return null;
            } else {
                return ce.value;
            }

        } finally {
            writeLock.unlock();
        }
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, CacheEntry> eldest) {
        // LinkedHashMap calls this after each insertion; with access order the eldest is the entry
        // least recently read or written.
        return size() > maxCapacity;

    }

    @Override
    public Object put(String key, Object value) {
        try {
            writeLock.lock();
            return super.put(key, new CacheEntry(value));
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public void setTimeToLive(int timeToLive) {
        this.timeToLive = timeToLive;
    }

}
