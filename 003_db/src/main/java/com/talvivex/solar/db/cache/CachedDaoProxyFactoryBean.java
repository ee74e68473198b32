/*
 * Puts a whole-table, in-memory cache in front of the DAO proxy for namespaces listed in the cache
 * configuration. A query is first answered by matching its arguments against the key columns of
 * cached rows, and goes to the database only on a miss, after which the returned rows are added to
 * the cache. A modify statement runs against the database first and then patches, removes or
 * reloads the cached rows. When a message queue is set, each cache change sends a reload command
 * for the namespace. A reload command received from the queue rereads that domain in a new thread
 * after one second.
 */
package com.talvivex.solar.db.cache;

import com.talvivex.solar.db.DaoProxyFactoryBean;
import com.talvivex.solar.db.cache.cmd.CachedCommand;
import com.talvivex.solar.db.cache.config.CachedConfig;
import com.talvivex.solar.db.cache.config.CachedProp;
import com.talvivex.solar.db.cache.config.Statement;
import com.talvivex.solar.utils.mqueue.MQueue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.locks.ReentrantLock;

import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.DisposableBean;

/**
 * 类CachedDaoProxyFactoryBean.java的实现描述：solar带缓存ibatis配置
 */
public class CachedDaoProxyFactoryBean extends DaoProxyFactoryBean implements
		Observer, DisposableBean {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(CachedDaoProxyFactoryBean.class);
	/**
	 * Static, so cache replacements from every bean of this class are serialized together.
	 */
	private static final ReentrantLock LOCK = new ReentrantLock();

	private CachedConfig cachedConfig;

	private MQueue mqueue;

	/**
	 * Set for every bean given a queue, even one that did not register as observer; it decides
	 * whether changes are broadcast.
	 */
	private boolean clusterd = false;

	private CachedData cache = CachedData.getCache();

	/**
	 * Class-wide flag so that only the first bean with a queue registers as its observer.
	 */
	private static Boolean SINGLE = Boolean.FALSE;

	public void setMqueue(MQueue mqueue) {
		this.mqueue = mqueue;
	}

	public void afterPropertiesSet() {
		// The parent must build the proxy first; firstLoad then fills the cache once for all
		// beans.
		super.afterPropertiesSet();
		this.cachedConfig = CachedConfig.getInstance();
		cache.firstLoad(this.sqlMapClientTemplate,
				this.cachedConfig.getCachedProps());

		if (mqueue != null) {
			synchronized (SINGLE) {
				if (SINGLE.equals(Boolean.FALSE)) {
					mqueue.addObserver(this);
					SINGLE = Boolean.TRUE;
				}
			}
			clusterd = true;
		}
	}

	public void destroy() throws Exception {
		if (mqueue != null) {
			mqueue.destroy();
		}
	}

	/**
	 * When a statement is both a query and a modify, the modify path wins. A query whose cache
	 * lookup gives null falls back to the database unless its strategy is ignore, in which case
	 * null is returned. A lookup in list mode yields an empty list rather than null on no match,
	 * so that case does not reach the database.
	 */
	public Object invoke(MethodInvocation mi) throws Throwable {
		String statement = mi.getMethod().getName();
		String namespace = this.getDaoInterface().getName();
		String fullName = getStatementName(mi);
		Object param = getParameter(mi);
		Class<?> returnType = mi.getMethod().getReturnType();

		CachedProp prop = cachedConfig.getProp(namespace);

		Object data = null;
		if (prop != null && (prop.isQuery(statement) || prop.isModify(statement))) {
			cache.printCacheInfo();
			if (prop.isModify(statement)) {
				data = directExec(mi);
				afterModify(prop, fullName, statement, param);
			} else {
				data = beforeQuery(prop, fullName, param, returnType);

				if (data == null
						&& prop.getMethodQueryStrategy(statement) != Statement.QueryStrategEnum.ignore) {
					data = directExec(mi);
					afterQuery(prop, data, returnType);
				}
			}
		} else {
			LOGGER.debug("[{}]不被缓存，直接执行", fullName);
			data = directExec(mi);
		}

		return data;
	}

	private Object beforeQuery(CachedProp prop, String fullName, Object param,
			Class<?> returnType) {
		Object data = null;

		// With no argument, the whole cached domain list is returned, or null if the domain was
		// never loaded.
		if (param == null) {
			data = cache.get(prop.getDomainName());
		} else {
			Class<?> type = param.getClass();
			Map<String, Object> keyMap;
			// A domain object is matched on its own key columns, a Map by entry name, and a single
			// value of a key type against a one-column key; any other argument leaves data null
			// and sends the query to the database.
			if (prop.getDomainClass().isInstance(param)) {
				keyMap = prop.genKey(param);

				data = searchData(prop, fullName, keyMap, returnType);
			} else if (param instanceof Map) {
				keyMap = (Map<String, Object>) param;

				data = searchData(prop, fullName, keyMap, returnType);
			} else if (prop.isInDomainKey(type)) {
				data = searchData(prop, fullName, param, returnType);
			}
		}

		return data;
	}

	private Object searchData(CachedProp prop, String fullName,
			Map<String,Object> keyMap, Class<?> returnType) {
		Object data = null;
		List<Object> retList = null;
		List<Object> list = (List<Object>) cache.get(prop.getDomainName());
		Iterator<Object> iterator = list.iterator();
		boolean single = true;
		// List mode is chosen when the return type is List or a supertype such as Collection or
		// Object; any other return type gives the first matching row or null.
		if (returnType.isAssignableFrom(List.class)) {
			single = false;
			retList = new ArrayList<Object>();
		}

		while (iterator.hasNext()) {
			Object obj = iterator.next();
			Map<String, Object> keyMapInData = prop.genKey(obj);
			if (checkKey(fullName, keyMapInData, keyMap, single)) {
				if (single) {
					data = obj;
					break;
				}

				retList.add(obj);
			}
		}

		if (!single) {
			data = retList;
		}

		return data;
	}

	/**
	 * Walks the key columns of the cached row, so a column absent from compare is looked up as
	 * null. Example: row key {id=5, name=abcd} and param {name=bc} match in list mode, because id
	 * is then a wildcard and bc is a substring of abcd, but not in single mode. An empty key map
	 * matches every row.
	 */
	protected boolean checkKey(String fullName, Map<String, Object> base,
			Map<String, Object> compare, boolean single) {
		boolean match = true;
		Iterator<String> iterator = base.keySet().iterator();

		while (iterator.hasNext()) {
			String key = iterator.next();
			Object data = base.get(key);
			Object param = compare.get(key);
			Class<?> type = null;
			if (data != null) {
				type = data.getClass();
			}

			match = checkMatch(fullName, data, param, type, single);

			if (!match) {
				break;
			}
		}

		return match;
	}

	/**
	 * Two nulls match. In list mode a null param is a wildcard, in single mode it never matches.
	 * Numbers match by value whatever their type. Types not listed here, or a null cached value
	 * with a non-null param, never match.
	 */
	protected boolean checkMatch(String fullName, Object data, Object param,
			Class<?> type, boolean single) {
		if (data == null && param == null) {
			return true;
		}
		if (single && param == null) {
			return false;
		}

		boolean match = false;
		if (boolean.class.equals(type) || Boolean.class.equals(type)) {
			boolean baseValue = (Boolean) data;
			if (!single && param == null) {
				match = true;
			} else {
				boolean compValue = (Boolean) param;
				match = (baseValue == compValue);
			}

		} else if (byte.class.equals(type) || Byte.class.equals(type)) {
			byte baseValue = (Byte) data;
			if (!single && param == null) {
				match = true;
			} else {
				long compValue = ((Number) param).longValue();
				match = (baseValue == compValue);
			}
		} else if (char.class.equals(type) || Character.class.equals(type)) {
			char baseValue = (Character) data;
			if (!single && param == null) {
				match = true;
			} else {
				char compValue = (Character) param;
				match = (baseValue == compValue);
			}
		} else if (short.class.equals(type) || Short.class.equals(type)) {
			short baseValue = (Short) data;
			if (!single && param == null) {
				match = true;
			} else {
				long compValue = ((Number) param).longValue();
				match = (baseValue == compValue);
			}
		} else if (int.class.equals(type) || Integer.class.equals(type)) {
			int baseValue = (Integer) data;
			if (!single && param == null) {
				match = true;
			} else {
				long compValue = ((Number) param).longValue();
				match = (baseValue == compValue);
			}
		} else if (long.class.equals(type) || Long.class.equals(type)) {
			long baseValue = (Long) data;
			if (!single && param == null) {
				match = true;
			} else {
				long compValue = ((Number) param).longValue();
				match = (baseValue == compValue);
			}
		} else if (float.class.equals(type) || Float.class.equals(type)) {
			double baseValue = (Float) data;
			if (!single && param == null) {
				match = true;
			} else {
				double compValue = ((Number) param).doubleValue();
				// Example: 0.1f widened to double is about 0.10000000149, which differs from 0.1
				// by far less than 0.000001, so the two match.
				match = (Math.abs(baseValue - compValue) < 0.000001d);
			}
		} else if (double.class.equals(type) || Double.class.equals(type)) {
			double baseValue = (Double) data;
			if (!single && param == null) {
				match = true;
			} else {
				double compValue = ((Number) param).doubleValue();
				match = (Math.abs(baseValue - compValue) < 0.000001d);
			}
		} else if (String.class.equals(type)) {
			String baseValue = (String) data;
			if (single) {
				String compValue = (String) param;
				match = (baseValue.equals(compValue));
			} else if (param == null) {
				match = true;
			} else {
				String compValue = (String) param;
				// List mode matches strings by substring; single mode needs equals.
				match = (baseValue.indexOf(compValue) > -1);
			}
		}

		return match;
	}

	/**
	 * Only rows keyed by exactly one column can match. The cached key value must be non-null,
	 * since getClass is called on it.
	 */
	protected boolean checkKey(String fullName, Map<String, Object> base,
			Object compare, boolean single) {
		boolean match = base.size() == 1;

		if (match) {
			Iterator<String> iterator = base.keySet().iterator();

			while (iterator.hasNext()) {
				String key = iterator.next();
				Object data = base.get(key);
				Class<?> type = data.getClass();

				match = checkMatch(fullName, data, compare, type, single);

				if (!match) {
					break;
				}
			}
		}

		return match;
	}

	private Object searchData(CachedProp prop, String fullName,
			Object param, Class<?> returnType) {
		Object data = null;
		List<Object> retList = null;
		List<Object> list = (List<Object>) cache.get(prop.getDomainName());
		boolean single = true;
		if (returnType.isAssignableFrom(List.class)) {
			single = false;
			retList = new ArrayList<Object>();
		}

		Iterator<Object> iterator = list.iterator();
		while (iterator.hasNext()) {
			Object obj = iterator.next();
			Map<String, Object> keyMapInData = prop.genKey(obj);
			if (checkKey(fullName, keyMapInData, param, single)) {
				if (single) {
					data = obj;
					break;
				}
				retList.add(obj);
			}
		}

		if (!single) {
			data = retList;
		}

		return data;
	}

	/**
	 * Effectively tests data != null. Results are appended to the cached list, except rows whose
	 * key is already cached.
	 */
	private void afterQuery(CachedProp prop, Object data, Class<?> returnType) {
		if (data != null
				|| (data instanceof List) && !((List<?>) data).isEmpty()) {
			// The duplicate check passes the domain class as return type, so it runs in single
			// mode for a domain class that is not a supertype of List.
			if (returnType.isAssignableFrom(List.class)) {
				List<Object> rows = new ArrayList<Object>();
				for (Object obj : (List<Object>) data) {
					if (searchData(prop, null, prop.genKey(obj), prop.getDomainClass()) == null) {
						rows.add(obj);
					}
				}
				((List<Object>) cache.get(prop.getDomainName())).addAll(rows);
			} else if (searchData(prop, null, prop.genKey(data), prop.getDomainClass()) == null) {
				((List<Object>) cache.get(prop.getDomainName())).add(data);
			}

			// Other nodes reread the whole domain instead of receiving the rows.
			if (clusterd) {
				mqueue.send(getReloadCommand(prop));
			}
		}
	}

	/**
	 * Insert, or any modify without a param, reloads the whole domain. Update copies new values
	 * (of a map, only its entries) onto every cached row with a matching key. Delete removes
	 * matching rows.
	 */
	private void afterModify(CachedProp prop, String fullName,
			String statement, Object param) {
		// Only an argument whose class equals the domain class exactly gives type 1; an instance
		// of a subclass, like any other non-Map value, leaves keyMap null.
		Class<?> paramType = param == null ? null : param.getClass();
		Map<String, Object> keyMap = null;
		int type = 0;
		if (prop.getDomainClass().equals(paramType)) {
			keyMap = prop.genKey(param);
			type = 1;
		} else if (param instanceof Map) {
			keyMap = (Map<String, Object>) param;
			type = 2;
		}

		// Reruns the namespace's init statement and replaces the whole cached list.
		if (statement.indexOf("insert") == 0 || param == null) {
			List<Object> list = sqlMapClientTemplate
					.queryForList(prop.getInitStatementNS());
			putToCache(prop, list);
		} else if (statement.indexOf("update") == 0) {
			// An argument that is neither a domain object nor a Map cannot locate rows, so the
			// cache stays as it is and only a warning is logged.
			if (keyMap == null) {
				LOGGER.warn("数据[{}]不完整，[{}]不能更新KEY", param, fullName);
			} else {
				List<Object> list = (List<Object>) cache.get(prop
						.getDomainName());
				Iterator<Object> iterator = list.iterator();
				while (iterator.hasNext()) {
					Object data = iterator.next();
					Map<String, Object> keyMapInData = prop.genKey(data);
					if (checkKey(fullName, keyMapInData, keyMap, true)) {
						if (type == 1) {
							// Copies every readable property of the argument onto the cached row
							// in place, null values included.
							BeanUtils.copyProperties(param, data);
						} else {
							// Map keys must name writable properties of the row.
							new BeanWrapperImpl(data).setPropertyValues((Map) param);
						}
					}
				}
			}
		} else if (statement.indexOf("delete") == 0) {
			// A scalar argument such as deleteById(5L) is compared with a one-column key, which
			// removes rows whose key equals 5.
			if (keyMap == null) {
				List<Object> list = (List<Object>) cache.get(prop
						.getDomainName());
				// The cached list is always a CopyOnWriteArrayList from CachedData, whose iterator
				// works on a snapshot, so removing rows inside the loop does not disturb it.
				Iterator<Object> iterator = list.iterator();
				while (iterator.hasNext()) {
					Object data = iterator.next();
					Map<String, Object> keyMapInData = prop.genKey(data);
					if (checkKey(fullName, keyMapInData, param, true)) {
						list.remove(data);
					}
				}
			} else {
				List<Object> list = (List<Object>) cache.get(prop
						.getDomainName());
				Iterator<Object> iterator = list.iterator();
				while (iterator.hasNext()) {
					Object data = iterator.next();
					Map<String, Object> keyMapInData = prop.genKey(data);
					if (checkKey(statement, keyMapInData, keyMap, true)) {
						list.remove(data);
					}
				}
			}
		}

		// Sent after every modify, even when no cached row changed.
		if (clusterd) {
			mqueue.send(getReloadCommand(prop));
		}
	}

	/**
	 * Replaces the domain's list as a whole; readers still holding the old list keep iterating
	 * over it.
	 */
	private void putToCache(CachedProp prop, List<Object> list) {
		try {
			LOCK.lock();
			cache.put(prop.getDomainName(), list);
		} finally {
			LOCK.unlock();
		}
	}

	/**
	 * Produces text of the form command:namespace, which CachedTarget splits back on the colon.
	 */
	private String getReloadCommand(CachedProp prop) {
		StringBuilder buf = new StringBuilder();
		buf.append(CachedCommand.reload).append(':')
				.append(prop.getNamespace());
		return buf.toString();
	}

	/**
	 * Runs the call through the parent's uncached path.
	 */
	private Object directExec(MethodInvocation mi) throws Throwable {
		return super.invoke(mi);
	}

	/**
	 * The argument must be a String command; each message starts its own thread, so this method
	 * returns at once.
	 */
	public void update(Observable o, Object arg) {
		LOGGER.info("接收到数据：-----------[{}:{}]-------------", o, arg);
		CachedTarget cachedTarget = new CachedTarget((String) arg);
		Thread thread = new Thread(cachedTarget, "Cached Update Thread-" + arg);
		thread.start();
	}

	private class CachedTarget implements Runnable {

		private CachedCommand cmd;
		private String namespace;

		public CachedTarget(String arg) {
			// Parses the text built by getReloadCommand; a command name that valueOf does not know
			// throws here.
			String[] cmdInfo = arg.split(":");
			cmd = CachedCommand.valueOf(cmdInfo[0]);
			namespace = cmdInfo[1];
		}

		public void run() {
			try {
				// Waits one second before reloading; an interrupt only shortens the wait.
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
			}
			// Commands other than reload are received but do nothing.
			if (CachedCommand.reload.equals(cmd)) {
				LOGGER.info("根据命令[{}]重载[{}]开始", cmd, namespace);
				CachedProp prop = cachedConfig.getProp(namespace);
				List<Object> list = sqlMapClientTemplate
						.queryForList(prop.getInitStatementNS());
				putToCache(prop, list);
			}
		}

	}
}
