/*
 * Keeps a bounded pool of reusable elements made by an ElementCreator. Idle elements wait in
 * waitQueue, handed-out ones are tracked in usedQueue, and count holds how many elements the pool
 * accounts for. init fills the idle queue once, and poll hands out an idle element or creates one
 * while count is below maxActive. offer takes an element back and keeps it idle only while fewer
 * than maxIdle wait, and drop forgets an element for good. poll, offer and drop each fail with
 * UtilsException if the lock is not obtained within one second.
 */
package com.talvivex.solar.utils.collection;

import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.utils.UtilsException;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class PoolQueue<T> {

	private static final Log LOGGER = LogFactory.getLogger(PoolQueue.class);
	private static final long ONESEC = 1000;
	private static final int DEFAULT_MAX_ACTIVE = 50;
	private static final int DEFAULT_MAX_IDLE = 30;
	private static final int DEFAULT_INIT_SIZE = 10;

	private int maxActive = DEFAULT_MAX_ACTIVE;
	private int maxIdle = DEFAULT_MAX_IDLE;
	private int initialSize = DEFAULT_INIT_SIZE;
	private ElementCreator<T> creator;

	/**
	 * Set by init's compare-and-set, so the initial elements are created only on the first call.
	 */
	private AtomicBoolean inited = new AtomicBoolean(false);
	private Queue<T> usedQueue = new LinkedList<T>();
	private Queue<T> waitQueue = new LinkedList<T>();
	private ReentrantLock lock = new ReentrantLock();
	/**
	 * Counts elements created and not yet discarded, idle and in use alike. It rises only when an
	 * element is created and falls only when one leaves the pool.
	 */
	private AtomicInteger count = new AtomicInteger(0);

	public void setMaxActive(int maxActive) {
		this.maxActive = maxActive;
	}

	public void setMaxIdle(int maxIdle) {
		this.maxIdle = maxIdle;
	}

	public void setInitialSize(int initialSize) {
		this.initialSize = initialSize;
	}

	public void setCreator(ElementCreator<T> creator) {
		this.creator = creator;
	}

	/**
	 * initialSize is read only here, so changing it after the first init has no effect.
	 */
	public void init() throws UtilsException {
		if (creator == null) {
			throw new UtilsException("必须设置创建者");
		}
		if (!inited.get() && inited.compareAndSet(false, true)) {
			lock.lock();
			boolean flag = false;
			T element = null;
			try {
				for (int i = 0; i < initialSize; i++) {
					try {
						flag = false;
						element = creator.createNewElement();
						flag = waitQueue.offer(element);
					} catch (Exception e) {
						LOGGER.warn(e.getMessage(), e);
					}
					// A creation that throws leaves flag false, so that element is logged as
					// unmanaged and not counted.
					if (!flag) {
						LOGGER.warn("[{}]未能纳入池管理", element);
					} else {
						count.incrementAndGet();
					}
				}
			} finally {
				lock.unlock();
			}
		}
		LOGGER.info("initialSize[{}]maxIdle[{}]maxActive[{}]队列池创建成功", initialSize, maxIdle, maxActive);
	}

	public T poll() throws UtilsException {
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("执行poll前当前状态:waitQueue[{}],usedQueue[{}],count[{}]", waitQueue.size(), usedQueue.size(), count);
		boolean locked = false;
		try {
			// An interrupt leaves locked false, so it ends in the same UtilsException as a
			// timeout.
			locked = lock.tryLock(ONESEC, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			LOGGER.warn("在进入此方法时已经设置了该线程的中断状态或者在等待获取锁定的同时被中断", e);
		}
		if (!locked) {
			LOGGER.warn("未能在限定时间内获得锁");
			throw new UtilsException("未能在限定时间内获得锁");
		}
		try {
			boolean flag = false;
			T element = null;
			boolean waitQueueEmpty = waitQueue.isEmpty();
			// 当空闲队列无元素
			if (waitQueueEmpty) {
				int size = count.get();
				// 超过池大小
				if (count.get() >= maxActive) {
					throw new UtilsException("池超限制[{}]，当前池内数量[{}]", maxActive, size);
				}
				try {
					element = creator.createNewElement();
				} catch (Exception e) {
					LOGGER.warn(e.getMessage(), e);
					throw new UtilsException("获取元素异常", e);
				}
				flag = usedQueue.offer(element);
			} else {
				element = waitQueue.poll();
				flag = usedQueue.offer(element);
			}
			if (!flag) {
				throw new UtilsException("未能纳入池管理");
			}
			// count grows only for newly created elements; reusing an idle one leaves the total
			// unchanged.
			if (waitQueueEmpty) {
				count.incrementAndGet();
			}
			return element;
		} finally {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("执行poll后当前状态:waitQueue[{}],usedQueue[{}],count[{}]", waitQueue.size(), usedQueue.size(), count);
			lock.unlock();
		}
	}

	/**
	 * Returns true when the element goes back to waitQueue and false when it is discarded because
	 * the idle queue is full.
	 */
	public boolean offer(T element) throws UtilsException {
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("执行offer前当前状态:waitQueue[{}],usedQueue[{}],count[{}]", waitQueue.size(), usedQueue.size(), count);
		boolean locked = false;
		try {
			locked = lock.tryLock(ONESEC, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			LOGGER.warn(e.getMessage(), e);
		}
		if (!locked) {
			throw new UtilsException("未能在限定时间内获得锁");
		}
		boolean flag;
		try {
			// 当空闲队列大小小于maxIdle
			boolean idle = waitQueue.size() < maxIdle ? true : false;
			flag = usedQueue.remove(element);
			if (!flag)
				LOGGER.warn("未能在usedQueue找到元素[{}]", element);
			if (idle) {
				flag = waitQueue.offer(element);
				if (!flag) {
					count.decrementAndGet();
					LOGGER.warn("[{}]未能纳入池管理", element);
				}
			} else {
				count.decrementAndGet();
				flag = false;
			}
		}finally{
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("执行offer后当前状态:waitQueue[{}],usedQueue[{}],count[{}]", waitQueue.size(), usedQueue.size(), count);
			lock.unlock();
		}
		return flag;
	}

	/**
	 * 当元素(连接)出错,不需要放入waitQueue中
	 * 
	 * @param element
	 * @throws UtilsException
	 */
	public void drop(T element) throws UtilsException {
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("执行drop前当前状态:waitQueue[{}],usedQueue[{}],count[{}]", waitQueue.size(), usedQueue.size(), count);
		boolean locked = false;
		try {
			locked = lock.tryLock(ONESEC, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			LOGGER.warn(e.getMessage(), e);
		}
		if (!locked) {
			throw new UtilsException("未能在限定时间内获得锁");
		}
		try{
			boolean flag = usedQueue.remove(element);
			if (!flag)
				LOGGER.warn("未能在usedQueue找到元素[{}]", element);
			// Unlike offer, the element never returns to waitQueue, so a later poll may create a
			// replacement while count stays below maxActive.
			count.decrementAndGet();
		}finally{
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("执行drop后当前状态:waitQueue[{}],usedQueue[{}],count[{}]", waitQueue.size(), usedQueue.size(), count);
			lock.unlock();
		}
	}

	/**
	 * Called under the pool lock by init and poll. Any exception it throws is caught there: init
	 * logs it, and poll wraps it in UtilsException.
	 */
	public interface ElementCreator<T> {
		public T createNewElement();
	}

}
