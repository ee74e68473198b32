package com.talvivex.solar.db.cache;

import com.talvivex.solar.db.cache.config.CachedProp;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

/**
 * 类CachedData.java的实现描述：整表缓存
 */
public class CachedData {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(CachedData.class);

	private static final Logger DATALOG = LoggerFactory
			.getLogger("CachedData-index");

	/**
	 * Lets firstLoad load data once per class loader, however many beans call it. A load that
	 * fails clears it, so the next call loads again.
	 */
	private static final AtomicBoolean INITED = new AtomicBoolean(false);

	private static final ReentrantLock LOCK = new ReentrantLock();

	private static final CachedData CACHE = new CachedData();

	/**
	 * Keyed by domain name. Each value is the full row list of that domain, copied on write so
	 * readers may go through it while another thread changes it. Only putToCache locks; get and
	 * put do not.
	 */
	private Map<String, List<Object>> dataCache;

	protected static CachedData getCache() {
		return CACHE;
	}

	private CachedData() {
		this.dataCache = new ConcurrentHashMap<String, List<Object>>();
	}

	protected void firstLoad(SqlMapClientTemplate sqlMapClientTemplate,
			Collection<CachedProp> props) {
		// Only the first caller loads. Later callers return at once, possibly before loading has
		// finished.
		boolean shouldInit = INITED.compareAndSet(false, true);
		if (shouldInit) {
			LOGGER.info("初始化缓存数据");
			try {
				for (Iterator<CachedProp> iterator = props.iterator(); iterator
						.hasNext();) {
					CachedProp prop = iterator.next();
					List<Object> list = sqlMapClientTemplate.queryForList(prop
							.getInitStatementNS());
					putToCache(prop, list);
				}
			} catch (RuntimeException e) {
				INITED.set(false);
				throw e;
			}
			LOGGER.info("初始化缓存数据完成");
		}
	}

	protected void printCacheInfo() {
		if (DATALOG.isDebugEnabled()) {
			DATALOG.debug("--print db cache[key]:<value>/(size)--");
			for (String key : dataCache.keySet()) {
				Object obj = dataCache.get(key);
				if (obj instanceof List) {
					List list = (List) obj;
					DATALOG.debug("[{}]:({})", key, list.size());
				} else {
					DATALOG.debug("[{}]:<{}>", key, obj);
				}
			}
			LOGGER.debug("--print db cache done--");
		}
	}

	/**
	 * This LOCK is separate from the one in CachedDaoProxyFactoryBean, so the two do not exclude
	 * each other.
	 */
	private void putToCache(CachedProp prop, List<Object> list) {
		try {
			LOCK.lock();
			dataCache.put(prop.getDomainName(), new CopyOnWriteArrayList<Object>(list));
		} finally {
			LOCK.unlock();
		}
	}

	protected Object get(String domainName) {
		return this.dataCache.get(domainName);
	}

	/**
	 * Replaces the domain's list without taking LOCK.
	 */
	protected void put(String domainName, List<Object> list) {
		this.dataCache.put(domainName, new CopyOnWriteArrayList<Object>(list));
	}
}
